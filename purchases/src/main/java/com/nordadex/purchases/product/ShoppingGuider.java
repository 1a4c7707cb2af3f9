/*
 * Loads product details through an IProductClient and keeps them in a map keyed by product ID for
 * synchronous lookup. The constructor registers a billing-setup observer. Once setup reports 0,
 * the observer unregisters itself and queries the SKU lists from the subs and in-app string array
 * resources. Each query merges the returned products into the map and reports to the listener
 * passed to that call. getProduct returns null until a query covering that product has succeeded.
 */
package com.nordadex.purchases.product;

import android.content.Context;
import android.text.TextUtils;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.R;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.OnQueryProductListener;
import com.nordadex.purchases.purchase.listener.OnBillingClientSetupFinishedListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingGuider implements IShoppingGuider {

    private static final String TAG = ShoppingGuider.class.getSimpleName();

    /**
     * Later results overwrite earlier entries that share a product ID, and entries are never
     * removed.
     */
    private Map<String, Product> mProductInfo = new HashMap<>();

    private final IProductClient mProductClient;

    private final Context context;
    /**
     * Holds the listener from the most recent queryProductAsync call. The setup observer reports
     * setup failures to it, and init's own queries reset it to null.
     */
    private OnQueryProductListener mListener;

    public ShoppingGuider(IProductClient productClient, Context context) {
        this.mProductClient = productClient;

        this.context = context;

        // On a nonzero code the observer stays registered, so a later successful setup still
        // triggers init.
        mProductClient.addObserver(new OnBillingClientSetupFinishedListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {

                // 0 = billing response OK
                if (billingResponseCode == 0) {
                    mProductClient.deleteObserver(this);
                    init();
                } else {
                    if (mListener != null) {
                        mListener.onError(billingResponseCode);
                    }
                }
            }
        });
    }

    private void init() {

        String[] subSku = context.getResources().getStringArray(R.array.billing_component_default_subs_sku);
        String[] iapSku = context.getResources().getStringArray(R.array.billing_component_default_in_app_sku);

        BillingLog.i(TAG, "queryProductAsync");
        // Both queries pass a null listener, so their results only fill the cache, and mListener
        // is cleared.
        queryProductAsync("subs", Arrays.asList(subSku), null);
        queryProductAsync("inapp", Arrays.asList(iapSku), null);
    }

    @Override
    public Product getProduct(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }

        return mProductInfo.get(productId);
    }

    @Override
    public void queryProductAsync(String itemType, List<String> skuList, OnQueryProductListener listener) {

        mListener = listener;

        BillingLog.d(TAG, "query skuList - " + skuList.toString());

        // The callback reports to the listener captured for this call, even if a later call has
        // since replaced mListener.
        mProductClient.queryProductAsync(itemType, skuList, (responseCode, debugMessage, products) -> {

            if (responseCode != 0) {
                BillingLog.e(TAG, "ResponseCode = " + responseCode + " msg = " + debugMessage);
                if (listener != null) {
                    listener.onError(responseCode);
                }
            } else {
                BillingLog.i(TAG, "query Product successful - " + itemType);
                // A success with null products still calls onSuccess, passing null.
                if (products != null) {
                    BillingLog.d(TAG, "query success skuList - " + skuList.toString());
                    for (Product product : products) {
                        mProductInfo.put(product.getProductId(), product);
                    }
                }
                if (listener != null) {
                    listener.onSuccess(products);
                }
            }
        });
    }

}
