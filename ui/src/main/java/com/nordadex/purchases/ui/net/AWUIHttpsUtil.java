/*
 * Fetches a purchase page's configuration: init records the app id with AWHttpRequestConfig, and
 * getPageModel pulls the pageId query value out of a link and posts it as JSON to the page-config
 * endpoint through AWUIHttpManager. The reply goes to the caller's callback.
 */
package com.nordadex.purchases.ui.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nordadex.purchases.ui.constrant.AWUIErrorCode;
import com.nordadex.purchases.ui.net.data.AWUIPageResponseModel;

import java.util.HashMap;
import java.util.Map;

public class AWUIHttpsUtil {
    public final static String TAG = AWUIHttpsUtil.class.getSimpleName();

    private static AWUIHttpsUtil instance;

    public boolean isInit = false;

    public static AWUIHttpsUtil getInstance(){
        return instance == null ?
                (instance = new AWUIHttpsUtil()) :
                instance;
    }

    private AWUIHttpsUtil(){

    }

    /**
     * Hands the app id to AWHttpRequestConfig, keeping a user id configured before, and flips
     * isInit.
     */
    public void init(@NonNull String appId){
        // The user id already held by the config is passed back in, so setting the app id does not
        // clear it.
        AWHttpRequestConfig.getInstance().configure(appId, AWHttpRequestConfig.getInstance().getAppUserId());
        isInit = true;

    }

    public void getPageModel(String linkUrl, AWUIGenericsCallback<AWUIPageResponseModel> dataCallback){
        Map<String, String> params = new HashMap<>();
        String pageId = getPageIdFromUrl(linkUrl);
        // The error callback fires only when a callback was given.
        if (TextUtils.isEmpty(pageId) && dataCallback != null){
            dataCallback.onError(AWUIErrorCode.PAGE_ID_ERROR, AWUIErrorCode.PAGE_ID_ERROR_MSG);
            return;
        }
        params.put("pageId", pageId);
        AWUIHttpManager.getInstance().postJson(AWNetConstants.HTTP_GET_PAGE_CONFIG, params, dataCallback);
    }

    /**
     * Takes the text after the first "pageId=" up to the next "&". For "a?x=1&pageId=42&y=2" the
     * split gives "42&y=2", which yields "42". With no "pageId=", or nothing after it (trailing
     * empty parts are dropped by split), it returns an empty string.
     */
    private String getPageIdFromUrl(String url){
        String[] splits = url.split("pageId=");
        if (splits.length < 2){
            return "";
        }
        String rightStr = splits[1];
        String[] rightArray = rightStr.split("&");
        return rightArray[0];
    }
}
