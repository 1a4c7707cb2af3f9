/*
 * Reports a submitted MTGPurchase on success, or a string error code and message.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

public interface OnSubmitPurchaseListener {
    void onSubmitSuccess(MTGPurchase purchase);
    void onVerifyFailed(String errCode, String errMsg);
}
