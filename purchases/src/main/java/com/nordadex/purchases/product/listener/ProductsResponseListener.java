/*
 * Receives one product query result; products is null unless the response is OK and has results.
 */
package com.nordadex.purchases.product.listener;

import com.nordadex.purchases.product.data.Product;

import java.util.List;

public interface ProductsResponseListener {
    void onProductsResponse(int responseCode, String debugMessage, List<Product> products);
}
