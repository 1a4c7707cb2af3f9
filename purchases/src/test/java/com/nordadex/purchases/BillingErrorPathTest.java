/*
 * Drives the billing core under Robolectric into its failure paths against a local StubServer and
 * the in-process StoreStub: registration against a host with no listener, a secret the server
 * refuses, purchase error codes, consuming a purchase that is not owned, and stale cached orders.
 * Each test starts a fresh server, which also clears the core's singletons, and collects the
 * core's info log lines, because several outcomes show only in what gets logged. StoreStub
 * approvals decide whether a purchase is paid.
 */
package com.nordadex.purchases;

import static com.nordadex.purchases.TestSupport.buy;
import static com.nordadex.purchases.TestSupport.init;
import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nordadex.purchases.common.http.HttpHelper;
import com.nordadex.purchases.common.http.request.OkHttpRequest;
import com.nordadex.purchases.net.MTGBillingOkRequestWrapper;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.net.data.PurchaseInfo;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.purchase.data.BillingDAO;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.UserOrderInfo;
import com.nordadex.purchases.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingErrorPathTest {

    private StubServer server;
    private Activity activity;
    private final List<String> lines = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only i is overridden, so only info messages land in lines; the retry and error
        // assertions below rely on those messages being logged at info level.
        Billing.setLogInterpolator(new DefaultLogInterpolator() {
            @Override
            public void i(String tag, String msg) {
                lines.add(msg);
            }
        });
    }

    @After
    public void tearDown() {
        // Puts the default logger back so later tests do not write into this test's list.
        Billing.setLogInterpolator(new DefaultLogInterpolator());
        server.stop();
    }

    @Test
    public void registrationRetriesWithDoublingDelayUntilTheServerAnswers() throws Exception {
        // deadHost gives a port nothing listens on, so each registration attempt fails and is
        // scheduled again.
        HttpRequestConfig.getInstance().setServerHost(deadHost());
        Billing.init(RuntimeEnvironment.getApplication(), new TestSupport.Loader("retry-user"));
        // Waiting for the 2000 ms line and then finding the 1000 ms one shows that the delay
        // doubles from one attempt to the next.
        waitFor(() -> lines.contains("[UserOrderManager][tryAgainDelayTime = 2000]"));
        assertTrue(lines.contains("[UserOrderManager][tryAgainDelayTime = 1000]"));
        assertFalse(UserOrderManager.isRegisterUserToServer());

        // No new init follows, so this passes only if a later retry reads the host again and
        // reaches the live server.
        HttpRequestConfig.getInstance().setServerHost(server.getUrl());
        waitFor(UserOrderManager::isRegisterUserToServer);
        assertTrue(server.isRegistered("retry-user"));
    }

    @Test
    public void refusedSecretStopsRetryingAndPurchaseAnswers103() throws Exception {
        HttpRequestConfig.getInstance().setServerHost(deadHost());
        Billing.init(RuntimeEnvironment.getApplication(), new TestSupport.Loader("bad-user"));
        waitFor(() -> lines.contains("[UserOrderManager][tryAgainDelayTime = 1000]"));
        // the retry goes out with a secret that does not match its parameters
        HttpHelper.getInstance().setOkRequestWrapper(request -> {
            OkHttpRequest wrapped = new MTGBillingOkRequestWrapper().wrap(request);
            wrapped.getParams().put("secret", "0123");
            return wrapped;
        });
        HttpRequestConfig.getInstance().setServerHost(server.getUrl());
        waitFor(() -> lines.contains("[UserOrderManager][getUserInfo onError=400 errorMsg=secret mismatch]"));
        TestSupport.idle();

        // No 2000 ms retry after the 400 shows that a refused secret ends the retry loop, unlike
        // an unreachable host.
        assertFalse(lines.contains("[UserOrderManager][tryAgainDelayTime = 2000]"));
        assertFalse(server.isRegistered("bad-user"));
        TestSupport.PurchaseResult result = new TestSupport.PurchaseResult();
        // The product is null, yet the answer is 103 rather than the 5 a registered user gets for
        // a null product, so the unregistered check comes first.
        Market.getInstance().initiatePurchaseFlow(activity, null, result);
        assertEquals(Integer.valueOf(103), result.code.get());
    }

    @Test
    public void purchaseErrorCodes() throws Exception {
        init("codes-user");
        // no product
        TestSupport.PurchaseResult noProduct = new TestSupport.PurchaseResult();
        // getProduct gives null for an unknown sku, so this flow gets a null product and answers
        // 5.
        Market.getInstance().initiatePurchaseFlow(activity, Market.getInstance().getProduct("no.such.sku"), noProduct);
        assertEquals(Integer.valueOf(5), noProduct.code.get());
        // the store is unpaid unless approved
        assertEquals(Integer.valueOf(1), buy(activity, "com.nordadex.demo.monthly", false).code.get());
        // a product the server does not sell is paid but not verified
        Market.getInstance().queryProductAsync("inapp", java.util.Collections.singletonList("com.nordadex.demo.unlisted"), null);
        // The unlisted sku is in the store but was not preloaded, so it is queried first; with a
        // null listener, only getProduct shows when the answer has arrived.
        waitFor(() -> Market.getInstance().getProduct("com.nordadex.demo.unlisted") != null);
        // 101: the store took payment, but the server would not verify a product it does not sell.
        assertEquals(Integer.valueOf(101), buy(activity, "com.nordadex.demo.unlisted", true).code.get());
        // bought, then bought again: owned goods, verified from history
        MTGPurchase monthly = buy(activity, "com.nordadex.demo.monthly", true).purchase.get();
        // Approval does not matter here: the store reports the monthly as already owned before any
        // payment, and the flow answers -7 with the existing order.
        TestSupport.PurchaseResult owned = buy(activity, "com.nordadex.demo.monthly", false);
        assertEquals(Integer.valueOf(-7), owned.code.get());
        assertEquals(monthly.getProductId(), owned.purchase.get().getProductId());
        // the server does not answer
        server.stop();
        // 100: paid in the store, but the verify request found no server.
        assertEquals(Integer.valueOf(100), buy(activity, "com.nordadex.demo.weekly", true).code.get());
        // A new server on a fresh port, which the core is not pointed at; it gives tearDown a
        // running server to stop.
        server = StubServer.start(0);
    }

    @Test
    public void consumeOfAPurchaseNotOwned() {
        init("consume-user");
        MTGPurchase stranger = new MTGPurchase.Builder().setOrderId("GPA.none").setProductId("com.nordadex.demo.coins")
                .setPurchaseToken("no-such-token").build();
        // 8 is the store's ITEM_NOT_OWNED code for a token it never issued, passed straight
        // through by the consume flow.
        assertEquals(8, TestSupport.consume(stranger));
    }

    @Test
    public void restoreWithNoHistoryGivesEmptyList() {
        init("restore-user");
        assertTrue(TestSupport.restore().isEmpty());
    }

    @Test
    public void expiredSubscriptionIsDroppedFromTheCachedOrders() throws Exception {
        init("cache-user");
        MTGPurchase coins = buy(activity, "com.nordadex.demo.coins", true).purchase.get();
        // Waits until the billing thread has written the coins to the cache file, so the edit
        // below starts from that content.
        UserOrderInfo info = TestSupport.cachedOrders(read -> read.getmMTGPurchases().contains(coins));
        // paymentType 1 marks a subscription, and an expiry 1 ms after the epoch puts this one
        // long past its end.
        PurchaseInfo expired = new PurchaseInfo();
        expired.setPaymentType(1);
        expired.setPaymentStatus(1);
        expired.setOrderId("SRV.old");
        expired.setExpireTimeMs(1);
        MTGPurchase old = new MTGPurchase.Builder().setProductId("com.nordadex.demo.weekly").setPurchaseToken("old").build().reBuild(expired);
        info.getmMTGPurchases().add(old);
        BillingDAO.writeOrderToCache(info);

        // The singletons are cleared so that the next init reads the cache afresh, while the store
        // keeps what was bought.
        TestSupport.restartApp();
        List<List<MTGPurchase>> notices = new ArrayList<>();
        // The observer is added before init, so the first notice, which carries the cached orders,
        // is not missed.
        UserOrderManager.getProvider().addObserver(notices::add);
        init("cache-user");
        waitFor(() -> !notices.isEmpty());

        assertTrue(notices.get(0).contains(coins));
        assertFalse(notices.get(0).contains(old));
    }

    @Test
    public void restoredOrdersAreVerifiedAgainAfterADay() throws Exception {
        init("day-user");
        TestSupport.consume(buy(activity, "com.nordadex.demo.coins", true).purchase.get());
        TestSupport.restore();
        UserOrderInfo info = TestSupport.cachedOrders(read -> read.getmRestorePurchase() != null);
        // 25 hours back is more than a day, so the next init must verify the restored orders
        // again.
        info.getmRestorePurchase().setLastVerifyTimeStamp(System.currentTimeMillis() - 25 * 3600 * 1000L);
        BillingDAO.writeOrderToCache(info);

        TestSupport.restartApp();
        init("day-user");
        // The cache is read until the restore record no longer counts as expired, which happens
        // once the new init has verified it again.
        UserOrderInfo verified = TestSupport.cachedOrders(read -> !read.getmRestorePurchase().isExpired());
        // The one bought item gives one restored record, even though it was consumed before the
        // restore.
        assertEquals(1, verified.getmRestorePurchase().getRestorePurchases().size());
    }

    private static String deadHost() throws Exception {
        // Port 0 lets the OS pick a free port; the socket closes on return, so nothing listens
        // there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
