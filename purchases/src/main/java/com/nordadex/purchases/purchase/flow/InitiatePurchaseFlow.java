/*
 * Starts a purchase of one product through the purchase client and turns the client's result into
 * calls on an InitiatePurchaseListener. For each purchase, a one-shot Listener is registered as a
 * client observer before the client starts the flow. On the first purchases update it removes
 * itself and, on success, sends the purchase matching the product to the Verifier, whose callback
 * it also receives. When the client reports the item as already owned, it asks the client's
 * restore strategy for past purchases, verifies the matching one, and reports owned goods instead
 * of a new purchase.
 */
package com.nordadex.purchases.purchase.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.Verifier;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.BillingUpdatesObserver;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnVerifyPurchaseListener;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

import java.util.List;

/**
 * initiate purchase flow
 */
public class InitiatePurchaseFlow implements IInitiatePurchaseFlow {

    private static final String TAG = InitiatePurchaseFlow.class.getSimpleName();

    protected IPurchaseClient mPurchaseClient;


    public InitiatePurchaseFlow(IPurchaseClient client) {
        this.mPurchaseClient = client;
    }


    @Override
    public void initiatePurchaseFlow(Activity activity, Product product, InitiatePurchaseListener listener) {
        BillingLog.i(TAG, "initiatePurchaseFlow - " + product.getProductId());
        // With a null listener nothing is registered and no purchase is started.
        if (listener != null) {
            // Registering before starting the flow puts the observer in place before the client
            // reports the outcome.
            mPurchaseClient.addObserver(new Listener(product, listener));
            mPurchaseClient.initiatePurchaseFlow(activity, product);
        }
    }

    @Override
    public void consumePurchaseFlow(MTGPurchase purchase, ConsumeResponseListener listener) {
        BillingLog.i(TAG, "consumePurchaseFlow - " + purchase.getProductId());
        mPurchaseClient.consumeAsync(purchase, listener);
    }

    class Listener implements BillingUpdatesObserver, OnVerifyPurchaseListener {

        InitiatePurchaseListener listener;
        Product mProduct;
        /**
         * Set only on the already-owned path. It makes onVerifySuccess report owned goods, and it
         * lets an empty restore result be reported as owned with no purchase.
         */
        private boolean isItemAlreadyOwned;


        public Listener(Product product, InitiatePurchaseListener listener) {
            this.mProduct = product;
            this.listener = listener;
        }


        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<MTGPurchase> purchaseList) {
            // Removing itself first makes each Listener handle a single purchases update.
            mPurchaseClient.deleteObserver(this);
            BillingLog.i(TAG, "onPurchasesUpdated resultCode = " + resultCode);
            // Code 0 leads to verification and code 7 to the restore lookup; every other code, 1
            // included, goes straight to onPurchaseError.
            if (resultCode == 0) {
                submitPurchaseToServer(purchaseList);
            } else if (resultCode == 1) {
                listener.onPurchaseError(resultCode);
            } else if (resultCode == 7) {
                isItemAlreadyOwned = true;
                BillingLog.w(TAG, "ITEM_ALREADY_OWNED");
                tryQueryPurchaseStrategy();
            } else {
                listener.onPurchaseError(resultCode);
                BillingLog.e(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            }
        }

        @Override
        public void onBillingSetupFinished(int responseCode) {

        }


        private void submitPurchaseToServer(List<MTGPurchase> purchaseList) {
            MTGPurchase target = findPurchaseItem(purchaseList);
            // When no purchase in the list has this product's id, the listener gets no further
            // call.
            if (target != null) {
                listener.onVerifying(true);
                BillingLog.i(TAG, "submitPurchaseToServer - " + target.getProductId());
                Verifier.submitPurchaseToServer(target, mProduct, this);
            }
        }

        private void tryQueryPurchaseStrategy() {
            Context context = mPurchaseClient.getRestoreStrategy();
            context.contextUpdate(new UpdatePurchaseListener() {
                @Override
                public void onUpdatePurchaseListener(int resultCode, List<MTGPurchase> mtgPurchaseList) {
                    // A successful lookup with at least one purchase is verified. A failure code
                    // or an empty list ends in onOwnedGoods(null), because this path is only
                    // reached after the already-owned flag is set.
                    if ((resultCode == 0) && (mtgPurchaseList != null) && (mtgPurchaseList.size() > 0)) {
                        listener.onVerifying(true);
                        submitPurchaseToServer(mtgPurchaseList);
                    } else {
                        //empty
                        if (isItemAlreadyOwned) {
                            BillingLog.e(TAG, "ITEM_ALREADY_OWNED but purchase is missing");
                            listener.onOwnedGoods(null);
                        }
                    }
                }
            });
        }


        @Override
        public void onVerifySuccess(List<MTGPurchase> purchases) {
            BillingLog.i(TAG, "onVerifySuccess");
            listener.onVerifying(false);
            // Verification that returns no purchases is reported as error 101. Otherwise an owned
            // item is picked by product id, which is null if none matches, while a new purchase
            // takes the first entry.
            if (purchases == null || purchases.size() == 0) {
                listener.onPurchaseError(101);
                return;
            }

            if (isItemAlreadyOwned) {
                listener.onOwnedGoods(findPurchaseItem(purchases));
            } else {
                listener.onPurchaseSuccess(purchases.get(0));
            }
        }

        @Override
        public void onVerifyFailed(String errCode, String errMessage) {
            listener.onVerifying(false);
            // Every verification failure is reported as error 100; the server's code and message
            // are not passed on.
            listener.onPurchaseError(100);
        }


        /**
         * Returns the first purchase whose product id equals the product's, or null when none
         * matches. TextUtils.equals makes a null id match only another null id.
         */
        private MTGPurchase findPurchaseItem(List<MTGPurchase> purchaseList) {
            for (MTGPurchase purchase : purchaseList) {
                if (TextUtils.equals(mProduct.getProductId(), purchase.getProductId())) {
                    return purchase;
                }
            }
            return null;
        }

    }
}
