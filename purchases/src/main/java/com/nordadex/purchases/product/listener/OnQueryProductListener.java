/*
 * Callback for a product query: a product list on success, otherwise an integer error code.
 */
package com.nordadex.purchases.product.listener;

import com.nordadex.purchases.product.data.Product;

import java.util.List;

public interface OnQueryProductListener {
    void onSuccess(List<Product> list);

    void onError(int errorCode);
}
