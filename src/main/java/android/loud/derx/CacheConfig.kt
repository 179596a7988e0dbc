package android.loud.derx

/** How loaded ads are cached; the options only hold it. */
class CacheConfig
