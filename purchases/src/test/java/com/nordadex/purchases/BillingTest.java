/*
 * Runs the billing core's ordinary paths under Robolectric against a local StubServer and the
 * in-process StoreStub: init and registration, product queries, an approved purchase, consume and
 * rebuy, restore, the order cache across a restart, and request signing. Each test gets a fresh
 * server, cleared singletons and an activity to start purchase flows from. Waits go through
 * TestSupport, so the billing thread, server calls and main-thread answers have settled before
 * anything is asserted.
 */
package com.nordadex.purchases;

import static com.nordadex.purchases.TestSupport.buy;
import static com.nordadex.purchases.TestSupport.init;
import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nordadex.purchases.common.http.request.OkHttpRequest;
import com.nordadex.purchases.common.http.request.PostFormRequest;
import com.nordadex.purchases.net.MTGBillingOkRequestWrapper;
import com.nordadex.purchases.net.NetConstants;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.data.SubsProduct;
import com.nordadex.purchases.product.listener.OnQueryProductListener;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.SubsPurchase;
import com.nordadex.purchases.server.StubServer;
import com.nordadex.purchases.utils.MD5Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initRegistersConnectsPreloadsProductsAndLogs() {
        List<String> lines = new ArrayList<>();
        // Every log level goes into lines, so the success message is found at whatever level it is
        // written.
        Billing.setLogInterpolator(new ILogInterpolator() {
            @Override public void i(String tag, String msg) { lines.add(msg); }
            @Override public void d(String tag, String msg) { lines.add(msg); }
            @Override public void w(String tag, String msg) { lines.add(msg); }
            @Override public void e(String tag, String msg) { lines.add(msg); }
        });
        init("user-1");
        // Set back right after init, so later tests do not log into this local list.
        Billing.setLogInterpolator(new DefaultLogInterpolator());

        assertTrue(server.isRegistered("user-1"));
        assertTrue(UserOrderManager.isLogin());
        // The price comes from the product preload that init starts; this test makes no query of
        // its own.
        assertEquals("$0.99", Market.getInstance().getProduct("com.nordadex.demo.coins").getPrice());
        assertTrue(lines.contains("[UserOrderManager][getUserInfo onSuccess]"));
    }

    @Test
    public void initWithChannelInstallsTheHttpClient() {
        // This is the init that takes a channel; reaching registration on the server shows that
        // requests go out once the channel is set.
        Billing.init(RuntimeEnvironment.getApplication(), new TestSupport.Loader("user-2"), "HUA_WEI");
        waitFor(() -> UserOrderManager.isRegisterUserToServer());
        assertTrue(server.isRegistered("user-2"));
        assertEquals("HUA_WEI", Billing.getChannel());
    }

    @Test
    public void queryProductsAndGetProduct() {
        init("user-3");
        AtomicReference<List<Product>> products = new AtomicReference<>();
        // One sku the store knows and one it does not: the listener gets only the known one.
        Market.getInstance().queryProductAsync("subs", Arrays.asList("com.nordadex.demo.yearly", "no.such.sku"), new OnQueryProductListener() {
            @Override public void onSuccess(List<Product> list) { products.set(list); }
            @Override public void onError(int errorCode) { }
        });
        waitFor(() -> products.get() != null);
        assertEquals(1, products.get().size());
        SubsProduct yearly = (SubsProduct) Market.getInstance().getProduct("com.nordadex.demo.yearly");
        // 29990000 micros is 29.99 in the product's currency, at one million micros to the unit.
        assertEquals(29990000L, yearly.getPrice_amount_micros());
        // P1Y is the ISO 8601 period for one year.
        assertEquals("P1Y", yearly.getSubscriptionPeriod());
        assertNull(Market.getInstance().getProduct("no.such.sku"));
    }

    @Test
    public void approvedPurchaseGivesVerifiedSubscriptionAndOrder() {
        init("user-4");
        List<List<MTGPurchase>> notices = new ArrayList<>();
        // Added after init, so the notices it gets come from the purchase and the work that
        // follows it.
        UserOrderManager.getProvider().addObserver(notices::add);

        TestSupport.PurchaseResult result = buy(activity, "com.nordadex.demo.monthly", true);

        assertEquals(Integer.valueOf(0), result.code.get());
        SubsPurchase purchase = (SubsPurchase) result.purchase.get();
        // paymentType 1 marks a subscription; an in-app item has 0, as the restore test shows.
        assertEquals(1, purchase.getPaymentType());
        // A subscription bought just now must not be expired yet.
        assertTrue(purchase.getExpireTimeMs() > System.currentTimeMillis());
        assertTrue(UserOrderManager.getProvider().isExistPurchase("com.nordadex.demo.monthly"));
        assertEquals(purchase, UserOrderManager.getProvider().getRecentSubsPurchase());
        // Only the last notice is checked, since one purchase may give more than one.
        assertTrue(notices.get(notices.size() - 1).contains(purchase));
    }

    @Test
    public void consumeDropsTheOrder() {
        init("user-5");
        MTGPurchase coins = buy(activity, "com.nordadex.demo.coins", true).purchase.get();
        assertTrue(UserOrderManager.getProvider().isExistPurchase("com.nordadex.demo.coins"));

        // 0 is success; afterwards the provider no longer holds the coins.
        assertEquals(0, TestSupport.consume(coins));
        assertFalse(UserOrderManager.getProvider().isExistPurchase("com.nordadex.demo.coins"));
        // consumed, so it can be bought again; buying it once more gives the owned order, and
        // consuming that leaves no copy behind
        assertEquals(Integer.valueOf(0), buy(activity, "com.nordadex.demo.coins", true).code.get());
        // The coins just bought are still unconsumed, so the store reports them owned and the flow
        // answers -7 with that order.
        TestSupport.PurchaseResult again = buy(activity, "com.nordadex.demo.coins", true);
        assertEquals(Integer.valueOf(-7), again.code.get());
        // Being told about owned goods must not add a second copy of the order.
        assertEquals(1, UserOrderManager.getProvider().getOrders().size());
        assertEquals(0, TestSupport.consume(again.purchase.get()));
        assertTrue(UserOrderManager.getProvider().getOrders().isEmpty());
    }

    @Test
    public void restoreVerifiesHistoryWithTheServer() {
        init("user-6");
        buy(activity, "com.nordadex.demo.weekly", true);
        buy(activity, "com.nordadex.demo.coins", true);

        List<MTGPurchase> restored = TestSupport.restore();

        assertEquals(2, restored.size());
        // subscriptions first, then in-app items
        assertEquals("com.nordadex.demo.weekly", restored.get(0).getProductId());
        assertTrue(restored.get(0) instanceof SubsPurchase);
        assertEquals(0, restored.get(1).getPaymentType());
        // the restored orders are the bought ones, each held once
        TestSupport.idle();
        // Sets ignore order and duplicates, so the size check that follows catches a duplicate the
        // sets would hide.
        assertEquals(new HashSet<>(restored), new HashSet<>(UserOrderManager.getProvider().getOrders()));
        assertEquals(2, UserOrderManager.getProvider().getOrders().size());
    }

    @Test
    public void ordersAreCachedAndReadBackAtNextInit() throws Exception {
        init("user-7");
        MTGPurchase yearly = buy(activity, "com.nordadex.demo.yearly", true).purchase.get();
        // Waits until the yearly is in the cache file, or the restarted core could read an older
        // cache.
        TestSupport.cachedOrders(info -> info.getmMTGPurchases().contains(yearly));

        // Clears the core's singletons as a restart would, while the store and the cache file keep
        // their contents.
        TestSupport.restartApp();
        List<List<MTGPurchase>> notices = new ArrayList<>();
        UserOrderManager.getProvider().addObserver(notices::add);
        init("user-7");
        waitFor(() -> !notices.isEmpty());

        // the first notice carries the orders read from the cache
        assertTrue(notices.get(0).contains(yearly));
        assertTrue(UserOrderManager.getProvider().getOrders().contains(yearly));
    }

    @Test
    public void requestsCarrySignedConfigParamsAndHeaders() throws Exception {
        init("user-8");
        // An empty host makes the wrapper fall back to NetConstants.HTTP_URL_PRO, as the URL check
        // below shows.
        HttpRequestConfig.getInstance().setServerHost("");
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        OkHttpRequest request = new MTGBillingOkRequestWrapper().wrap(new PostFormRequest("/path", null, params, null, null, 3));

        assertEquals(NetConstants.HTTP_URL_PRO + "/path", request.getUrl());
        // apiKey, appId and appUserId come from TestSupport.Loader, which answers key-1, app-1 and
        // the user passed to init.
        assertEquals("key-1", request.getHeaders().get("apiKey"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.getHeaders().get("applicationId"));
        assertEquals("app-1", request.getParams().get("appId"));
        assertEquals("user-8", request.getParams().get("appUserId"));
        assertEquals("1", request.getParams().get("type"));
        // The TreeMap sorts the params by key, the order the signature is checked over; the secret
        // is taken out because it is not part of the text it signs.
        Map<String, String> signed = new TreeMap<>(request.getParams());
        String secret = signed.remove("secret");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            // Each value is URL-encoded in UTF-8, and pairs are joined by & with none in front,
            // for example appId=app-1&appUserId=user-8&...&type=1.
            form.append(form.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // The secret must be the MD5 of that joined text.
        assertEquals(MD5Tool.getMD5(form.toString()), secret);
    }
}
