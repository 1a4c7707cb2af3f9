/*
 * Receives either the verified PurchaseInfo list or a string error code and message.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.net.data.PurchaseInfo;

import java.util.List;

public interface OnResponseVerified {
    void onVerified(List<PurchaseInfo> purchases);
    void onVerifyFailed(String errCode, String errMsg);
}
