/*
 * Answers one update request by registering a one-shot observer on the purchase client and then
 * asking the client to query current purchases. The observer forwards either the first purchases
 * update, whatever its code, or a failed billing setup with a null list. It removes itself in both
 * cases.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.BillingUpdatesObserver;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

import java.util.List;

public class QueryPurchaseStrategy extends UpdatePurchaseStrategy {

    private static final String TAG = QueryPurchaseStrategy.class.getSimpleName();

    public QueryPurchaseStrategy(IPurchaseClient client) {
        super(client);
    }

    @Override
    public void update(UpdatePurchaseListener listener) {
        // Registering before queryPurchasesAsync keeps the observer in place for the client's
        // answer. Each update call adds its own observer.
        mPurchaseClient.addObserver(new BillingUpdatesObserver() {
            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<MTGPurchase> purchases) {
                if (responseCode != 0) {
                    BillingLog.e(TAG, "onPurchasesUpdated resultCode = " + responseCode);
                } else {
                    BillingLog.i(TAG, "onPurchasesUpdated resultCode = " + responseCode);
                }
                mPurchaseClient.deleteObserver(this);
                listener.onUpdatePurchaseListener(responseCode, purchases);
            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A successful setup is ignored, which leaves the observer waiting for the
                // purchases update.
                if (responseCode != 0) {
                    mPurchaseClient.deleteObserver(this);
                    listener.onUpdatePurchaseListener(responseCode, null);
                }
            }
        });
        mPurchaseClient.queryPurchasesAsync();
    }
}
