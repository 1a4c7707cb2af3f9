package com.nordadex.purchases;

import static com.nordadex.purchases.testing.MainLooper.waitFor;

import com.android.billingclient.api.StoreStub;
import com.nordadex.purchases.net.config.BaseDefaultConfigLoader;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.purchase.data.BillingDAO;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.UserOrderInfo;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;
import com.nordadex.purchases.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Starts the server stand-in, points the core at it and initialises it as an app does.
 */
class TestSupport {

    /**
     * Fixed ids for every fetch but the app user id, so each test can choose its user.
     */
    static class Loader extends BaseDefaultConfigLoader {
        final String userId;

        Loader(String userId) {
            this.userId = userId;
        }

        @Override public String fetchAppsflyerId() { return "af-1"; }
        @Override public String fetchFirebaseId() { return "fb-1"; }
        @Override public String fetchAdId() { return "ad-1"; }
        @Override public String fetchAppLanguage() { return "en"; }
        @Override public String fetchApiKey() { return "key-1"; }
        @Override public String fetchAppID() { return "app-1"; }
        @Override public String fetchAppUserId() { return userId; }
    }

    /**
     * A purchase flow's outcome: the code (0 for success, -7 for owned goods) and the purchase.
     */
    static class PurchaseResult implements InitiatePurchaseListener {
        /**
         * Null until the flow gives a final answer; buy() waits for it to be set.
         */
        final AtomicReference<Integer> code = new AtomicReference<>();
        final AtomicReference<MTGPurchase> purchase = new AtomicReference<>();

        /**
         * Leaves code null, so buy() keeps waiting past this step for the final answer.
         */
        @Override public void onVerifying(boolean fromRestore) { }
        @Override public void onPurchaseSuccess(MTGPurchase purchaseInfo) { purchase.set(purchaseInfo); code.set(0); }
        @Override public void onOwnedGoods(MTGPurchase purchaseInfo) { purchase.set(purchaseInfo); code.set(-7); }
        /**
         * On an error only the code is set and purchase stays null.
         */
        @Override public void onPurchaseError(int errorCode) { code.set(errorCode); }
    }

    /**
     * Forgets the state an app restart forgets: the singletons of the core and the store's
     * approvals (what the user owns stays with the store).
     */
    static void restartApp() throws Exception {
        // The field names must match these classes' own static fields, or getDeclaredField throws
        // and the test fails.
        clear(Market.class, "mMarket");
        clear(UserOrderManager.class, "mUserOrderManager");
        clear(PurchasesConfig.class, "mSpConfig");
    }

    static StubServer startServer() throws Exception {
        restartApp();
        StoreStub.reset();
        // Port 0 takes a free port, so each test gets a fresh server with no users or purchases.
        StubServer server = StubServer.start(0);
        // Set before init(), so the core's requests reach this server.
        HttpRequestConfig.getInstance().setServerHost(server.getUrl());
        return server;
    }

    /**
     * Initialises as an app does and lets the start's own work finish too: its owned-purchases
     * query answers every billing observer, so a purchase flow started before that answer would
     * take it for its own update.
     */
    static void init(String userId) {
        Billing.init(RuntimeEnvironment.getApplication(), new Loader(userId));
        // The sku must be in the store's catalogue, or this condition never holds.
        waitFor(() -> UserOrderManager.isRegisterUserToServer() && UserOrderManager.isLogin()
                && Market.getInstance().getProduct("com.nordadex.demo.monthly") != null);
        idle();
    }

    static PurchaseResult buy(android.app.Activity activity, String sku, boolean approved) {
        if (approved) {
            // One approval covers one purchase; without it the store cancels the flow.
            StoreStub.approve(sku);
        }
        Product product = Market.getInstance().getProduct(sku);
        PurchaseResult result = new PurchaseResult();
        Market.getInstance().initiatePurchaseFlow(activity, product, result);
        waitFor(() -> result.code.get() != null);
        // Lets the work the answer started finish before the caller's next step.
        idle();
        return result;
    }

    /** Consumes the purchase and answers the flow's code. */
    static int consume(MTGPurchase purchase) {
        AtomicReference<Integer> code = new AtomicReference<>();
        Market.getInstance().consumePurchaseFlow(purchase, code::set);
        waitFor(() -> code.get() != null);
        return code.get();
    }

    /** Restores the user's purchases and answers the ones the flow gives back. */
    static List<MTGPurchase> restore() {
        AtomicReference<List<MTGPurchase>> restored = new AtomicReference<>();
        Market.getInstance().restorePurchaseFlow(new OnRestorePurchaseListener() {
            @Override public void onSuccess(List<MTGPurchase> purchases) { restored.set(purchases); }
            // An error is not recorded, so restore() keeps waiting.
            @Override public void onError(int code) { }
        });
        waitFor(() -> restored.get() != null);
        return restored.get();
    }

    /**
     * The orders in the cache file, once the billing thread has written them: the cache is read
     * once a round, a read made during a write (null) waits another round, and the read that
     * met the condition is returned.
     */
    static UserOrderInfo cachedOrders(Predicate<UserOrderInfo> written) {
        AtomicReference<UserOrderInfo> read = new AtomicReference<>();
        waitFor(() -> {
            // Read again each round, since the billing thread may still be writing the file.
            read.set(BillingDAO.readUserOrderInfo());
            return read.get() != null && written.test(read.get());
        });
        return read.get();
    }

    /**
     * Lets the work in flight (billing thread, server calls, main thread) finish.
     */
    static void idle() {
        int[] rounds = {0};
        // Has no condition: the predicate turns true on round 51, after 50 rounds. The array lets
        // the lambda change the count.
        waitFor(() -> ++rounds[0] > 50);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null receiver, because the field is static.
        f.set(null, null);
    }
}
