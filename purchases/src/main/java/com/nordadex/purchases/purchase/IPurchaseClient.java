/*
 * Declares what a store billing client must do: start a purchase from an Activity, query current
 * purchases and purchase history, consume a purchase, take activity results and supply a restore
 * strategy. The addObserver and deleteObserver calls that PurchaseHelper makes on it come through
 * BillingObserver.
 */
package com.nordadex.purchases.purchase;

import android.app.Activity;
import android.content.Intent;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.flow.Context;
import com.nordadex.purchases.purchase.listener.BillingObserver;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.PurchaseHistoryResponseListener;

public interface IPurchaseClient extends BillingObserver {
    void initiatePurchaseFlow(Activity activity, Product product);

    void queryPurchasesAsync();

    void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener purchaseHistoryResponseListener);

    void consumeAsync(MTGPurchase mtgPurchase, ConsumeResponseListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    Context getRestoreStrategy();
}
