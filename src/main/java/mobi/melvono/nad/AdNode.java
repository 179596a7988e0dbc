/*
 * Base class for a loaded ad that records its platform, id, source and creation time. At
 * construction it also derives a lifetime from the platform's middleware config, falling back to
 * thirty minutes. Subclasses report their form type through getAdFormType.
 */
package mobi.melvono.nad;

import android.loud.derx.AdPlatform;
import android.loud.derx.ConfigManager;
import android.loud.derx.MiddlewareConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AdNode {
    /**
     * ad type define
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdFormType {
    }

    public AdPlatform platform;
    public String adId;
    public String source;
    public long createTime;
    public long expireTime;

    public AdNode() {
    }

    public AdNode(String adId, String effectId, AdPlatform platform, String source) {
        this.adId = adId;
        this.platform = platform;
        this.source = source;
        this.createTime = System.currentTimeMillis();

        // calc ad node expire time
        MiddlewareConfig middlewareConfig = ConfigManager.getConfig();
        MiddlewareConfig.PlatformConfig effectPlatformConfig;

        long defaultLifeTime = 0L;
        // platform is only dereferenced when a config exists.
        if (null != middlewareConfig && (effectPlatformConfig = middlewareConfig.getPlatformConfig(platform.mName)) != null) {
            // mLifetime is taken as seconds: 600 becomes 600000 ms.
            defaultLifeTime = effectPlatformConfig.mLifetime * 1000L;
        }

        // This default also covers a missing config or platform entry, since defaultLifeTime then
        // stays 0.
        if (defaultLifeTime <= 0) {
            // set ad node default expire time to 30 minutes
            defaultLifeTime = 30 * 60 * 1000L;
        }

        // expireTime holds the lifetime length in milliseconds, not createTime plus the lifetime.
        this.expireTime = defaultLifeTime;
    }

    public abstract int getAdFormType();

}
