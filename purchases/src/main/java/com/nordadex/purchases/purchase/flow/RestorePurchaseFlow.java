/*
 * Restores past purchases by running the client's restore strategy and sending a non-empty result
 * to the Verifier for restore checking. It then reports success or error to one
 * OnRestorePurchaseListener. A processing flag keeps a single restore running at a time, and this
 * object itself receives the verification callbacks.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.Verifier;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnVerifyPurchaseListener;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

import java.util.List;

public class RestorePurchaseFlow implements IRestorePurchaseFlow, OnVerifyPurchaseListener {

    private static final String TAG = RestorePurchaseFlow.class.getSimpleName();
    private final Context mContext;

    private boolean isProcessing;
    private OnRestorePurchaseListener mListener;


    public RestorePurchaseFlow(IPurchaseClient client) {
        mContext = client.getRestoreStrategy();
    }

    @Override
    public void restorePurchaseFlow(OnRestorePurchaseListener listener) {
        BillingLog.i(TAG, "restorePurchaseFlow");
        // The listener is replaced even while a restore is running. A repeated call therefore
        // starts no new request; it redirects the pending result to the newest listener.
        this.mListener = listener;
        if (!isProcessing()) {
            setProcessing(true);
            mContext.contextUpdate(new UpdatePurchaseListener() {
                @Override
                public void onUpdatePurchaseListener(int resultCode, List<MTGPurchase> mtgPurchaseList) {
                    if (resultCode != 0) {
                        onError(resultCode);
                    } else if (mtgPurchaseList == null || mtgPurchaseList.size() == 0) {
                        onSuccess(mtgPurchaseList);
                    } else {
                        verifyHistoryPurchase(mtgPurchaseList);
                    }
                }
            });
        }
    }

    private boolean isProcessing() {
        return isProcessing;
    }

    private void setProcessing(boolean processing) {
        this.isProcessing = processing;
    }

    @Override
    public void onVerifySuccess(List<MTGPurchase> purchases) {
        BillingLog.i(TAG, "onVerifySuccess");
        onSuccess(purchases);
    }

    @Override
    public void onVerifyFailed(String errCode, String errMessage) {
        BillingLog.e(TAG, "onVerifyFailed");
        // All verification failures map to error 100.
        onError(100);
    }

    private void verifyHistoryPurchase(List<MTGPurchase> purchases) {
        BillingLog.i(TAG, "verifyHistoryPurchase");
        Verifier.verifyRestorePurchase(purchases, this);
    }

    private void onSuccess(List<MTGPurchase> purchases) {
        // Clearing the flag before notifying lets the listener start another restore from inside
        // its callback.
        setProcessing(false);
        if (mListener != null) {
            mListener.onSuccess(purchases);
        }
    }

    private void onError(int resultCode) {
        setProcessing(false);
        if (mListener != null) {
            mListener.onError(resultCode);
        }
    }


}
