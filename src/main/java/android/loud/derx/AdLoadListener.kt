package android.loud.derx

/** Listens to an ad load; the options only hold it. */
interface AdLoadListener
