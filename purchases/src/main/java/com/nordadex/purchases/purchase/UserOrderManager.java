/*
 * Process-wide facade over one UserOrder, which acts as both the public and the billing-side order
 * provider. Public reads are gated on a login flag: when logged out, isExistPurchase answers false
 * and getOrders returns null. init starts the UserOrder, loads a per-user registered flag from the
 * SP config and asks the server for user info. It retries after growing delays until the call
 * succeeds, a 400 comes back or the user counts as registered.
 */
package com.nordadex.purchases.purchase;

import android.text.TextUtils;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.PurchasesConfig;
import com.nordadex.purchases.net.BillingGenericsCallback;
import com.nordadex.purchases.net.HttpsUtil;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.SubsPurchase;
import com.nordadex.purchases.purchase.listener.OrderObserver;
import com.nordadex.purchases.utils.UIThreadUtil;

import java.util.List;

public class UserOrderManager implements IPublicUserOrderProvider, IProtectUserOrderProvider {
    private static final String TAG = UserOrderManager.class.getSimpleName();

    private static volatile UserOrderManager mUserOrderManager;
    private IPublicUserOrderProvider mPublicProvider;
    private IProtectUserOrderProvider mProtectProvider;

    private UserOrderManager(IProtectUserOrderProvider iProtectUserOrderProvider, IPublicUserOrderProvider iPublicUserOrderProvider) {
        this.mProtectProvider = iProtectUserOrderProvider;
        this.mPublicProvider = iPublicUserOrderProvider;
    }

    /**
     * Lazily builds the single instance; one UserOrder serves as both the protected and the public
     * provider, so both see the same orders.
     */
    private static UserOrderManager getInstance() {
        if (mUserOrderManager == null) {
            synchronized (UserOrderManager.class) {
                if (mUserOrderManager == null) {
                    UserOrder userOrder = new UserOrder();
                    mUserOrderManager = new UserOrderManager(userOrder, userOrder);
                }
            }
        }

        return mUserOrderManager;
    }

    public static IPublicUserOrderProvider getProvider() {
        return getInstance();
    }

    static IProtectUserOrderProvider getProtectProvider() {
        return getInstance();
    }

    public static boolean isLogin() {
        // Both static accessors read fields of the lazily built instance, so calling either one
        // creates it.
        return getInstance().isLogin;
    }

    public static boolean isRegisterUserToServer() {
        return getInstance().isRegisterUserToServer;
    }

    /**
     * Logging out with orders held clears them and runs dataChangedEvent, so observers get an
     * empty list and the cache is rewritten. Logging in loads nothing.
     */
    static void setLogin(boolean isLogin) {
        getInstance().isLogin = isLogin;
        BillingLog.i(TAG, "isLogin = " + isLogin);

        if (!isLogin && getInstance().mProtectProvider.getOrders().size() > 0) {
            getProtectProvider().clear();
            getProtectProvider().dataChangedEvent();
        }
    }

    /**
     * Starts false, so until setLogin(true) is called, isExistPurchase answers false and getOrders
     * returns null.
     */
    private boolean isLogin = false;

    private boolean isRegisterUserToServer;
    /**
     * Retry delay in milliseconds; it doubles after each scheduled retry (1000, 2000, 4000, ...)
     * and is never reset.
     */
    private long tryAgainDelayTime = 1000L;

    @Override
    public void init() {
        mPublicProvider.init();

        // The flag is read before the server is asked, so onSuccess stores it only when it was not
        // yet set.
        isRegisterUserToServer = PurchasesConfig.getSPConfig().getBoolean(getRegisterUserSPKey(), false);
        getUserInfo();
    }

    private void getUserInfo() {
        BillingLog.i(TAG, "getUserInfo");
        try {
            HttpsUtil.getUserInfo(new BillingGenericsCallback<AWBaseResponseModel>() {
                @Override
                public void onSuccess(AWBaseResponseModel response) {
                    BillingLog.i(TAG, "getUserInfo onSuccess");
                    if (!isRegisterUserToServer) {
                        isRegisterUserToServer = true;
                        PurchasesConfig.getSPConfig().putValue(getRegisterUserSPKey(), true);
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    BillingLog.i(TAG, "getUserInfo onError=" + errorCode + " errorMsg=" + errorMsg);
                    //未注册且非400错误时延时重试，间隔翻倍
                    if (!TextUtils.equals("400", errorCode) && !isRegisterUserToServer) {
                        BillingLog.i(TAG, "tryAgainDelayTime = " + tryAgainDelayTime);
                        // Retries are posted to the main thread, so each new request starts from
                        // there.
                        UIThreadUtil.postMainTask(() -> getUserInfo(), tryAgainDelayTime);
                        tryAgainDelayTime = tryAgainDelayTime * 2;
                    }
                }
            });
        } catch (Exception e) {
            // An exception while issuing the request is only printed; no retry is scheduled for
            // it.
            e.printStackTrace();
        }
    }

    private String getRegisterUserSPKey() {
        // Keyed by app user id, so the registered flag is kept per user.
        return "Register_" + HttpRequestConfig.getInstance().getAppUserId();
    }


    /**
     * @return true 已登录且存在该商品的订单
     */
    @Override
    public boolean isExistPurchase(String productId) {
        if (!isLogin()) {
            return false;
        }
        return mPublicProvider.isExistPurchase(productId);
    }

    @Override
    public List<MTGPurchase> getOrders() {
        if (!isLogin()) {
            // Logged-out callers get null, not an empty list.
            return null;
        }
        return mPublicProvider.getOrders();
    }

    @Override
    public SubsPurchase getRecentSubsPurchase() {
        // Not gated by login, unlike the two reads above; observer calls also pass straight
        // through.
        return mPublicProvider.getRecentSubsPurchase();
    }

    @Override
    public void addObserver(OrderObserver o) {
        mPublicProvider.addObserver(o);
    }

    @Override
    public void deleteObserver(OrderObserver o) {
        mPublicProvider.deleteObserver(o);
    }

    //############ Interfaces for Billing Start ############

    @Override
    public void clear() {
        // Billing-side calls from here on go to the protected provider unchanged, without the
        // login check.
        mProtectProvider.clear();
    }

    @Override
    public boolean addPurchase(MTGPurchase purchase) {
        return mProtectProvider.addPurchase(purchase);
    }

    /**
     * @param purchase 具体数据
     * @return true 成功删除目标项; false 失败
     */
    @Override
    public boolean deletePurchase(MTGPurchase purchase) {
        return mProtectProvider.deletePurchase(purchase);
    }

    /**
     * @param purchases 需移除的订单
     * @return true 成功删除目标项; false 失败
     */
    @Override
    public boolean removeAllExceptRestore(List<MTGPurchase> purchases) {
        boolean success = mProtectProvider.removeAllExceptRestore(purchases);
        BillingLog.d(TAG, "removeAllExceptRestore = " + success);
        return success;
    }

    @Override
    public void updatePurchase(List<MTGPurchase> purchases, boolean isRestore) {
        mProtectProvider.updatePurchase(purchases, isRestore);
    }

    @Override
    public MTGPurchase queryPurchase(String orderId, String token) {
        return mProtectProvider.queryPurchase(orderId, token);
    }

    @Override
    public void fillRestorePurchase() {
        mProtectProvider.fillRestorePurchase();
    }

    @Override
    public void releaseRestorePurchase(List<MTGPurchase> purchases) {
        mProtectProvider.releaseRestorePurchase(purchases);
    }

    @Override
    public void dataChangedEvent() {
        mProtectProvider.dataChangedEvent();
    }

    //############ Interfaces for Billing End ############
}
