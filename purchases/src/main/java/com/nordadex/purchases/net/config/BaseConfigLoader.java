/*
 * Supplies the identity and environment strings that HttpRequestConfig passes to the network
 * layer. Each value is pulled lazily from an abstract fetch hook and memoized in a field.
 * Subclasses implement the fetch methods, and the package-private getters wrap them, turning null
 * into an empty string so callers never receive null. Caching is keyed on TextUtils.isEmpty, so an
 * empty result is never kept and the hook runs again on the next call. The user ID alone falls
 * back to a random anonymous ID persisted through PurchasesConfig.
 */
package com.nordadex.purchases.net.config;

import android.text.TextUtils;

import com.nordadex.purchases.PurchasesConfig;
import com.nordadex.purchases.net.NetConstants;
import com.nordadex.purchases.utils.AppUtil;
import com.nordadex.purchases.utils.Cxt;

public abstract class BaseConfigLoader {
    /**
     * Prepended to generated user IDs, so a generated ID reads as this prefix followed by the
     * string from AppUtil.getUUID.
     */
    private static final String ANONYMOUS_ID_PREFIX = "SaaSID:";

    /**
     * Memo fields for the getters below. Each stays null or empty until its source yields a
     * non-empty value; after that, the source is not consulted again for this loader instance.
     */
    private String appsflyerId;
    private String firebaseId;
    private String adId;
    private String appVer;
    private String appId;
    private String deviceLanguage;
    private String regionCode;
    private String uDeviceId;
    private String slug;
    private String appUserId;
    private String apiKey;
    private String bundleId;

    public abstract String fetchAppsflyerId();//返回null会被置空字符串

    public abstract String fetchFirebaseId();//返回null会被置空字符串

    public abstract String fetchAdId();//返回null会被置空字符串

    public abstract NetConstants.ServerType fetchServerType();

    public abstract String fetchDeviceLanguage();//返回null会被置空字符串

    public abstract String fetchAppLanguage();//返回null会被置空字符串

    public abstract String fetchRegionCode();//返回null会被置空字符串

    public abstract String fetchUDeviceId();//返回null会被置空字符串

    public abstract String fetchApiKey();//返回null会被置空字符串

    public abstract String fetchAppID();//返回null会被置空字符串

    public abstract String fetchSlug();//返回null会被置空字符串

    public abstract String fetchAppUserId();//返回空则使用缓存的随机ID

    /**
     * Example: if fetchAppsflyerId returns null, the field becomes "", so the next call sees it as
     * empty and calls fetchAppsflyerId again. Once the hook returns "abc", later calls return
     * "abc" without fetching. The same pattern holds for every memoized getter here.
     */
    String getAppsflyerId() {
        if (TextUtils.isEmpty(appsflyerId)) {
            appsflyerId = fetchAppsflyerId();
            if (appsflyerId == null) {
                appsflyerId = "";
            }
        }
        return appsflyerId;
    }

    String getFirebaseId() {
        if (TextUtils.isEmpty(firebaseId)) {
            firebaseId = fetchFirebaseId();
            if (firebaseId == null) {
                firebaseId = "";
            }
        }
        return firebaseId;
    }

    String getAdId() {
        if (TextUtils.isEmpty(adId)) {
            adId = fetchAdId();
            if (adId == null) {
                adId = "";
            }
        }
        return adId;
    }

    /**
     * Not memoized: fetchServerType runs on every call, and its result, including null, passes
     * through unchanged.
     */
    NetConstants.ServerType getServerType() {
        return fetchServerType();
    }

    /**
     * The version code comes from the installed package via AppUtil, not from a hook. A code of 0
     * maps to "" and is looked up again on the next call, while a code of 42 is cached as "42".
     */
    String getAppVer() {
        if (TextUtils.isEmpty(appVer)) {
            int value = AppUtil.packageCode(Cxt.get());
            if (value == 0) {
                appVer = "";
            } else {
                appVer = value + "";
            }
        }
        return appVer;
    }

    String getAppID() {
        if (TextUtils.isEmpty(appId)) {
            appId = fetchAppID();
            if (appId == null) {
                appId = "";
            }
        }
        return appId;
    }

    String getDeviceLanguage() {
        if (TextUtils.isEmpty(deviceLanguage)) {
            deviceLanguage = fetchDeviceLanguage();
            if (deviceLanguage == null) {
                deviceLanguage = "";
            }
        }
        return deviceLanguage;
    }

    /**
     * Unlike the device language, the app language is fetched fresh on every call, so a change in
     * the subclass's answer shows up immediately.
     */
    String getAppLanguage() {
        String language = fetchAppLanguage();
        if (language == null) {
            language = "";
        }
        return language;
    }

    String getRegionCode() {
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = fetchRegionCode();
            if (regionCode == null) {
                regionCode = "";
            }
        }
        return regionCode;
    }

    String getUDeviceId() {
        if (TextUtils.isEmpty(uDeviceId)) {
            uDeviceId = fetchUDeviceId();
            if (uDeviceId == null) {
                uDeviceId = "";
            }
        }
        return uDeviceId;
    }

    String getSlug() {
        if (TextUtils.isEmpty(slug)) {
            slug = fetchSlug();
            if (slug == null) {
                slug = "";
            }
        }
        return slug;
    }

    /**
     * Uses isEmpty rather than a null check, so both null and "" from fetchAppUserId trigger the
     * anonymous fallback. The fallback is then memoized like a fetched ID.
     */
    String getAppUserId() {
        if (TextUtils.isEmpty(appUserId)) {
            appUserId = fetchAppUserId();
            if (TextUtils.isEmpty(appUserId)) {
                appUserId = getCacheRandomID();
            }
        }
        return appUserId;
    }

    /**
     * Reads the persisted anonymous ID first and only creates and stores a new one when none is
     * stored. The same anonymous ID is therefore reused for as long as PurchasesConfig keeps it.
     */
    private String getCacheRandomID() {
        String cacheRandomID = PurchasesConfig.getCacheRandomID();
        if (TextUtils.isEmpty(cacheRandomID)) {
            cacheRandomID = generateRandomID();
            PurchasesConfig.setCacheRandomID(cacheRandomID);
        }
        return cacheRandomID;
    }

    private String generateRandomID() {
        return ANONYMOUS_ID_PREFIX + AppUtil.getUUID();
    }

    String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = fetchApiKey();
            if (apiKey == null) {
                apiKey = "";
            }
        }
        return apiKey;
    }

    /**
     * Reads the package name from the application context instead of asking a subclass hook.
     */
    String getApplicationId() {
        if (TextUtils.isEmpty(bundleId)) {
            bundleId = AppUtil.packageName(Cxt.get());
            if (bundleId == null) {
                bundleId = "";
            }
        }
        return bundleId;
    }

}
