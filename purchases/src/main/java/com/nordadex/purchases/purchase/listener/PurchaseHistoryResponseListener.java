/*
 * Delivers a purchase history result as an integer response code plus an MTGPurchase list.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<MTGPurchase> purchasesList);
}
