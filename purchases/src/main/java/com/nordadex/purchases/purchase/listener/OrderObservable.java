/*
 * Holds a set of order observers and hands a new order list to each of them, but only after
 * setChanged has been called since the last notice, so one setChanged gives at most one round of
 * notices.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the order observers of the orders, once they have been marked changed.
 */
public class OrderObservable {

    private final List<OrderObserver> mObservers = new ArrayList<>();
    private boolean mChanged;

    public synchronized void addObserver(OrderObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void deleteObserver(OrderObserver observer) {
        mObservers.remove(observer);
    }

    protected synchronized void setChanged() {
        mChanged = true;
    }

    public synchronized boolean hasChanged() {
        return mChanged;
    }

    public void notifyOrdersUpdated(List<MTGPurchase> orders) {
        List<OrderObserver> observers;
        synchronized (this) {
            if (!mChanged) {
                return;
            }
            mChanged = false;
            observers = new ArrayList<>(mObservers);
        }
        // Observers are called on a copy and outside the lock, so one of them may add or remove
        // observers while being told without breaking this loop.
        for (OrderObserver observer : observers) {
            observer.onUpdateOrders(orders);
        }
    }
}
