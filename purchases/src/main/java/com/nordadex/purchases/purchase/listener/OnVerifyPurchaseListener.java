/*
 * Receives the list of verified MTGPurchase objects, or a string error code and message on
 * failure.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface OnVerifyPurchaseListener {
    void onVerifySuccess(List<MTGPurchase> purchase);
    void onVerifyFailed(String errCode, String errMsg);
}
