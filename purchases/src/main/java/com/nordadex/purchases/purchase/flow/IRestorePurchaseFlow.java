/*
 * Contract for restoring past purchases and reporting the outcome to a listener.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;

public interface IRestorePurchaseFlow {

    void restorePurchaseFlow(OnRestorePurchaseListener listener);

}
