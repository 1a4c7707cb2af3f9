/*
 * Holds the restored purchases with the time they were last verified, and tells whether that
 * verification is more than a day old.
 */
package com.nordadex.purchases.purchase.data;

import java.io.Serializable;
import java.util.List;

public class RestorePurchase implements Serializable {
    private static final long serialVersionUID = -5101082533436765732L;
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, one day.
     */
    private static final Long EXPIRED_PERIOD = 24 * 3600 * 1000L;//millisecond
    private List<MTGPurchase> mRestorePurchases;
    private long lastVerifyTimeStamp;


    public List<MTGPurchase> getRestorePurchases() {
        return mRestorePurchases;
    }

    public void setRestorePurchases(List<MTGPurchase> purchases) {
        this.mRestorePurchases = purchases;
    }

    public long getLastVerifyTimeStamp() {
        return lastVerifyTimeStamp;
    }

    public void setLastVerifyTimeStamp(long lastVerifyTimeStamp) {
        this.lastVerifyTimeStamp = lastVerifyTimeStamp;
    }

    /**
     * Strictly greater: verified at T, the record is still fresh at T + 86,400,000 and expired one
     * millisecond later; a timestamp never set stays 0 and counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - EXPIRED_PERIOD > getLastVerifyTimeStamp();
    }


}
