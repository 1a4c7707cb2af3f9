/*
 * Converts Play Billing objects into this module's Product and MTGPurchase, and keeps each
 * original in a map, SkuDetails by sku and Purchase by order id, so the billing client can get
 * them back later. The maps grow only through conversion, where a repeated key replaces the older
 * entry, and shrink only through removeRealPurchaseBody.
 */
package com.nordadex.purchases.purchase;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayBillingDirector {
    private static final String TAG = GooglePlayBillingDirector.class.getSimpleName();
    private Map<String, SkuDetails> realSkuDetailsBody = new HashMap<>();
    private Map<String, Purchase> realPurchaseBody = new HashMap<>();

    public List<MTGPurchase> hirePurchaseSubstitute(List<Purchase> purchases) {
        List<MTGPurchase> purchaseList = new ArrayList<>();
        // Null or empty input gives an empty list rather than null, and nothing is cached.
        if (null == purchases || purchases.size() == 0) return purchaseList;
        MTGPurchase mtgPurchase;
        for (Purchase purchase : purchases) {
            mtgPurchase = new MTGPurchase.Builder().setOrderId(purchase.getOrderId())
                    .setProductId(purchase.getSku())
                    .setPurchaseTime(purchase.getPurchaseTime())
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .setPurchaseState(purchase.getPurchaseState())
                    .setAutoRenewing(purchase.isAutoRenewing())
                    .build();
            purchaseList.add(mtgPurchase);
            // Caching by order id lets removePurchase find this exact object after a consume; a
            // later purchase with the same order id replaces it.
            realPurchaseBody.put(purchase.getOrderId(), purchase);
            BillingLog.d(TAG, "hire MTGPurchase = " + purchase.getSku());
        }
        return purchaseList;
    }


    public List<Product> hireSkuDetailsSubstitute(List<SkuDetails> skuDetailsList) {
        List<Product> productList = new ArrayList<>();
        Product product;
        // The list must not be null; the billing client passes only non-empty OK results.
        for (SkuDetails skuDetails : skuDetailsList) {
            // The type set here controls Builder.build, so "subs" entries come back as SubsProduct
            // with trial and period, and other types drop those two values.
            product = new Product.Builder()
                    .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                    .setPrice(skuDetails.getPrice())
                    .setPrice_amount_micros(skuDetails.getPriceAmountMicros())
                    .setProductId(skuDetails.getSku())
                    .setPrice_currency_code(skuDetails.getPriceCurrencyCode())
                    .setType(skuDetails.getType())
                    .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod()).build();
            productList.add(product);
            realSkuDetailsBody.put(skuDetails.getSku(), skuDetails);
            BillingLog.d(TAG, "hire Product = " + skuDetails.getSku());
        }
        return productList;
    }


    public SkuDetails findRealSkuDetailsBody(String productId) {
        // Null when this sku was never converted.
        return realSkuDetailsBody.get(productId);
    }

    public Purchase findRealPurchaseBody(String orderId) {
        return realPurchaseBody.get(orderId);
    }

    /**
     * Returns the removed purchase, or null when none was cached under this order id.
     */
    public Purchase removeRealPurchaseBody(String orderId) {
        return realPurchaseBody.remove(orderId);
    }
}
