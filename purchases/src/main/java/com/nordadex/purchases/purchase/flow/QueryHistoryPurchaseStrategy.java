/*
 * Collects a user's purchase history by querying subscriptions and then in-app items through the
 * purchase client, and delivers one combined result to the listener given to update. Only one
 * listener is held at a time and it is cleared after it is called, so each update gets at most one
 * answer, and a later update replaces a pending listener. The strategy stays registered as a
 * client observer, so a failed billing setup can end a pending request with that code and a null
 * list.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.BillingUpdatesObserver;
import com.nordadex.purchases.purchase.listener.PurchaseHistoryResponseListener;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryPurchaseStrategy extends UpdatePurchaseStrategy implements BillingUpdatesObserver {

    private static final String TAG = QueryHistoryPurchaseStrategy.class.getSimpleName();

    private UpdatePurchaseListener mUpdatePurchaseListener;

    public QueryHistoryPurchaseStrategy(IPurchaseClient client) {
        super(client);
        // Registered once in the constructor and never removed here.
        client.addObserver(this);
    }

    @Override
    public void update(UpdatePurchaseListener listener) {
        this.mUpdatePurchaseListener = listener;
        querySubsHistoryPurchase();
    }

    private void querySubsHistoryPurchase() {
        BillingLog.i(TAG, "querySubsHistoryPurchase");
        // A subscription query failure stops the chain and reports that code without running the
        // in-app query.
        mPurchaseClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<MTGPurchase> purchaseList) {
                if (responseCode == 0) {
                    queryIAPHistoryPurchase(purchaseList);
                } else {
                    onUpdatePurchaseListener(responseCode, purchaseList);
                    clearListener();
                }
            }
        });
    }

    private void queryIAPHistoryPurchase(List<MTGPurchase> subsList) {
        BillingLog.i(TAG, "queryIAPHistoryPurchase");
        // Computed before the async call, so the callback sees a fixed value.
        boolean hasSubs = subsList != null && subsList.size() > 0;
        mPurchaseClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<MTGPurchase> purchaseList) {
                if (responseCode == 0) {
                    // Subscriptions come first: two subscriptions and three in-app items give a
                    // five-item list. Empty or null lists add nothing, so the result can be empty
                    // but never null.
                    List<MTGPurchase> combinedList = new ArrayList<>();
                    if (hasSubs) {
                        combinedList.addAll(subsList);
                    }
                    if (purchaseList != null && purchaseList.size() > 0) {
                        combinedList.addAll(purchaseList);
                    }
                    onUpdatePurchaseListener(responseCode, combinedList);
                } else {
                    // On in-app failure the failure code is still passed, together with the
                    // subscription list when there is one.
                    if (hasSubs) {
                        //query list has subscription
                        onUpdatePurchaseListener(responseCode, subsList);
                    } else {
                        //query list has no subscription
                        onUpdatePurchaseListener(responseCode, purchaseList);
                    }
                }
                clearListener();
            }
        });
    }


    @Override
    public void onBillingSetupFinished(int responseCode) {
        // A query callback that arrives after this clears the listener is dropped by the null
        // check in onUpdatePurchaseListener.
        if (responseCode != 0) {
            if (mUpdatePurchaseListener != null) {
                onUpdatePurchaseListener(responseCode, null);
                clearListener();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<MTGPurchase> purchases) {
        //ignore
    }

    @Override
    public void onBillingClientSetupFinished() {
        //ignore
    }


    private void onUpdatePurchaseListener(int resultCode, List<MTGPurchase> mtgPurchaseList) {
        if (mUpdatePurchaseListener != null) {
            mUpdatePurchaseListener.onUpdatePurchaseListener(resultCode, mtgPurchaseList);
        }
    }

    private void clearListener() {
        mUpdatePurchaseListener = null;
    }
}
