/*
 * Checks a batch of store purchases against a local order cache and a remote verification service,
 * and keeps the cached orders in step with the results. verifyPurchase first moves cache hits out
 * of the caller's list, sends only the remainder to the server, then merges both sets before
 * reporting to the listener; verifyRestorePurchase skips the cache and sends everything. Server
 * replies are reduced by getVerifiedPurchases to purchases whose payment status is 1, matched to
 * local purchases by product id and rebuilt from the server data. submitPurchaseToServer reports
 * one new purchase with its price and adds the confirmed result to the stored orders. All shared
 * state sits behind UserOrderManager.getProtectProvider().
 */
package com.nordadex.purchases.purchase;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.net.BillingGenericsCallback;
import com.nordadex.purchases.net.HttpsUtil;
import com.nordadex.purchases.net.data.PurchaseInfo;
import com.nordadex.purchases.net.data.ResponseSubInfo;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.OnResponseVerified;
import com.nordadex.purchases.purchase.listener.OnVerifyPurchaseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Verifier {
    public static final String TAG = Verifier.class.getSimpleName();

    /**
     * Mutates the given list: verifyFromCache removes every entry it finds in the cache, so
     * afterwards the list holds only purchases that still need a server check.
     */
    public static void verifyPurchase(final List<MTGPurchase> purchases, final OnVerifyPurchaseListener listener) {
        // With nothing to check, the cached state is rebuilt through the provider and no server
        // request is made.
        if (purchases == null || purchases.size() == 0) {
            UserOrderManager.getProtectProvider().clear();
            UserOrderManager.getProtectProvider().fillRestorePurchase();
            UserOrderManager.getProtectProvider().dataChangedEvent();
            return;
        }
        // get cache purchase, write into 'verifiedPurchase'
        final List<MTGPurchase> verifiedPurchase = new ArrayList<>(verifyFromCache(purchases));
        // Reached when every purchase was a cache hit, e.g. three purchases all found in the cache
        // leave size 0, so the three cached ones are reported without a network call.
        if (purchases.size() == 0) {
            listener.onVerifySuccess(verifiedPurchase);
            return;
        }

        // Built after the cache step, so the request carries only the uncached purchases.
        String requestPurchaseInfo = HttpsUtil.getRequestPurchaseInfo(purchases);

        verifyFromServer(requestPurchaseInfo, new OnResponseVerified() {
            @Override
            public void onVerified(@Nullable List<PurchaseInfo> purchaseInfoList) {
                boolean hasVerified = false;
                // A null or empty server list counts as nothing verified rather than as a failure;
                // cache hits are still reported.
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    List<MTGPurchase> verifiedPurchases = getVerifiedPurchases(purchaseInfoList, purchases);
                    hasVerified = verifiedPurchases.size() > 0;
                    verifiedPurchase.addAll(verifiedPurchases);
                }
                // The cache is written only when the server confirmed at least one purchase, and
                // it receives its own list, separate from the one handed to the listener.
                if (hasVerified)
                    UserOrderManager.getProtectProvider().updatePurchase(new ArrayList<>(verifiedPurchase), false);

                listener.onVerifySuccess(verifiedPurchase);
            }

            @Override
            public void onVerifyFailed(String errorCode, String errorMessage) {
                BillingLog.w(TAG, "time end=" + System.currentTimeMillis() / 1000);
                // A server error reaches the caller only when there are no cache hits; otherwise
                // they get success with just the cached purchases.
                if (verifiedPurchase.size() > 0)
                    listener.onVerifySuccess(verifiedPurchase);
                else
                    listener.onVerifyFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Only server entries with payment status 1 yield a purchase; each is matched to a local
     * purchase by product id, and entries with no match are dropped by addVerifiedPurchases.
     */
    private static List<MTGPurchase> getVerifiedPurchases(List<PurchaseInfo> purchaseInfoList, List<MTGPurchase> purchases) {
        List<MTGPurchase> result = new ArrayList<>();
        for (PurchaseInfo purchaseInfo : purchaseInfoList) {
            if (purchaseInfo.getPaymentStatus() == 1) {
                MTGPurchase verifiedPurchase = getVerifiedPurchase(purchases, purchaseInfo);
                addVerifiedPurchases(result, verifiedPurchase);
            } else {
                BillingLog.w(TAG, "ProductId =" + purchaseInfo.getProductId() + " onVerified PaymentStatus =" + purchaseInfo.getPaymentStatus());
            }
        }
        return result;
    }

    private static void addVerifiedPurchases(List<MTGPurchase> verifiedPurchases, MTGPurchase verifiedPurchase) {
        if (verifiedPurchase != null)
            verifiedPurchases.add(verifiedPurchase);
    }

    /**
     * Returns the first local purchase with the same product id after reBuild has merged the
     * server data into it; reBuild changes that local object and, for payment type 1, returns a
     * new SubsPurchase instead. Null when no product id matches; TextUtils.equals treats two nulls
     * as equal.
     */
    private static MTGPurchase getVerifiedPurchase(List<MTGPurchase> purchases, PurchaseInfo purchaseInfo) {
        for (MTGPurchase purchase : purchases) {
            if (TextUtils.equals(purchaseInfo.getProductId(), purchase.getProductId())) {
                BillingLog.d(TAG, "onVerified productID =" + purchaseInfo.getProductId());
                return purchase.reBuild(purchaseInfo);
            }
        }
        return null;
    }

    /**
     * A hit is looked up by order id and purchase token; the stored copy is returned but takes its
     * auto-renewing flag from the incoming store purchase rather than the stored value.
     */
    private static List<MTGPurchase> verifyFromCache(List<MTGPurchase> purchases) {
        BillingLog.i(TAG, "verifyFromCache");
        List<MTGPurchase> verifiedPurchases = new ArrayList<>();
        MTGPurchase temp;
        Iterator<MTGPurchase> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            MTGPurchase purchase = iterator.next();
            temp = UserOrderManager.getProtectProvider().queryPurchase(purchase.getOrderId(), purchase.getPurchaseToken());
            if (temp != null) {
                temp.setAutoRenewing(purchase.isAutoRenewing());
                verifiedPurchases.add(temp);
                // Removal goes through the iterator because the list is being walked; removing
                // from the list directly here would throw ConcurrentModificationException.
                iterator.remove();
                BillingLog.d(TAG, " get A verified cache productID =" + temp.getProductId());
            }
        }
        // Runs even with no hits, and then every stored order ends up in the list passed to
        // removeAllExceptRestore.
        filterOrderCache(verifiedPurchases);
        return verifiedPurchases;
    }

    /**
     * First hands the cache hits to releaseRestorePurchase, then collects the stored orders that
     * were not hits. removeAll relies on MTGPurchase.equals, which compares order ids only, so a
     * stored order is left out of the list given to removeAllExceptRestore exactly when some hit
     * shares its order id.
     */
    private static void filterOrderCache(List<MTGPurchase> verifiedPurchases) {
        BillingLog.i(TAG, "filterOrderCache");
        UserOrderManager.getProtectProvider().releaseRestorePurchase(verifiedPurchases);

        // remove Orders but RestorePurchase
        List<MTGPurchase> purchases = UserOrderManager.getProtectProvider().getOrders();
        if (purchases != null) {
            purchases.removeAll(verifiedPurchases);
            if (purchases.size() > 0) {
                UserOrderManager.getProtectProvider().removeAllExceptRestore(purchases);
            }
        }
    }


    /**
     * Adapts the HTTP callback to OnResponseVerified; the purchase info list may be null and is
     * passed on as is, and both error strings may be null.
     */
    private static void verifyFromServer(String requestPurchaseInfo, final OnResponseVerified listener) {
        HttpsUtil.verifyGooglePurchase(requestPurchaseInfo, new BillingGenericsCallback<ResponseSubInfo>() {
            @Override
            public void onSuccess(ResponseSubInfo subInfo) {
                BillingLog.i(TAG, "verifyGooglePurchase success");
                List<PurchaseInfo> purchaseInfoList = subInfo.getPurchaseInfoList();
                if (purchaseInfoList != null) {
                    BillingLog.d(TAG, "requestPurchaseInfo List=" + purchaseInfoList.toString());
                }
                listener.onVerified(purchaseInfoList);
            }

            @Override
            public void onError(@Nullable String errCode, @Nullable String errMsg) {
                BillingLog.e(TAG, "verifyFromServer errorCode = " + errCode);
                BillingLog.e(TAG, "verifyFromServer errorMsg = " + errMsg);
                listener.onVerifyFailed(errCode, errMsg);
            }
        });
    }

    /**
     * The price goes out as micros with its currency code, so a price of 4.99 is sent as 4990000.
     */
    public static void submitPurchaseToServer(final MTGPurchase purchase, Product product, final OnVerifyPurchaseListener listener) {
        String requestPurchaseInfo = HttpsUtil.getRequestPurchaseInfo(purchase);
        HttpsUtil.submitGooglePurchase(requestPurchaseInfo, product.getPrice_amount_micros(), product.getPrice_currency_code(), new BillingGenericsCallback<ResponseSubInfo>() {
            @Override
            public void onSuccess(ResponseSubInfo subInfo) {
                List<MTGPurchase> purchases = new ArrayList<>();
                BillingLog.i(TAG, "submitGooglePurchase success");
                // Only the first info in the reply is considered; it must have payment status 1
                // and the same product id as the submitted purchase.
                if (subInfo != null && subInfo.getPurchaseInfoList() != null && subInfo.getPurchaseInfoList().size() > 0) {
                    PurchaseInfo purchaseInfo = subInfo.getPurchaseInfoList().get(0);
                    if (purchaseInfo != null && purchaseInfo.getPaymentStatus() == 1 && TextUtils.equals(purchase.getProductId(), purchaseInfo.getProductId())) {
                        MTGPurchase mtgPurchase = purchase.reBuild(purchaseInfo);
                        purchases.add(mtgPurchase);
                        BillingLog.i(TAG, "submitGooglePurchase productID =" + mtgPurchase.getProductId());
                        updateUserOrder(mtgPurchase);
                    }
                }
                // Called on every successful response; an unconfirmed purchase gives an empty
                // list, not a failure.
                listener.onVerifySuccess(purchases);
            }

            @Override
            public void onError(@Nullable String errCode, @Nullable String errMsg) {
                listener.onVerifyFailed(errCode, errMsg);
                BillingLog.e(TAG, "submitGooglePurchase errorCode = " + errCode);
                BillingLog.e(TAG, "submitGooglePurchase errorMsg = " + errMsg);
            }
        });
    }

    /**
     * The data-changed event fires only when addPurchase returns true.
     */
    private static void updateUserOrder(MTGPurchase mtgPurchase) {
        // Update User Orders info
        boolean result = UserOrderManager.getProtectProvider().addPurchase(mtgPurchase);
        if (result)
            UserOrderManager.getProtectProvider().dataChangedEvent();
    }

    /**
     * purchases must not be null, since its size is read; unlike verifyPurchase there is no cache
     * step, and the listener may be null.
     */
    public static void verifyRestorePurchase(final List<MTGPurchase> purchases, final OnVerifyPurchaseListener listener) {
        BillingLog.i(TAG, "verifyRestorePurchase");

        String requestPurchaseInfo = HttpsUtil.getRequestPurchaseInfo(purchases);
        BillingLog.d(TAG, "Size = " + purchases.size());

        BillingLog.d(TAG, "time start=" + System.currentTimeMillis() / 1000);
        verifyFromServer(requestPurchaseInfo, new OnResponseVerified() {
            @Override
            public void onVerified(@Nullable List<PurchaseInfo> purchaseInfoList) {
                BillingLog.d(TAG, "time end=" + System.currentTimeMillis() / 1000);

                // get verified Restored Purchase
                List<MTGPurchase> verifiedPurchase = new ArrayList<>();
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    List<MTGPurchase> verifiedPurchases = getVerifiedPurchases(purchaseInfoList, purchases);
                    verifiedPurchase.addAll(verifiedPurchases);
                }

                // update data to cache
                UserOrderManager.getProtectProvider().updatePurchase(new ArrayList<>(verifiedPurchase), true);

                if (listener != null)
                    listener.onVerifySuccess(verifiedPurchase);
            }

            @Override
            public void onVerifyFailed(String errorCode, String errorMessage) {
                BillingLog.w(TAG, "time end=" + System.currentTimeMillis() / 1000);
                if (listener != null) {
                    listener.onVerifyFailed(errorCode, errorMessage);
                }
            }
        });
    }


}
