/*
 * Coordinates the purchase flows over one shared IPurchaseClient. The query flow is built at
 * construction and runs once the client reports that its setup has finished. The initiate and
 * restore flows are created lazily on first use. Purchase, consume and restore requests go to
 * those flow objects, while activity results go straight to the client. The protected factory
 * methods let a subclass supply its own flow implementations.
 */
package com.nordadex.purchases.purchase;

import android.app.Activity;
import android.content.Intent;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.flow.IInitiatePurchaseFlow;
import com.nordadex.purchases.purchase.flow.IQueryPurchaseFlow;
import com.nordadex.purchases.purchase.flow.IRestorePurchaseFlow;
import com.nordadex.purchases.purchase.flow.InitiatePurchaseFlow;
import com.nordadex.purchases.purchase.flow.QueryPurchaseFlow;
import com.nordadex.purchases.purchase.flow.RestorePurchaseFlow;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnBillingClientSetupFinishedListener;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;

public class PurchaseHelper implements IPurchaseHelper {
    private IQueryPurchaseFlow mQueryPurchaseFlow;
    private IInitiatePurchaseFlow mInitiatePurchaseFlow;
    private IRestorePurchaseFlow mRestorePurchaseFlow;
    private final IPurchaseClient purchaseClient;

    public PurchaseHelper(IPurchaseClient purchaseClient) {
        // This runs before purchaseClient is assigned, so an overriding newQueryPurchaseFlow must
        // use its argument, not the field.
        mQueryPurchaseFlow = newQueryPurchaseFlow(purchaseClient);
        this.purchaseClient = purchaseClient;

        // One-shot listener: it unregisters itself before running init, so a later setup
        // notification does not query purchases again.
        purchaseClient.addObserver(new OnBillingClientSetupFinishedListener() {
            @Override
            public void onBillingClientSetupFinished() {
                purchaseClient.deleteObserver(this);
                PurchaseHelper.this.init();
            }
        });
    }

    public void init() {
        mQueryPurchaseFlow.queryPurchaseFlow();
    }

    @Override
    public void initiatePurchaseFlow(Activity activity, Product product, InitiatePurchaseListener listener) {
        if (product == null) {
            // A null product fails at once with code 5 through the listener, and no initiate flow
            // is created.
            listener.onPurchaseError(5);
            return;
        }
        getInitiatePurchaseFlow().initiatePurchaseFlow(activity, product, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void restorePurchaseFlow(OnRestorePurchaseListener onRestorePurchaseListener) {
        getRestorePurchaseFlow().restorePurchaseFlow(onRestorePurchaseListener);
    }

    @Override
    public void consumePurchaseFlow(MTGPurchase mtgPurchase, ConsumeResponseListener listener) {
        // Consuming goes through the initiate flow, so it also creates that flow on first use.
        getInitiatePurchaseFlow().consumePurchaseFlow(mtgPurchase, listener);
    }

    /**
     * Lazily creates the restore flow and then reuses it; the lock is the IRestorePurchaseFlow
     * class object, which is shared by every PurchaseHelper instance.
     */
    private IRestorePurchaseFlow getRestorePurchaseFlow(){
        if (mRestorePurchaseFlow == null) {
            synchronized (IRestorePurchaseFlow.class) {
                if (mRestorePurchaseFlow == null) {
                    mRestorePurchaseFlow = newRestorePurchaseFlow(purchaseClient);
                }
            }
        }
        return mRestorePurchaseFlow;
    }

    private IInitiatePurchaseFlow getInitiatePurchaseFlow() {
        if (mInitiatePurchaseFlow == null) {
            synchronized (IInitiatePurchaseFlow.class) {
                if (mInitiatePurchaseFlow == null) {
                    mInitiatePurchaseFlow = newInitiatePurchaseFlow(purchaseClient);
                }
            }
        }

        return mInitiatePurchaseFlow;
    }

    /**
     * Overriding these factories swaps the flow implementation; each one receives this helper's
     * client.
     */
    protected InitiatePurchaseFlow newInitiatePurchaseFlow(IPurchaseClient purchaseClient) {
        return new InitiatePurchaseFlow(purchaseClient);
    }

    protected QueryPurchaseFlow newQueryPurchaseFlow(IPurchaseClient purchaseClient) {
        return new QueryPurchaseFlow(purchaseClient);
    }

    protected RestorePurchaseFlow newRestorePurchaseFlow(IPurchaseClient purchaseClient) {
        return new RestorePurchaseFlow(purchaseClient);
    }
}
