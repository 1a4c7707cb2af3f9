/*
 * Process-wide store of identity and locale values used by UI requests. configure fills the app
 * ID, user ID and optional IDs, while the other getters fill their field lazily from the device,
 * package or default locale on first use and cache it. AWUIHttpManager reads the app ID, country,
 * device ID and user ID from the single instance when building parameters, and reads the server
 * host when resolving relative URLs, so configure and setServerHost need to run before the first
 * request.
 */
package com.nordadex.purchases.ui.net;

import android.os.Build;
import android.text.TextUtils;

import com.nordadex.purchases.PurchasesConfig;
import com.nordadex.purchases.utils.AppUtil;
import com.nordadex.purchases.utils.Cxt;

import java.util.Locale;

public class AWHttpRequestConfig {
	private static final String ANONYMOUS_ID_PREFIX = "SaaSID:"; //$NON-NLS-1$

	private String appId;
	private String applicationId = ""; //$NON-NLS-1$
	private String appVer;
	private String appUserId;
	private String uDeviceId; //cache no empty
	private String deviceLanguage;
	private String appLanguage;
	private String mCountry;
	private String firebaseId = "";
	private String appsflyerId = "";
	private String adId = "";
	private String apiKey = "";

	private static volatile AWHttpRequestConfig mInstance;

	private String serverHost = ""; //$NON-NLS-1$

	private AWHttpRequestConfig() {

	}

	public static AWHttpRequestConfig getInstance() {
		if (mInstance == null) {
			synchronized (AWHttpRequestConfig.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from creating two instances.
				if (mInstance == null) {
					mInstance = new AWHttpRequestConfig();
				}
			}
		}
		return mInstance;
	}

	public String getAppID() {
		// Only null is turned into an empty string, so callers such as wrapParams get a non-null
		// value even before configure runs.
		if (TextUtils.isEmpty(appId)) {
			if (appId == null) {
				appId = ""; //$NON-NLS-1$
			}
		}
		return appId;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getUDeviceId() {
		// An empty result is not kept as a hit, so the lookup runs again on the next call.
		if (TextUtils.isEmpty(uDeviceId)) {
			uDeviceId = fetchUDeviceId();
		}
		return uDeviceId;
	}

	/**
	 * Lookup order is the ID stored in PurchasesConfig, then the Android ID, then a new random
	 * UUID.
	 */
	private String fetchUDeviceId() {
		String id = PurchasesConfig.getUDeviceId();
		if (TextUtils.isEmpty(id)) {
			id = AppUtil.getAndroidId(Cxt.get());
			if (TextUtils.isEmpty(id)) {
				// Only a generated UUID is written back; without storing it, each empty-cache
				// lookup would produce a different ID.
				id = AppUtil.getUUID();
				PurchasesConfig.setUDeviceId(id);
			}
		}
		return id;
	}

	private String generateRandomID() {
		return ANONYMOUS_ID_PREFIX + AppUtil.getUUID();
	}

	public String getCountry() {
		// Cached after the first call, so a later change of default locale is not picked up.
		if (TextUtils.isEmpty(mCountry)) {
			mCountry = Locale.getDefault().getCountry();
		}
		return mCountry;
	}

	public void configure(String appId, String appUserId) {
		configure(appId, appUserId, "", "", "", "");
	}

	public void configure(String appId, String appUserId, String apiKey, String firebaseId, String appsflyerId, String adId) {
		this.appId = appId;
		this.appUserId = appUserId;
		// A null or empty user ID falls back to the random ID cached by PurchasesConfig.
		if (TextUtils.isEmpty(appUserId)) {
			this.appUserId = PurchasesConfig.getCacheRandomID();
		}
		// The optional values are overwritten only when non-empty, so a later configure passing ""
		// (as the two-argument overload does) keeps earlier values.
		if(!TextUtils.isEmpty(apiKey)) {
			this.apiKey = apiKey;
		}

		if(!TextUtils.isEmpty(firebaseId)) {
			this.firebaseId = firebaseId;
		}

		if(!TextUtils.isEmpty(appsflyerId)) {
			this.appsflyerId = appsflyerId;
		}

		if(!TextUtils.isEmpty(adId)) {
			this.adId = adId;
		}
	}

	public String getAppVer() {
		if (TextUtils.isEmpty(appVer)) {
			int versionCode = AppUtil.packageCode(Cxt.get());
			// Version code 0 leaves appVer empty, so the lookup repeats on later calls; a code of
			// 42 becomes "42".
			if (versionCode == 0) {
				appVer = ""; //$NON-NLS-1$
			} else {
				appVer = versionCode + ""; //$NON-NLS-1$
			}
		}
		return appVer;
	}

	public String getDeviceLanguage() {
		if (TextUtils.isEmpty(deviceLanguage)) {
			deviceLanguage = getDeviceLanguageP();
			if (TextUtils.isEmpty(deviceLanguage)) {
				deviceLanguage = ""; //$NON-NLS-1$
			}
		}
		return deviceLanguage;
	}

	/**
	 * Joins language, script (API 21+, when present) and country with hyphens: Chinese/Hans/CN
	 * gives "zh-Hans-CN", English/US gives "en-US", and a locale without country gives "en-".
	 */
	private String getDeviceLanguageP() {
		Locale locale = getDeviceLocale();
		StringBuffer languageTag = new StringBuffer();
		languageTag.append(locale.getLanguage()).append("-");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String script = locale.getScript();
			if (!TextUtils.isEmpty(script)) {
				languageTag.append(script).append("-");
			}
		}
		languageTag.append(locale.getCountry());
		return languageTag.toString();
	}

	private Locale getDeviceLocale() {
		return Locale.getDefault();
	}

	public String getAppLanguage() {
		// Same tag as the device language, but cached in its own field.
		if (TextUtils.isEmpty(appLanguage)) {
			appLanguage = getDeviceLanguageP();
		}
		return appLanguage;
	}

	public String getFirebaseId() {
		return firebaseId;
	}

	public String getAppsflyerId() {
		return appsflyerId;
	}

	public String getAdId() {
		return adId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApplicationId() {
		// A null package name is stored as "", so it is looked up again next time.
		if (TextUtils.isEmpty(applicationId)) {
			applicationId = AppUtil.packageName(Cxt.get());
			if (applicationId == null) {
				applicationId = ""; //$NON-NLS-1$
			}
		}
		return applicationId;
	}

	public String getServerHost() {
		return serverHost;
	}

	/**
	 * 运行时设置服务器host，非空时优先于默认环境地址
	 */
	public void setServerHost(String host) {
		serverHost = host;
	}
}
