package com.android.billingclient.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 * The store's state for this process: the catalogue from billing-catalogue.json, what the user
 * owns and has bought. Nothing is paid for unless a test calls approve().
 */
public final class StoreStub {

    private static List<SkuDetails> catalogue;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static final Set<String> approved = new HashSet<>();

    private StoreStub() {
    }

    /**
     * Test-only: the next purchase of the sku is paid instead of cancelled.
     */
    public static synchronized void approve(String sku) {
        approved.add(sku);
    }

    /**
     * Forgets what the user owns, has bought and what was approved.
     */
    public static synchronized void reset() {
        owned.clear();
        history.clear();
        approved.clear();
    }

    static synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            InputStreamReader reader = new InputStreamReader(
                    StoreStub.class.getResourceAsStream("/billing-catalogue.json"), StandardCharsets.UTF_8);
            catalogue = new Gson().fromJson(reader, new TypeToken<List<SkuDetails>>() {
            }.getType());
        }
        return catalogue;
    }

    static synchronized List<SkuDetails> query(String type, List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (details.getType().equals(type) && skus.contains(details.getSku())) {
                result.add(details);
            }
        }
        return result;
    }

    static synchronized Purchase findOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized Purchase findOwnedByToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Buys the sku when a test approved it; null when the user cancels. The order id is "GPA."
     * and the purchase token, so the backend stand-in answers the same id for the token. The
     * history keeps the most recent purchase of each sku.
     */
    static synchronized Purchase buy(SkuDetails details) {
        if (!approved.remove(details.getSku())) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase("GPA." + token, details.getSku(), details.getType(), System.currentTimeMillis(), token);
        owned.add(purchase);
        history.removeIf(earlier -> earlier.getSku().equals(details.getSku()));
        history.add(purchase);
        return purchase;
    }

    static synchronized boolean consume(String token) {
        return owned.remove(findOwnedByToken(token));
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(type)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized List<PurchaseHistoryRecord> history(String type) {
        List<PurchaseHistoryRecord> result = new ArrayList<>();
        for (Purchase purchase : history) {
            if (purchase.type.equals(type)) {
                result.add(new PurchaseHistoryRecord(purchase));
            }
        }
        return result;
    }
}
