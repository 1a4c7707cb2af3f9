/*
 * Contract for looking up cached products by ID and for querying product details asynchronously by
 * item type and SKU list.
 */
package com.nordadex.purchases.product;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.OnQueryProductListener;

import java.util.List;

public interface IShoppingGuider {

    Product getProduct(String productId);

    void queryProductAsync(final String itemType, final List<String> skuList, OnQueryProductListener listener);

}
