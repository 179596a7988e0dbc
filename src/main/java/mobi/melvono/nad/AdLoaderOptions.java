/*
 * Holds ad-loading settings: cache style, load listener, cache config and a use-cache flag. They
 * are set on the nested Builder and copied field by field into a new object by build(). The
 * private constructor leaves build() as the only way to create one.
 */
package mobi.melvono.nad;

import android.loud.derx.AdLoadListener;
import android.loud.derx.CacheConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdLoaderOptions {
    /**
     * 缓存策略 {@see CacheStyle}
     */
    public int cacheStyle = 1;

    /**
     * ad load listener
     */
    public AdLoadListener loadListener;

    public CacheConfig cacheConfig;

    /**
     * 是否使用缓存
     */
    public boolean useCache;

    private AdLoaderOptions(Builder builder) {
        this.cacheStyle = builder.cacheStyle;
        this.loadListener = builder.loadListener;
        this.cacheConfig = builder.cacheConfig;
        this.useCache = builder.useCache;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheStyle {
    }


    /**
     * cacheStyle defaults to 1 here too. Each build() call returns a separate object, so later
     * builder changes do not reach options already built.
     */
    public static class Builder {
        public int cacheStyle = 1;
        public AdLoadListener loadListener;
        public CacheConfig cacheConfig;
        public boolean useCache;

        public AdLoaderOptions build() {
            return new AdLoaderOptions(this);
        }

    }

}
