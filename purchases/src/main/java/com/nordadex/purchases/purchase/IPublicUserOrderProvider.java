/*
 * Read-only view of stored orders: a check by product id, the order list, the latest subscription,
 * and observer registration.
 */
package com.nordadex.purchases.purchase;

import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.SubsPurchase;
import com.nordadex.purchases.purchase.listener.OrderObserver;

import java.util.List;

public interface IPublicUserOrderProvider {

    void init();

    boolean isExistPurchase(String productId);

    List<MTGPurchase> getOrders();

    SubsPurchase getRecentSubsPurchase();

    void addObserver(OrderObserver observer);

    void deleteObserver(OrderObserver observer);
}
