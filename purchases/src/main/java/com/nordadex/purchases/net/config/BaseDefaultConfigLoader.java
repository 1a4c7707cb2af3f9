/*
 * Gives BaseConfigLoader defaults taken from the device. Language and region come from one
 * overridable Locale, the unique device ID falls back through several sources, and server type,
 * slug and app user ID are left unset.
 */
package com.nordadex.purchases.net.config;

import android.os.Build;
import android.text.TextUtils;

import com.nordadex.purchases.net.NetConstants;
import com.nordadex.purchases.utils.AppUtil;
import com.nordadex.purchases.utils.Cxt;

import java.util.Locale;

/**
 * 默认提供regionCode/deviceLanguage/uDeviceId获取
 */
public abstract class BaseDefaultConfigLoader extends BaseConfigLoader {

    @Override
    public NetConstants.ServerType fetchServerType() {
        return null;//默认不设置
    }

    @Override
    public String fetchDeviceLanguage() {
        return getDeviceLanguageP();
    }

    @Override
    public String fetchRegionCode() {
        return getDeviceLocale().getCountry();
    }

    /**
     * Tries the memoized ad ID, then the Android ID, then a fresh UUID. The base class memoizes
     * the non-empty result, so a UUID fallback stays stable only for this loader's lifetime.
     */
    @Override
    public String fetchUDeviceId() {
        //adId->androidId->uuid
        String uDeviceId = getAdId();
        if (TextUtils.isEmpty(uDeviceId)) {
            uDeviceId = AppUtil.getAndroidId(Cxt.get());
        }
        if (TextUtils.isEmpty(uDeviceId)) {
            uDeviceId = AppUtil.getUUID();
        }
        return uDeviceId;
    }

    @Override
    public String fetchSlug() {
        return null;
    }

    @Override
    public String fetchAppUserId() {
        return null;
    }

    /**
     * Overriding this changes both fetchDeviceLanguage and fetchRegionCode together, since both
     * read the same Locale.
     */
    protected Locale getDeviceLocale() {
        return Locale.getDefault();
    }

    // 格式：语言-[文字-]国家
    private String getDeviceLanguageP() {
        // Example: language zh, script Hant and country TW give "zh-Hant-TW", and en with US gives
        // "en-US". A locale with no country ends with a hyphen, such as "en-".
        Locale locale = getDeviceLocale();
        StringBuffer sb = new StringBuffer();
        sb.append(locale.getLanguage()).append("-");
        // getScript 需要 API 21 及以上
        if (Build.VERSION.SDK_INT >= 21) {
            String script = locale.getScript();
            if (!TextUtils.isEmpty(script)) {
                sb.append(script).append("-");
            }
        }
        sb.append(locale.getCountry());
        return sb.toString();

    }

}
