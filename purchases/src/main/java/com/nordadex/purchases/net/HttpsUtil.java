/*
 * Static helpers for setting up the HTTP layer and calling the subscription server. init installs
 * an OkHttp client with 10-second connect, read and write timeouts, registers the wrapper that
 * adds common parameters, signature and host, and stores the config loader. Both purchase calls
 * post to the same endpoint. They differ in the type flag and in whether attribution IDs, price
 * and currency are filled in. getRequestPurchaseInfo produces the purchaseInfoList value.
 */
package com.nordadex.purchases.net;

import com.google.gson.Gson;
import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.common.http.HttpHelper;
import com.nordadex.purchases.net.config.BaseConfigLoader;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.nordadex.purchases.net.data.RequestPurchaseInfo;
import com.nordadex.purchases.net.data.ResponseSubInfo;
import com.nordadex.purchases.purchase.Verifier;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpsUtil {

    public static void getUserInfo(BillingGenericsCallback<AWBaseResponseModel> dataCallback) {
        // The path is relative, and the request wrapper prefixes it with the host.
        HttpHelper.post().url(NetConstants.HTTP_VERIFY_INIT_USER).build().execute(dataCallback);
    }

    public static void verifyGooglePurchase(String purchaseInfoList, BillingGenericsCallback<ResponseSubInfo> dataCallback) {
        // This call sends type "1", empty attribution IDs, an empty currency and price "0".
        HttpHelper.post().url(NetConstants.HTTP_SUBMIT_ANDROID_SUB_INFO)
                .addParams("purchaseInfoList", purchaseInfoList)
                .addParams("type", String.valueOf(1))
                .addParams("appsflyerId", "")
                .addParams("adId", "")
                .addParams("firebaseId", "")
                .addParams("productPrice", String.valueOf(0))
                .addParams("productCurrency", "")
                .build().execute(dataCallback);
    }

    public static void submitGooglePurchase(String purchaseInfoList, long productPrice, String productCurrency, BillingGenericsCallback<ResponseSubInfo> dataCallback) {
        // This call sends type "0" with the attribution IDs from HttpRequestConfig; productPrice
        // is sent as the decimal string of the long, so 990000 becomes "990000".
        HttpHelper.post().url(NetConstants.HTTP_SUBMIT_ANDROID_SUB_INFO)
                .addParams("purchaseInfoList", purchaseInfoList)
                .addParams("type", String.valueOf(0))
                .addParams("appsflyerId", HttpRequestConfig.getInstance().getAppsflyerId())
                .addParams("adId", HttpRequestConfig.getInstance().getAdId())
                .addParams("firebaseId", HttpRequestConfig.getInstance().getFirebaseId())
                .addParams("productPrice", String.valueOf(productPrice))
                .addParams("productCurrency", productCurrency)
                .build().execute(dataCallback);
    }

    public static String getRequestPurchaseInfo(List<MTGPurchase> purchases) {
        List<RequestPurchaseInfo> infoList = new ArrayList<>();
        // The result has one entry of product ID and token per purchase, in list order; an empty
        // list serializes to "[]" before Base64 encoding.
        for (MTGPurchase purchase : purchases) {
            BillingLog.d(Verifier.TAG, " Add to request param  - " + purchase.getProductId());
            RequestPurchaseInfo requestPurchaseInfo = new RequestPurchaseInfo(purchase.getProductId(), purchase.getPurchaseToken());
            infoList.add(requestPurchaseInfo);
        }

        return EncryptUtils.encodeForBase64(new Gson().toJson(infoList));
    }

    public static String getRequestPurchaseInfo(MTGPurchase purchase) {
        // The single purchase is wrapped in a one-element list, so both overloads produce the same
        // format.
        ArrayList<MTGPurchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        return getRequestPurchaseInfo(purchases);
    }

    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        return builder.build();
    }

    public static void init(BaseConfigLoader baseConfigLoader) {
        // This must run before any request is built, because the wrapper installed here supplies
        // the host and the signed parameters.
        HttpHelper.initClient(createOkHttpClient()).setOkRequestWrapper(new MTGBillingOkRequestWrapper());
        HttpRequestConfig.getInstance().setConfigLoader(baseConfigLoader);
    }
}
