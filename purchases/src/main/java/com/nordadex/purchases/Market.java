/*
 * Facade singleton through which the app drives billing. init posts a main-thread task that builds
 * one purchase client through the factory, wraps it in a purchase helper and a shopping guider,
 * and starts it. Purchase, consume and restore calls first require the user to be registered to
 * the server and report code 103 to the listener otherwise; if registered, they delegate to the
 * helper. Until the init task has run, the helper and guider are null, so these calls do nothing
 * and getProduct returns null.
 */
package com.nordadex.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordadex.purchases.product.IShoppingGuider;
import com.nordadex.purchases.product.ShoppingGuider;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.OnQueryProductListener;
import com.nordadex.purchases.purchase.BasePurchaseClient;
import com.nordadex.purchases.purchase.IPurchaseHelper;
import com.nordadex.purchases.purchase.PurchaseClientFactory;
import com.nordadex.purchases.purchase.PurchaseHelper;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;
import com.nordadex.purchases.utils.UIThreadUtil;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Market {

    public final static String TAG = Market.class.getSimpleName();

    private static Market mMarket;
    // Both fields are assigned together inside init's main-thread task and share the same purchase
    // client.
    private IPurchaseHelper mPurchaseHelper;
    private IShoppingGuider mShoppingGuider;

    private Market() {

    }

    public static Market getInstance() {
        if (mMarket == null) {
            synchronized (Market.class) {
                mMarket = new Market();
            }
        }
        return mMarket;
    }

    /**
     * Subsequent operations can be performed only after the initialization is complete.
     */
    public void init(Context context) {
        BillingLog.i(TAG, "init");
        // Construction is deferred to the main thread, so init can return before the client
        // exists.
        UIThreadUtil.addMainTask(() -> {
            BasePurchaseClient purchaseClient = PurchaseClientFactory.createPurchaseClient(context);
            mPurchaseHelper = new PurchaseHelper(purchaseClient);
            mShoppingGuider = new ShoppingGuider(purchaseClient, context);
            purchaseClient.start();
        });
    }

    /**
     * Initiates the billing flow. The response to this purchase will come through initiatePurchaseListener.
     */
    public void initiatePurchaseFlow(final Activity activity,  Product product , InitiatePurchaseListener listener) {
        if (!UserOrderManager.isRegisterUserToServer()) {
            // user not registered to the server yet
            listener.onPurchaseError(103);
            return;
        }

        // If init's task has not run yet, the call is dropped and the listener is never invoked.
        if(mPurchaseHelper != null) {
            mPurchaseHelper.initiatePurchaseFlow(activity, product, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // The hosting Activity's result is forwarded to the helper; it is ignored before init
       // completes.
       if(mPurchaseHelper != null) {
           mPurchaseHelper.onActivityResult(requestCode, resultCode, data);
       }
    }

    public void consumePurchaseFlow(final MTGPurchase mtgPurchase, ConsumeResponseListener listener) {
        // The same registration rule applies here: 103 is reported and nothing is consumed.
        if (!UserOrderManager.isRegisterUserToServer()) {
            listener.onConsumeResponse(103);
            return;
        }

        if (mPurchaseHelper != null) {
            mPurchaseHelper.consumePurchaseFlow(mtgPurchase, listener);
        }
    }

    /**
     * Restores the purchases of the user. Requires the user to be registered to the server.
     */
    public void restorePurchaseFlow(OnRestorePurchaseListener listener) {
        if (!UserOrderManager.isRegisterUserToServer()) {
            listener.onError(103);
            return;
        }

        if(mPurchaseHelper != null) {
            mPurchaseHelper.restorePurchaseFlow(listener);
        }
    }

    /**
     * @param itemType Supports:
     *        {@link BillingClient.SkuType#INAPP}
     *        {@link BillingClient.SkuType#SUBS}
     */
    public void queryProductAsync(String itemType, final List<String> skuList, OnQueryProductListener listener) {
        // Unlike the purchase calls, product queries do not check server registration.
        if(mShoppingGuider != null) {
            mShoppingGuider.queryProductAsync(itemType,skuList,listener);
        }
    }

    public Product getProduct(String productId){
        // The method returns null both before init completes and whenever the guider returns null.
        if(mShoppingGuider != null) {
            return mShoppingGuider.getProduct(productId);
        }

        return null;
    }
}
