/*
 * Sets up the library once per process: it stores the app context, configures the HTTP layer with
 * the given config loader, initializes the user order provider, and then initializes the Market
 * singleton. It also holds two process-wide static values. One is the store channel. The other is
 * the log delegate that BillingLog writes through. Cxt.set runs first so that code reading
 * Cxt.get(), such as PurchasesConfig, finds a context.
 */
package com.nordadex.purchases;

import android.content.Context;
import android.text.TextUtils;

import com.nordadex.purchases.net.HttpsUtil;
import com.nordadex.purchases.net.config.BaseConfigLoader;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.utils.Cxt;

public class Billing {
    /**
     * Defaults to GOOGLE_PLAY, which the two-argument init leaves unchanged.
     */
    private static String mChannel = "GOOGLE_PLAY";
    private static ILogInterpolator mLogInterpolator = new DefaultLogInterpolator();

    public static void init(Context appContext, BaseConfigLoader baseConfigLoader) {
        Cxt.set(appContext);
        HttpsUtil.init(baseConfigLoader);
        UserOrderManager.getProvider().init();
        Market.getInstance().init(appContext);
    }

    public static void init(Context appContext, BaseConfigLoader baseConfigLoader, String channel) {
        Cxt.set(appContext);
        // The channel is set before the HTTP and market setup runs.
        initChannel(channel);
        HttpsUtil.init(baseConfigLoader);
        UserOrderManager.getProvider().init();
        Market.getInstance().init(appContext);
    }

    /**
     * 设置 Log 代理
     */
    public static void setLogInterpolator(ILogInterpolator logInterpolator) {
        // A null argument is ignored, so getLogInterpolator never returns null.
        if (logInterpolator != null) {
            mLogInterpolator = logInterpolator;
        }
    }

    protected static ILogInterpolator getLogInterpolator() {
        return mLogInterpolator;
    }

    private static void initChannel(String channel) {
        // Any value other than exactly "HUA_WEI", including null, selects "GOOGLE_PLAY".
        if (TextUtils.equals("HUA_WEI", channel)) {
            mChannel = "HUA_WEI";
        } else {
            mChannel = "GOOGLE_PLAY";
        }
    }

    public static String getChannel() {
        return mChannel;
    }
}
