package com.nordadex.purchases.product;

import com.nordadex.purchases.product.listener.ProductsResponseListener;
import com.nordadex.purchases.purchase.listener.BillingObserver;

import java.util.List;

/**
 * Observers added here receive billing setup results, which ShoppingGuider uses to start its
 * default queries.
 */
public interface IProductClient extends BillingObserver {

    /**
     * Get the product details for a list of SKUs.
     */
    void queryProductAsync(
            final String itemType,
            final List<String> skuList,
            final ProductsResponseListener listener);
}
