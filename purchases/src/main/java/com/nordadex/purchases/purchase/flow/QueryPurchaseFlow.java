/*
 * Queries the user's current purchases through a QueryPurchaseStrategy and, when the query
 * succeeds, hands the list to the Verifier. Results are not reported to any caller: failed queries
 * are dropped and both verification callbacks do nothing.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.Verifier;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.OnVerifyPurchaseListener;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

import java.util.List;

public class QueryPurchaseFlow implements IQueryPurchaseFlow {

    private static final String TAG = QueryPurchaseFlow.class.getSimpleName();
    private final Context mContext;


    public QueryPurchaseFlow(IPurchaseClient purchaseClient) {
        // The strategy is built once, so every query goes through the same client.
        mContext = new Context(new QueryPurchaseStrategy(purchaseClient));
    }

    @Override
    public void queryPurchaseFlow() {
        mContext.contextUpdate(new UpdatePurchaseListener() {
            @Override
            public void onUpdatePurchaseListener(int resultCode, List<MTGPurchase> mtgPurchaseList) {
                // Only code 0 goes on to verification, and the list is passed on exactly as
                // received.
                if (resultCode == 0) {
                    verifyPurchase(mtgPurchaseList);
                }
            }
        });
    }

    private void verifyPurchase(List<MTGPurchase> purchases) {
        BillingLog.i(TAG, "verifyPurchase");
        Verifier.verifyPurchase(purchases, new OnVerifyPurchaseListener() {
            @Override
            public void onVerifySuccess(List<MTGPurchase> purchases) {
                //empty
            }

            @Override
            public void onVerifyFailed(String errCode, String errMessage) {
                //empty
            }
        });
    }
}
