/*
 * Keeps the registered observers and fans out three kinds of notice to them; subclasses call the
 * protected notify methods. Registration and the snapshot share the instance lock, but observers
 * are called outside that lock, on whichever thread calls notify.
 */
package com.nordadex.purchases.purchase;

import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.BillingUpdatesObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the billing observers of setup and purchase updates. Observers may remove themselves
 * while being told, so each notice goes over a copy of the list.
 */
public abstract class BillingObservable {

    private final List<BillingUpdatesObserver> mObservers = new ArrayList<>();

    public synchronized void addObserver(BillingUpdatesObserver observer) {
        // Null is ignored, and an observer already present by equals is not added twice, so each
        // observer gets a notice once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void deleteObserver(BillingUpdatesObserver observer) {
        mObservers.remove(observer);
    }

    private synchronized List<BillingUpdatesObserver> observers() {
        // Observers added or removed during a notice affect only later notices.
        return new ArrayList<>(mObservers);
    }

    protected void notifyOnBillingClientSetupFinished() {
        for (BillingUpdatesObserver observer : observers()) {
            observer.onBillingClientSetupFinished();
        }
    }

    protected void notifyBillingSetupFinished(int responseCode) {
        for (BillingUpdatesObserver observer : observers()) {
            observer.onBillingSetupFinished(responseCode);
        }
    }

    protected void notifyMTGPurchasesUpdated(int responseCode, List<MTGPurchase> purchases) {
        for (BillingUpdatesObserver observer : observers()) {
            observer.onPurchasesUpdated(responseCode, purchases);
        }
    }
}
