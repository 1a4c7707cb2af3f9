package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

/**
 * Outcome of a restore request: restored purchases on success, otherwise an integer error code.
 */
public interface OnRestorePurchaseListener {
    /**
     * the callback  when success to restore purchase
     * @param purchases
     */
    void onSuccess(List<MTGPurchase> purchases);

    /**
     * the callback when restoring purchase fails
     * @param code
     */
    void onError(int code);

}
