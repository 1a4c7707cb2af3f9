/*
 * Connects an app to a subscription-page UI. init passes the app id to the AWUIHttpsUtil
 * singleton. getPageModel asks that helper for a page model by link URL and relays the outcome to
 * a RequestPageListener. showSubscribePage opens AWSubscribeActivity with a given model in the
 * intent. The state these share is the helper's isInit flag: showSubscribePage does nothing until
 * that flag is set. A model received in getPageModel's onSuccess can then be passed to
 * showSubscribePage.
 */
package com.nordadex.purchases.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.nordadex.purchases.ui.activity.AWSubscribeActivity;
import com.nordadex.purchases.ui.constrant.AWUIConstant;
import com.nordadex.purchases.ui.constrant.AWUIErrorCode;
import com.nordadex.purchases.ui.listener.RequestPageListener;
import com.nordadex.purchases.ui.model.AWPageModel;
import com.nordadex.purchases.ui.net.AWUIGenericsCallback;
import com.nordadex.purchases.ui.net.AWUIHttpsUtil;
import com.nordadex.purchases.ui.net.data.AWUIPageResponseModel;
import com.nordadex.purchases.ui.utils.AWUILog;

/**
 * Holds no fields besides the singleton reference, so every call is delegated to the AWUIHttpsUtil
 * singleton, and the AWUI instance itself carries no per-call state.
 */
public class AWUI {

    /**
     * Created on the first getInstance call and reused afterwards; init does not touch it because
     * init is static.
     */
    private static AWUI instance;

    /**
     * Static, so it can run before any getInstance call. showSubscribePage checks the helper's
     * isInit flag before acting, so this call belongs before showing a page.
     */
    public static void init(@NonNull String appId){
        AWUIHttpsUtil.getInstance().init(appId);
    }

    /**
     * Returns the same instance on every call after the first one creates it.
     */
    public static AWUI getInstance(){
        if (instance == null){
            instance = new AWUI();
        }
        return instance;
    }

   /**
    * Private so that getInstance is the only way to obtain an instance.
    */
   private AWUI(){

    }

    /**
     * The outcome reaches the caller only through the listener's onSuccess or onError. Passing a
     * null listener means the request still goes to the helper but its result is discarded.
     */
    public void getPageModel(String linkUrl, RequestPageListener listener){
        AWUIHttpsUtil.getInstance().getPageModel(linkUrl,new AWUIGenericsCallback<AWUIPageResponseModel>(){

            /**
             * Called when an exception occurs
             */
            @Override
            public void onError(String errorCode, String errorMsg) {
                // Errors reported by the helper are passed to the listener unchanged, with the
                // same code and message.
                if (listener != null){
                    listener.onError(errorCode,errorMsg);
                }
            }

            /**
             * Called when the task is executed successfully
             */
            @Override
            public void onSuccess(AWUIPageResponseModel response) {
                if (listener != null ){
                    // A successful response that carries no page model is reported as a failure.
                    // For example, a non-null response whose getPageModel() returns null produces
                    // onError(PAGE_ID_ERROR, PAGE_ID_ERROR_MSG), so onSuccess is only ever given a
                    // non-null model.
                    if (response == null || response.getPageModel() == null){
                        listener.onError(AWUIErrorCode.PAGE_ID_ERROR, AWUIErrorCode.PAGE_ID_ERROR_MSG);
                    }else{
                        listener.onSuccess(response.getPageModel());
                    }
                }
            }
        });
    }

    /**
     * Builds a page model from a built-in JSON sample rather than from the network. Nothing calls
     * it.
     */
    private AWPageModel getTestModel() {
        String json = "{\"template\":1,\"status\":0,\"theme\":1,\"style\":{\"backgroundColor\":\"#8995FF\"},\"attr\":{\"src\":\"https://pic2.zhimg.com/v2-89f3357b919a3e448d73e0f78dda9a2a_r.jpg?source=1940ef5c\"},\"themeColor\":[\"#ffffff\",\"#000000\"],\"components\":[{\"type\":\"container\",\"name\":\"title\",\"description\":\"一级组件，主要展示页首banner等\",\"show\":true,\"level\":2,\"id\":\"t1\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"mainTitle\",\"description\":\"banner的主标题，置于页首\",\"show\":true,\"level\":3,\"id\":\"t11\",\"text\":\"VCUS Pro\",\"style\":{},\"attr\":{},\"theme\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"titleMessage\",\"description\":\"banner的描述性文字\",\"show\":true,\"level\":3,\"id\":\"t12\",\"text\":\"Развивайте свой бизнес естественным образом, используя VCUS Pro\",\"style\":{},\"attr\":{},\"theme\":0,\"components\":[]}]},{\"type\":\"container\",\"name\":\"scrolling\",\"description\":\"跑马灯组件\",\"show\":true,\"level\":2,\"id\":\"m3\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"scrollingItem\",\"name\":\"item1\",\"level\":2,\"id\":\"t21\",\"text\":\"第一个item的描述\",\"style\":{\"color\":\"#fffff\",\"fontSize\":\"10px\"},\"attr\":{\"src\":\"https://pic2.zhimg.com/v2-89f3357b919a3e448d73e0f78dda9a2a_r.jpg?source=1940ef5c\"},\"theme\":0,\"components\":[]},{\"type\":\"scrollingItem\",\"name\":\"itme2\",\"level\":2,\"id\":\"t21\",\"text\":\"第二个item的描述\",\"style\":{\"color\":\"#ff00ff\",\"fontSize\":\"16px\"},\"attr\":{\"src\":\"https://pic2.zhimg.com/v2-89f3357b919a3e448d73e0f78dda9a2a_r.jpg?source=1940ef5c\"},\"theme\":0,\"components\":[]},{\"type\":\"scrollingItem\",\"name\":\"item3\",\"level\":2,\"id\":\"t21\",\"text\":\"第3个item的描述\",\"style\":{\"color\":\"#fffdd2\",\"fontSize\":\"16px\"},\"attr\":{\"src\":\"https://pic2.zhimg.com/v2-89f3357b919a3e448d73e0f78dda9a2a_r.jpg?source=1940ef5c\"},\"theme\":0,\"components\":[]}]},{\"type\":\"container\",\"name\":\"skuOfferings\",\"description\":\"SKU按钮组\",\"level\":2,\"id\":\"s1\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"skuBtn\",\"name\":\"weekly\",\"description\":\"SKU按钮组的第一个按钮\",\"sku\":\"com.meitu.airbrush.vivo.subs_sample_1we\",\"level\":3,\"id\":\"s11\",\"text\":\"\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"duration\",\"description\":\"SKU的duration\",\"level\":4,\"id\":\"s111\",\"text\":\"Week\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"price\",\"description\":\"SKU的price\",\"level\":4,\"id\":\"s112\",\"text\":\"$2.49\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"conversionHint\",\"description\":\"\",\"level\":4,\"id\":\"s113\",\"text\":\"$2.99/week\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]}]},{\"type\":\"skuBtn\",\"name\":\"month\",\"description\":\"SKU按钮组的第二个按钮\",\"level\":3,\"sku\":\"com.meitu.airbrush.vivo.subs_sample_1mo\",\"id\":\"s12\",\"text\":\"\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"duration\",\"level\":4,\"id\":\"s121\",\"text\":\"Month\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"price\",\"level\":4,\"id\":\"s122\",\"text\":\"$4.99\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"conversionHint\",\"description\":\"\",\"level\":4,\"id\":\"s123\",\"text\":\"$1.24/week\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]}]},{\"type\":\"skuBtn\",\"name\":\"year\",\"description\":\"SKU按钮组的推荐按钮\",\"level\":3,\"sku\":\"com.meitu.airbrush.vivo.subs_sample_12mo\",\"id\":\"s13\",\"text\":\"\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"popularHint\",\"description\":\"\",\"level\":4,\"id\":\"s131\",\"text\":\"leftTop\",\"style\":{\"color\":\"#ffffff\"},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"discountHint\",\"description\":\"\",\"level\":4,\"id\":\"s133\",\"text\":\"Save 99%\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"conversionHint\",\"description\":\"\",\"level\":4,\"id\":\"s134\",\"text\":\"$0.9/week\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"price\",\"level\":4,\"id\":\"s137\",\"text\":\"$46.99\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"duration\",\"level\":4,\"id\":\"s138\",\"text\":\"Year\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[]}]}]},{\"type\":\"container\",\"name\":\"actionButton\",\"description\":\"确认订阅按钮\",\"level\":2,\"id\":\"a1\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"subHint\",\"description\":\"按钮文字\",\"level\":3,\"id\":\"a11\",\"text\":\"\",\"textList\":[\"subscription\",\"3 days free trail\",\"7 days free trail\"],\"style\":{\"color\":\"#ffffff\"},\"attr\":{},\"themeIndex\":0,\"components\":[]}]},{\"type\":\"container\",\"name\":\"termsColumn\",\"description\":\"条款协议\",\"level\":2,\"id\":\"c1\",\"style\":{},\"attr\":{},\"themeIndex\":0,\"components\":[{\"type\":\"text\",\"name\":\"restore\",\"level\":3,\"id\":\"c11\",\"text\":\"恢复购买\",\"style\":{\"fontSize\":\"40px\"},\"attr\":{},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"protocol\",\"level\":3,\"id\":\"c12\",\"text\":\"用户协议\",\"style\":{\"fontSize\":\"40px\"},\"attr\":{\"herf\":\"https://www.baidu.com\"},\"themeIndex\":0,\"components\":[]},{\"type\":\"text\",\"name\":\"privacy\",\"level\":3,\"id\":\"c13\",\"text\":\"隐私政策\",\"style\":{\"color\":\"#FF2020\",\"fontSize\":\"40px\"},\"attr\":{\"herf\":\"https://www.baidu.com\"},\"themeIndex\":0,\"components\":[]}]}]}";
        return new Gson().fromJson(json, AWPageModel.class);
    }
    /**
     * pageModel must not be null, because its template field is read directly after the init
     * check.
     */
    public void showSubscribePage(Activity activity,AWPageModel pageModel){
        // When init has not run, this logs an error and returns without starting anything and
        // without notifying the caller.
        if (!isInit()){
            return;
        }
        // Only models whose template equals PAGE1_TEMPLATE open a screen. Any other template value
        // falls through, and the method returns with nothing logged or shown.
        if (pageModel.template == AWUIConstant.PAGE1_TEMPLATE){
            Intent intent = new Intent(activity, AWSubscribeActivity.class);
            // The whole model travels in the intent under the key "pageModel". Passing an object
            // here needs AWPageModel to match one of Intent's putExtra overloads, such as
            // Serializable or Parcelable.
            intent.putExtra("pageModel",pageModel);
            // Launched from the caller's activity, so the subscribe screen starts on top of it.
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the flag on the AWUIHttpsUtil singleton rather than any AWUI state, so calling
     * AWUI.init is what makes this return true. On failure it logs through AWUILog.e before
     * returning false.
     */
    private boolean isInit(){
        if (!AWUIHttpsUtil.getInstance().isInit){
            AWUILog.e("AWUI SDK not init,please call AWUI.init() first");
            return false;
        }
        return true;
    }
}
