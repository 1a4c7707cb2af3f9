/*
 * Abstract base for purchase clients that joins observer support with the product and purchase
 * client contracts; onActivityResult does nothing by default.
 */
package com.nordadex.purchases.purchase;

import android.content.Intent;

import com.nordadex.purchases.product.IProductClient;

/**
 * 购买基础类
 */
public abstract class BasePurchaseClient extends BillingObservable implements IProductClient, IPurchaseClient {

    public abstract void start();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
