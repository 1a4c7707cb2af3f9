/*
 * Tracks a purchase flow: verification start (flagging restore), success, already-owned goods, or
 * an integer error code.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

public interface InitiatePurchaseListener {
    void onVerifying(boolean fromRestore);
    void onPurchaseSuccess(MTGPurchase purchaseInfo);
    void onOwnedGoods(MTGPurchase purchaseInfo);
    void onPurchaseError(int code);
}
