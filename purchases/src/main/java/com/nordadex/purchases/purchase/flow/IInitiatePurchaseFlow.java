package com.nordadex.purchases.purchase.flow;

import android.app.Activity;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;

/**
 * Starts a purchase for one product and consumes a purchase once it is done.
 */
public interface IInitiatePurchaseFlow {


    /**
     * purchase flow
     *
     * @param activity
     * @param product
     * @param listener
     */
    void initiatePurchaseFlow(Activity activity, Product product, InitiatePurchaseListener listener);

    /**
     * consume purchase if is consumable
     *
     * @param purchase
     */
    void consumePurchaseFlow(MTGPurchase purchase, ConsumeResponseListener listener);
}
