/*
 * Delivers purchase updates as an integer response code together with an MTGPurchase list.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface UpdatePurchaseListener {
    void onUpdatePurchaseListener(int responseCode, List<MTGPurchase> purchases);
}
