/*
 * Drives the Google Play BillingClient: it connects, queries products and owned purchases,
 * launches purchases, and acknowledges and consumes them. Most requests are wrapped in a Runnable
 * for executeServiceRequest, which runs it at once when connected or after a new connection
 * succeeds. Play objects pass through mBillingDirector, which turns them into Product and
 * MTGPurchase and keeps the originals, so initiatePurchaseFlow works only for a product id already
 * returned by queryProductAsync. Raw purchases are kept in mPurchases, and results reach observers
 * through notify methods inherited from BillingObservable.
 */
package com.nordadex.purchases.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.BillingThread;
import com.nordadex.purchases.net.BillingGenericsCallback;
import com.nordadex.purchases.net.HttpsUtil;
import com.nordadex.purchases.net.data.ResponseSubInfo;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.ProductsResponseListener;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.flow.QueryHistoryPurchaseStrategy;
import com.nordadex.purchases.purchase.listener.ConsumeResponseListener;
import com.nordadex.purchases.purchase.listener.PurchaseHistoryResponseListener;
import com.nordadex.purchases.utils.UIThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingClient extends BasePurchaseClient implements PurchasesUpdatedListener {

    /**
     * Held in mBillingClientResponseCode until the first setup attempt reports a code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = GooglePlayBillingClient.class.getSimpleName();
    /**
     * Raw Play purchases known to this client: replaced on each successful full query, appended to
     * by onPurchasesUpdated, and trimmed by a successful consume.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final GooglePlayBillingDirector mBillingDirector;
    /**
     * Set to true only by a successful setup and cleared on disconnect; executeServiceRequest uses
     * it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    private BillingClient mBillingClient;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;


    public GooglePlayBillingClient(Context context) {
        Log.d(TAG, "Creating Billing client.");
        // Registering this object as the listener sends every purchase result from
        // launchBillingFlow to onPurchasesUpdated; no connection is made until start or the first
        // request.
        mBillingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingDirector = new GooglePlayBillingDirector();
    }

    @Override
    public void start() {
        Log.d(TAG, "Starting setup.");
        // This success callback fires only for an OK setup; the setup code itself is broadcast
        // inside startServiceConnection whatever its value.
        startServiceConnection(() -> {
            BillingLog.i(TAG, "Setup successful.");
            notifyOnBillingClientSetupFinished();
        });
    }

    @Override
    public void consumeAsync(MTGPurchase purchase, ConsumeResponseListener consumeResponseListener) {
        BillingLog.i(TAG, "consumeAsync MTGPurchase-" + purchase.getProductId());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Unlike the query methods, this calls the client directly instead of going through
        // executeServiceRequest, so it relies on an existing connection.
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            // ITEM_NOT_OWNED is handled like OK, so local records are cleared even when Play
            // reports the item as not owned.
            if (billingResult.getResponseCode() == BillingResponseCode.OK
                    || billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
                BillingLog.i(TAG, "Consume Success! -" + purchase.getProductId());
                // Cleanup runs in this order: report to the server, drop the raw purchase from the
                // director and mPurchases, then delete it from the protected order store.
                reportToServer(purchase);
                removePurchase(purchase);
                boolean delete = UserOrderManager.getProtectProvider().deletePurchase(purchase);
                // Order observers hear of a change only when the store actually held and deleted
                // this purchase.
                if (delete) {
                    UserOrderManager.getProtectProvider().dataChangedEvent();
                }
            }
            // The listener is optional and receives the raw response code for every outcome.
            if (consumeResponseListener != null)
                consumeResponseListener.onConsumeResponse(billingResult.getResponseCode());
        });
    }

    private void reportToServer(MTGPurchase purchase) {
        BillingLog.i(TAG, "reportToServer");
        String purchaseInfo = HttpsUtil.getRequestPurchaseInfo(purchase);

        // The outcome is only logged, and the consume above is not undone if the report fails.
        HttpsUtil.submitGooglePurchase(purchaseInfo, 0L, "", new BillingGenericsCallback<ResponseSubInfo>() {
            @Override
            public void onSuccess(ResponseSubInfo response) {
                BillingLog.i(TAG, "reportToServer Success");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                BillingLog.i(TAG, "reportToServer Failed");
                BillingLog.i(TAG, "errorCode = " + errorCode + "errorMessage = " + errorMsg);
            }
        });
    }

    @Override
    public com.nordadex.purchases.purchase.flow.Context getRestoreStrategy() {
        // Each call builds a new strategy context bound to this client.
        return new com.nordadex.purchases.purchase.flow.Context(new QueryHistoryPurchaseStrategy(this));
    }

    private void removePurchase(MTGPurchase purchase) {
        BillingLog.w(TAG, "removePurchase");
        // The lookup is by order id, so a purchase the director never converted leaves mPurchases
        // unchanged.
        Purchase realPurchase = mBillingDirector.removeRealPurchaseBody(purchase.getOrderId());
        if (realPurchase != null) {
            // Removal depends on the raw Purchase object's equals; the result is only logged.
            boolean remove = mPurchases.remove(realPurchase);
            BillingLog.w(TAG, "Remove Purchase = " + remove);
        }
    }

    private void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mBillingClient.acknowledgePurchase(params, listener);
    }


    @Override
    public void queryProductAsync(String itemType, List<String> skuList, ProductsResponseListener listener) {
        BillingLog.i(TAG, "queryProductAsync itemType-" + itemType);
        // The query sits inside a Runnable so that executeServiceRequest can defer it until a
        // connection exists.
        Runnable queryRequest = () -> {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    List<Product> details = null;
                    // Products stay null on any error and on an empty or null result; conversion
                    // also caches each SkuDetails for initiatePurchaseFlow.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        details = mBillingDirector.hireSkuDetailsSubstitute(skuDetailsList);
                    }
                    // Called once for every response, with the raw code and the library's debug
                    // message.
                    listener.onProductsResponse(billingResult.getResponseCode(), billingResult.getDebugMessage(), details);
                }
            });
        };
        executeServiceRequest(queryRequest);
    }


    /**
     * Returns -1 until a setup attempt has finished, then the code of the latest setup.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Runs the update through UIThreadUtil.addMainTask; on OK the stored list is replaced as a
     * whole, otherwise it is kept and only the code is passed on.
     */
    private void onQueryPurchasesFinished(final int resultCode, final List<Purchase> purchases) {
        UIThreadUtil.addMainTask(new Runnable() {
            @Override
            public void run() {
                if (resultCode == BillingResponseCode.OK) {
                    BillingLog.i(TAG, "Query Purchase successful.");
                    mPurchases.clear();
                    mPurchases.addAll(purchases);
                }
                // On success the whole stored list is passed on, so every known purchase is
                // checked for acknowledgement again and cached again in the director.
                notifyPurchasesUpdated(resultCode, mPurchases);
            }
        });
    }

    /**
     * Observers get a converted list only for OK; for any other code they get null, whatever list
     * was passed in.
     */
    private void notifyPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        List<MTGPurchase> mtgPurchases = null;
        if (resultCode == BillingResponseCode.OK) {
            // Acknowledgement comes before conversion and covers every purchase in the list,
            // whatever its product type.
            acknowledgeNonConsumablePurchasesAsync(purchases);
            mtgPurchases = mBillingDirector.hirePurchaseSubstitute(purchases);
        }
        notifyMTGPurchasesUpdated(resultCode, mtgPurchases);
    }

    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        // Null or empty input does nothing.
        if (null == nonConsumables || nonConsumables.size() == 0) {
            return;
        }
        for (Purchase purchase : nonConsumables) {
            acknowledgeNonConsumablePurchasesAsync(purchase);
        }
    }

    private void acknowledgeNonConsumablePurchasesAsync(Purchase nonConsumable) {
        // Only purchased items that are not yet acknowledged get acknowledged.
        if (nonConsumable.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge non-consumable item purchases
            if (!nonConsumable.isAcknowledged()) {
                BillingLog.i(TAG, "start acknowledgePurchase = " + nonConsumable.getSku());
                // Acknowledgement is keyed only by the purchase token.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(nonConsumable.getPurchaseToken())
                                .build();

                // Reports the response code of acknowledging a purchase.
                acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    // Only success is logged; a failed acknowledgement is tried again the next
                    // time this purchase passes through while still unacknowledged.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        BillingLog.i(TAG, "AcknowledgePurchase Success");
                    }
                });
            }
        }
    }

    /**
     * Checks support for subscriptions.
     *
     * @return true if subscriptions are supported.
     */
    public boolean areSubscriptionsSupported() {
        // Synchronous check on the client; any non-OK code is logged and counted as not supported.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            BillingLog.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int resultCode = billingResult.getResponseCode();
        // On OK the new purchases are added to mPurchases instead of replacing it, because this
        // callback carries only the purchases from one flow.
        if (resultCode == BillingResponseCode.OK) {
            if (null != purchases) {
                mPurchases.addAll(purchases);
            }
            notifyPurchasesUpdated(resultCode, purchases);
        } else {
            BillingLog.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            // Errors are still broadcast, but notifyPurchasesUpdated gives observers a null list
            // for them, for example after a cancelled flow.
            notifyPurchasesUpdated(resultCode, purchases);
        }
    }

    @Override
    public void initiatePurchaseFlow(Activity activity, Product product) {
        Runnable purchaseFlowRequest = () -> {
            // The request is dropped silently when the Activity is finishing, also when it was
            // deferred until after a reconnection.
            if (activity.isFinishing()) return;
            // Returns null unless queryProductAsync has already delivered this product id, so
            // products must be queried before a purchase flow starts.
            SkuDetails skuDetails = mBillingDirector.findRealSkuDetailsBody(product.getProductId());
            BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            // The launch result is ignored; the purchase outcome arrives later through
            // onPurchasesUpdated.
            mBillingClient.launchBillingFlow(activity, purchaseParams);
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    @Override
    public void queryPurchasesAsync() {
        // Hands the work to BillingThread's single-thread queue, so when already connected the
        // synchronous queryPurchases calls do not run on the caller's thread.
        BillingThread.getInstance().addSingleThreadTask(new Runnable() {
            @Override
            public void run() {
                queryPurchase();
            }
        });
    }


    private void queryPurchase() {
        BillingLog.i(TAG, "queryPurchases");
        Runnable queryToExecute = () -> {
            long time = System.currentTimeMillis();
            // In-app purchases are always queried first, and their response code becomes the code
            // reported for the whole query.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            BillingLog.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                    + "ms");
            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported()) {
                // Subscriptions are merged in only when their list is non-null and their code is
                // OK; otherwise only in-app purchases are reported.
                Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchasesList = subscriptionResult.getPurchasesList();
                BillingLog.d(TAG, "Querying purchases and subscriptions elapsed time: "
                        + (System.currentTimeMillis() - time) + "ms");
                if (purchasesList != null && subscriptionResult.getResponseCode() == BillingResponseCode.OK) {
                    BillingLog.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " size: " + subscriptionResult.getPurchasesList().size());

                    // With no in-app list, a new result keeps the in-app BillingResult but carries
                    // the subscription list; otherwise subscriptions are added to the in-app list.
                    // For example, two in-app purchases and one subscription, both OK, report OK
                    // with three purchases.
                    if (purchasesResult.getPurchasesList() == null) {
                        purchasesResult = new Purchase.PurchasesResult(
                                purchasesResult.getBillingResult(),
                                subscriptionResult.getPurchasesList());
                    } else {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    }
                } else {
                    BillingLog.e(TAG, "Got an error response trying to query subscription purchases");
                }
            } else if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                BillingLog.w(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                BillingLog.e(TAG, "queryPurchases() got an error response code: " +
                        purchasesResult.getResponseCode());
            }
            // The result is passed on even on error; onQueryPurchasesFinished decides whether the
            // stored list changes.
            onQueryPurchasesFinished(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
        };

        executeServiceRequest(queryToExecute);
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        Runnable queryToExecute = () -> {
            // Records give only sku, purchase time and token, so these MTGPurchase objects are
            // built without order id, state or auto-renew flag.
            mBillingClient.queryPurchaseHistoryAsync(type, (billingResult, purchaseHistoryRecords) -> {
                List<MTGPurchase> purchases = new ArrayList<>();
                // A non-OK code gives an empty list rather than null, and the listener is called
                // in every case.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                        purchases.add(new MTGPurchase.Builder().setProductId(record.getSku())
                                .setPurchaseTime(record.getPurchaseTime())
                                .setPurchaseToken(record.getPurchaseToken())
                                .build());
                    }
                }
                listener.onPurchaseHistoryResponse(billingResult.getResponseCode(), purchases);
            });

        };
        executeServiceRequest(queryToExecute);
    }


    /**
     * Handles the setup of a {@link BillingClient} and connect to Google Play.
     *
     * @param executeOnSuccess Optional runnable to execute once connection to Google Play is
     *                         successful
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new state listener, so every deferred request starts its own
        // connection attempt.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The login flag and the broadcast happen for every setup result, OK or not.
                UserOrderManager.setLogin(BillingResponseCode.OK == billingResult.getResponseCode());
                BillingLog.i(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                notifyBillingSetupFinished(billingResult.getResponseCode());
                if (BillingResponseCode.OK == billingResult.getResponseCode()) {
                    mIsServiceConnected = true;
                    // If setup fails, executeOnSuccess is never run or retried, so a deferred
                    // request is lost.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // This is stored last, so code run by executeOnSuccess still gets the previous
                // value from getBillingClientResponseCode.
                mBillingClientResponseCode = billingResult.getResponseCode();

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; reconnection waits for the next request routed through
                // executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request now if connected, otherwise once the connection is set up.
     *
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        // When connected the request runs on the current thread; otherwise it runs from the setup
        // callback.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Clean up the billing manager.
     */
    public void destroy() {
        BillingLog.i(TAG, "Destroying the manager.");
        // The client is ended and cleared only when it is ready; otherwise the reference is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
