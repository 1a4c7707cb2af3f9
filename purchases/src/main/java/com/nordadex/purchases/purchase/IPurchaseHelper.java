/*
 * Declares the app-facing purchase API: starting a purchase with a listener for its outcome,
 * forwarding activity results, restoring earlier purchases and consuming one. PurchaseHelper
 * implements it by handing each call to a flow object or to the billing client.
 */
package com.nordadex.purchases.purchase;

import android.app.Activity;
import android.content.Intent;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;

public interface IPurchaseHelper {
    void initiatePurchaseFlow(Activity activity, Product product, InitiatePurchaseListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void restorePurchaseFlow(OnRestorePurchaseListener onRestorePurchaseListener);

    void consumePurchaseFlow(MTGPurchase mtgPurchase, ConsumeResponseListener listener);
}
