/*
 * Process-wide holder that exposes one BaseConfigLoader's values to request code, plus a server
 * host that can be set at runtime. Callers get the singleton, install a loader with
 * setConfigLoader, then read values through delegating getters that forward to the loader's
 * package-private methods. Every getter except getServerHost dereferences the loader, so reading
 * before setConfigLoader throws a NullPointerException.
 */
package com.nordadex.purchases.net.config;

import com.nordadex.purchases.net.NetConstants;

public class HttpRequestConfig {
    private static HttpRequestConfig mInstance;
    private BaseConfigLoader mBaseConfigLoader;
    private String mServerHost = "";

    private HttpRequestConfig() {
    }

    /**
     * Lazy creation under a class-level lock, checked again inside the lock so that two threads
     * racing on first use do not build two instances.
     */
    public static HttpRequestConfig getInstance() {
        if (mInstance == null) {
            synchronized (HttpRequestConfig.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequestConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replacing the loader discards all memoized values, because caching lives inside the loader
     * instance.
     */
    public void setConfigLoader(BaseConfigLoader mBaseConfigLoader) {
        this.mBaseConfigLoader = mBaseConfigLoader;
    }

    public String getAppsflyerId() {
        return mBaseConfigLoader.getAppsflyerId();
    }

    public String getFirebaseId() {
        return mBaseConfigLoader.getFirebaseId();
    }

    public String getAdId() {
        return mBaseConfigLoader.getAdId();
    }

    public NetConstants.ServerType getServerType() {
        return mBaseConfigLoader.getServerType();
    }

    public String getAppVer() {
        return mBaseConfigLoader.getAppVer();
    }

    public String getAppID() {
        return mBaseConfigLoader.getAppID();
    }

    public String getDeviceLanguage() {
        return mBaseConfigLoader.getDeviceLanguage();
    }

    public String getAppLanguage() {
        return mBaseConfigLoader.getAppLanguage();
    }

    public String getRegionCode() {
        return mBaseConfigLoader.getRegionCode();
    }

    public String getUDeviceId() {
        return mBaseConfigLoader.getUDeviceId();
    }

    public String getSlug() {
        return mBaseConfigLoader.getSlug();
    }

    public String getAppUserId() {
        return mBaseConfigLoader.getAppUserId();
    }

    public String getApiKey() {
        return mBaseConfigLoader.getApiKey();
    }

    public String getApplicationId() {
        return mBaseConfigLoader.getApplicationId();
    }

    public String getServerHost() {
        return mServerHost;
    }

    /**
     * 运行时设置服务器host，非空时优先于 ServerType 的地址
     */
    public void setServerHost(String host) {
        // Null is normalized to "" so getServerHost never returns null, matching the field's
        // initial value.
        mServerHost = host == null ? "" : host;
    }

}
