/*
 * Every call builds a new GooglePlayBillingClient for the given Context.
 */
package com.nordadex.purchases.purchase;

import android.content.Context;

public class PurchaseClientFactory {
    public static BasePurchaseClient createPurchaseClient(Context context){
        return new GooglePlayBillingClient(context);
    }
}
