/*
 * Receives an updated list of MTGPurchase orders through one callback.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface OrderObserver {
    void onUpdateOrders(List<MTGPurchase> orders);
}
