/*
 * Holds a strategy fixed at construction and forwards each contextUpdate call, with its listener,
 * to that strategy's update method.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

/**
 * @Description: Strategy pattern for purchase updates
 */
public class Context {
    private final UpdatePurchaseStrategy strategy;

    public Context(UpdatePurchaseStrategy strategy) {
        this.strategy = strategy;
    }

    public void contextUpdate(UpdatePurchaseListener listener) {
        strategy.update(listener);
    }
}
