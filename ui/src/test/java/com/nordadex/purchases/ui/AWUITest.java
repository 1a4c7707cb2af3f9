/*
 * Robolectric tests of the subscription UI, run against a stub HTTP server and a stub billing
 * store. They cover page lookup, opening the screen, rendering and pricing, card scrolling, video
 * replay, purchase, restore, and the video cache proxy. setUp resets static singletons, points
 * both request configs at the stub server, and blocks until billing has registered the user and
 * loaded a product. Asynchronous results are awaited with waitFor polling, and screens are opened
 * by capturing the intent that AWUI starts from a plain host activity.
 */
package com.nordadex.purchases.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static com.nordadex.purchases.testing.Streams.readAll;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreStub;
import com.nordadex.purchases.Billing;
import com.nordadex.purchases.Market;
import com.nordadex.purchases.PurchasesConfig;
import com.nordadex.purchases.net.config.BaseDefaultConfigLoader;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.purchase.UserOrderManager;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.server.StubServer;
import com.nordadex.purchases.ui.activity.AWSubscribeActivity;
import com.nordadex.purchases.ui.databinding.ActivitySubscribeBinding;
import com.nordadex.purchases.ui.listener.RequestPageListener;
import com.nordadex.purchases.ui.model.AWPageModel;
import com.nordadex.purchases.ui.model.AWScrollingItemModel;
import com.nordadex.purchases.ui.net.AWHttpRequestConfig;
import com.nordadex.purchases.ui.net.AWUIHttpsUtil;
import com.nordadex.purchases.ui.videoCache.manager.AWVideoManager;
import com.nordadex.purchases.ui.view.widget.AWScrollingViewManager;
import com.nordadex.purchases.ui.view.widget.AWSubscribeBtn;
import com.nordadex.purchases.ui.view.widget.LoopLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AWUITest {

    private StubServer server;
    private Activity host;

    /**
     * Supplies fixed ids, language and key so every request the stub server sees is the same from
     * run to run.
     */
    static class Loader extends BaseDefaultConfigLoader {
        @Override public String fetchAppsflyerId() { return ""; }
        @Override public String fetchFirebaseId() { return ""; }
        @Override public String fetchAdId() { return ""; }
        @Override public String fetchAppLanguage() { return "en"; }
        @Override public String fetchApiKey() { return "key-1"; }
        @Override public String fetchAppID() { return "app-1"; }
        @Override public String fetchAppUserId() { return "ui-user"; }
    }

    @Before
    public void setUp() throws Exception {
        // Static singletons are nulled by reflection so each test builds fresh instances instead
        // of inheriting config, orders or market state. A renamed field makes getDeclaredField
        // throw here.
        for (Object[] singleton : new Object[][]{{Market.class, "mMarket"}, {UserOrderManager.class, "mUserOrderManager"},
                {PurchasesConfig.class, "mSpConfig"}, {AWUIHttpsUtil.class, "instance"}}) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs before Billing.init so initialisation meets the store stub in its starting state.
        StoreStub.reset();
        // Port 0 picks a free port; the resulting url is given to both the billing and the UI
        // request configs.
        server = StubServer.start(0);
        HttpRequestConfig.getInstance().setServerHost(server.getUrl());
        AWHttpRequestConfig.getInstance().setServerHost(server.getUrl());
        Billing.init(RuntimeEnvironment.getApplication(), new Loader());
        // Later tests price offerings and buy products, so setup waits until the user is
        // registered and the weekly product is loaded.
        waitFor(() -> UserOrderManager.isRegisterUserToServer() && Market.getInstance().getProduct("com.nordadex.demo.weekly") != null);
        // A bare activity serves only as the launcher whose started intents are inspected.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * requestPage returns the model at index 0 on success and the error code at index 1 on
     * failure.
     */
    @Test
    public void getPageModelAnswersPageOrErrorCodes() {
        AWUI.init("app-1");
        AWPageModel page = (AWPageModel) requestPage("https://pay.example/p?pageId=1001&from=app")[0];
        assertEquals(1, page.template);
        assertEquals("#1E1B4B", page.style.backgroundColor);
        assertTrue(page.attr.src.startsWith(server.getUrl()));

        // Error codes arrive as strings: a link without pageId and an unknown pageId each give
        // their own code.
        assertEquals("40001", requestPage("https://pay.example/p?from=app")[1]);
        assertEquals("404", requestPage("https://pay.example/p?pageId=9999")[1]);
    }

    @Test
    public void showSubscribePageOpensTemplateOneAfterInit() {
        AWPageModel page = new AWPageModel();
        page.template = 1;
        // getNextStartedActivity consumes the intent, so each null check covers only the call just
        // before it: nothing starts before init, nor for template 2.
        AWUI.getInstance().showSubscribePage(host, page);
        assertNull(shadowOf(host).getNextStartedActivity());

        AWUI.init("app-1");
        page.template = 2;
        AWUI.getInstance().showSubscribePage(host, page);
        assertNull(shadowOf(host).getNextStartedActivity());

        page.template = 1;
        AWUI.getInstance().showSubscribePage(host, page);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Only template 1 after init starts AWSubscribeActivity, with the page passed as the
        // serializable extra "pageModel".
        assertEquals(AWSubscribeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ((AWPageModel) started.getSerializableExtra("pageModel")).template);
    }

    @Test
    public void screenShowsThePageAndPricesTheOfferings() {
        AWUI.init("app-1");
        AWPageModel page = (AWPageModel) requestPage("https://pay.example/p?pageId=1001")[0];
        // a colour other than the layout's, and no background image
        page.style.backgroundColor = "#0B3D2E";
        page.attr.src = null;
        ActivitySubscribeBinding binding = binding(openScreen(page).get());

        // A colour given without opacity comes out fully opaque, so "#0B3D2E" is expected as
        // 0xFF0B3D2E.
        assertEquals(0xFF0B3D2E, ((ColorDrawable) binding.rootLayout.getBackground()).getColor());
        assertNull(binding.bgIv.getDrawable());
        android.view.View card = binding.scrollingRV.getChildAt(0);
        // The card's image spans the card width less its left and right padding.
        assertEquals(card.getWidth() - card.getPaddingLeft() - card.getPaddingRight(), card.findViewById(R.id.bgIv).getWidth());

        assertEquals("Nordadex Pro", binding.mainTitleTv.getText().toString());
        assertEquals("Unlock every feature", binding.subTitleTv.getText().toString());
        assertEquals("Start free trial", binding.submitBtn.getText().toString());
        assertEquals("Restore", ((TextView) binding.termLayout.findViewById(R.id.restoreTV)).getText().toString());
        // The page's three offerings give three cards and three buttons, and a hidden loading bar
        // shows pricing has finished.
        assertEquals(3, binding.scrollingRV.getAdapter().getItemCount());
        AWSubscribeBtn[] buttons = buttons(binding);
        assertEquals(3, buttons.length);
        assertEquals(android.view.View.GONE, binding.loadingPB.getVisibility());
        // Prices and the duration suffix come from the products the store stub reports.
        assertEquals("$2.99", ((TextView) buttons[0].findViewById(R.id.priceTV)).getText().toString());
        assertEquals("$29.99", ((TextView) buttons[2].findViewById(R.id.priceTV)).getText().toString());
        assertEquals(" / Year", ((TextView) buttons[2].findViewById(R.id.durationTV)).getText().toString());

        // The first button starts selected, and clicking another moves the single selection to it.
        assertTrue(buttons[0].findViewById(R.id.itemLL).isSelected());
        buttons[1].performClick();
        assertFalse(buttons[0].findViewById(R.id.itemLL).isSelected());
        assertTrue(buttons[1].findViewById(R.id.itemLL).isSelected());
    }

    @Test
    public void scrollingCardsLeaveNoCardOffScreenAndDetachTheSnapHelper() {
        RecyclerView cards = binding(openScreen().get()).scrollingRV;
        // the first two cards leave the screen in one step
        cards.scrollBy(2 * cards.getChildAt(0).getWidth() + 10, 0);
        assertTrue(cards.getChildCount() > 0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            android.view.View card = cards.getChildAt(i);
            assertTrue(card.getRight() > 0 && card.getLeft() < cards.getWidth());
        }

        // Attaching and then detaching with null must also clear the fling listener the helper
        // installed.
        LoopLayoutManager.LoopPagerSnapHelper snapHelper = new LoopLayoutManager.LoopPagerSnapHelper((LoopLayoutManager) cards.getLayoutManager());
        snapHelper.attachToRecyclerView(cards);
        snapHelper.attachToRecyclerView(null);
        assertNull(cards.getOnFlingListener());
    }

    /**
     * A bare RecyclerView sized 100 by 200 holds one card whose video is served by the stub
     * server; idling the main looper lets it lay out.
     */
    @Test
    public void notifyVisibleItemReplaysTheOneVisibleCard() {
        RecyclerView cards = new RecyclerView(host);
        host.setContentView(cards, new ViewGroup.LayoutParams(100, 200));
        AWScrollingViewManager manager = new AWScrollingViewManager(host, cards);
        AWScrollingItemModel item = new AWScrollingItemModel();
        item.name = "";
        item.videoUrl = server.getUrl() + "/media/clip.mp4";
        manager.setData(new ArrayList<>(Collections.singletonList(item)), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The VideoView is the first child of the card's videoLayout container.
        VideoView video = (VideoView) ((ViewGroup) cards.getChildAt(0).findViewById(R.id.videoLayout)).getChildAt(0);
        video.pause();
        // After a pause, notifyVisibleItem must put the single visible card's video back into the
        // START state.
        manager.notifyVisibleItem();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void submitBuysTheSelectedProduct() {
        ActivityController<AWSubscribeActivity> screen = openScreen();
        ActivitySubscribeBinding binding = binding(screen.get());
        buttons(binding)[1].performClick();

        // Before the store stub approves the product, submit shows the toast "1" and the screen
        // stays open.
        binding.submitBtn.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());

        // Once approved, the same click finishes the screen and the provider records the purchase
        // of the selected second product.
        StoreStub.approve("com.nordadex.demo.monthly");
        binding.submitBtn.performClick();
        waitFor(() -> screen.get().isFinishing());
        assertTrue(UserOrderManager.getProvider().isExistPurchase("com.nordadex.demo.monthly"));
    }

    @Test
    public void restoreAndClose() {
        ActivityController<AWSubscribeActivity> screen = openScreen();
        TextView restore = binding(screen.get()).termLayout.findViewById(R.id.restoreTV);
        // With nothing bought, restore shows the toast "-20002" and leaves the screen open.
        restore.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("-20002", ShadowToast.getTextOfLatestToast());

        binding(screen.get()).closeIB.performClick();
        assertTrue(screen.get().isFinishing());

        // with a subscription bought before, restore closes the screen
        StoreStub.approve("com.nordadex.demo.yearly");
        // Holds 0 on success or the error code; waiting for any non-null value lets the test go on
        // whichever callback fires.
        AtomicReference<Integer> bought = new AtomicReference<>();
        Market.getInstance().initiatePurchaseFlow(host, Market.getInstance().getProduct("com.nordadex.demo.yearly"), new InitiatePurchaseListener() {
            @Override public void onVerifying(boolean fromRestore) { }
            @Override public void onPurchaseSuccess(MTGPurchase purchase) { bought.set(0); }
            @Override public void onOwnedGoods(MTGPurchase purchase) { }
            @Override public void onPurchaseError(int code) { bought.set(code); }
        });
        waitFor(() -> bought.get() != null);
        // A new screen is opened after the purchase so its restore click, waited on below, must
        // finish it.
        ActivityController<AWSubscribeActivity> again = openScreen();
        ((TextView) binding(again.get()).termLayout.findViewById(R.id.restoreTV)).performClick();
        waitFor(() -> again.get().isFinishing());
    }

    @Test
    public void videoProxyStreamsThenAnswersTheCachedFile() throws Exception {
        String origin = server.getUrl() + "/media/clip.mp4";
        // The origin bytes are read directly to compare with both the proxied stream and the
        // cached file.
        byte[] expected = readAll(new URL(origin).openStream());
        String proxyUrl = AWVideoManager.getInstance(RuntimeEnvironment.getApplication()).getProxy().getProxyUrl(origin);
        // Nothing is cached yet, so the url returned is the loopback proxy.
        assertTrue(proxyUrl.contains("127.0.0.1"));

        assertArrayEquals(expected, readAll(new URL(proxyUrl).openStream()));

        // After the proxied read, the cache file exists and getProxyUrl returns a file uri instead
        // of the proxy.
        String cached = AWVideoManager.getInstance(RuntimeEnvironment.getApplication()).getProxy().getProxyUrl(origin);
        assertFalse(cached.contains("127.0.0.1"));
        assertArrayEquals(expected, Files.readAllBytes(new File(Uri.parse(cached).getPath()).toPath()));
    }

    /**
     * Opens the screen for page 1001 after init, the setup most tests share.
     */
    private ActivityController<AWSubscribeActivity> openScreen() {
        AWUI.init("app-1");
        return openScreen((AWPageModel) requestPage("https://pay.example/p?pageId=1001")[0]);
    }

    private ActivityController<AWSubscribeActivity> openScreen(AWPageModel page) {
        AWUI.getInstance().showSubscribePage(host, page);
        // Builds the subscribe activity from the intent captured on the host and runs it through
        // setup.
        ActivityController<AWSubscribeActivity> screen = Robolectric.buildActivity(AWSubscribeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Waits until the loading bar leaves VISIBLE, by which point the screen has finished
        // loading.
        waitFor(() -> binding(screen.get()).loadingPB.getVisibility() != android.view.View.VISIBLE);
        return screen;
    }

    /**
     * The page model, or null and the error code.
     */
    private Object[] requestPage(String link) {
        // The listener may fire on another thread; the AtomicReference publishes the result that
        // waitFor polls for.
        AtomicReference<Object[]> result = new AtomicReference<>();
        AWUI.getInstance().getPageModel(link, new RequestPageListener() {
            @Override public void onSuccess(AWPageModel model) { result.set(new Object[]{model, null}); }
            @Override public void onError(String code, String message) { result.set(new Object[]{null, code}); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static ActivitySubscribeBinding binding(Activity activity) {
        // Data binding stores the binding object as a tag on the root view, read back here under
        // the data binding id.
        return (ActivitySubscribeBinding) activity.findViewById(R.id.rootLayout).getTag(androidx.databinding.library.R.id.dataBinding);
    }

    private static AWSubscribeBtn[] buttons(ActivitySubscribeBinding binding) {
        // The buttons are the children of subscribeLL's first child; any other child type fails
        // the cast.
        android.view.ViewGroup row = (android.view.ViewGroup) binding.subscribeLL.getChildAt(0);
        AWSubscribeBtn[] buttons = new AWSubscribeBtn[row.getChildCount()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (AWSubscribeBtn) row.getChildAt(i);
        }
        return buttons;
    }
}
