/*
 * The root object that BillingDAO serializes: the cached purchase list plus the restore-purchase
 * record, both kept by reference as passed in.
 */
package com.nordadex.purchases.purchase.data;

import java.io.Serializable;
import java.util.List;

public class UserOrderInfo implements Serializable {
    /**
     * Changing it stops files already written by BillingDAO from reading back as this type.
     */
    private static final long serialVersionUID = 2693586879170749528L;

    private RestorePurchase mRestorePurchase;
    private List<MTGPurchase> mMTGPurchases;

    public UserOrderInfo(List<MTGPurchase> mTGPurchases, RestorePurchase restorePurchase) {
        this.mRestorePurchase = restorePurchase;
        this.mMTGPurchases = mTGPurchases;
    }
    public RestorePurchase getmRestorePurchase() {
        return mRestorePurchase;
    }

    public void setmRestorePurchase(RestorePurchase mRestorePurchase) {
        this.mRestorePurchase = mRestorePurchase;
    }

    public List<MTGPurchase> getmMTGPurchases() {
        return mMTGPurchases;
    }

    public void setmMTGPurchases(List<MTGPurchase> mMTGPurchases) {
        this.mMTGPurchases = mMTGPurchases;
    }
}
