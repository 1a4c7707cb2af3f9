/*
 * Runs the SDK flow once in onCreate. It can point both request configs at another host, then
 * initialises Billing and AWUI and fetches the page model. From that model it gathers the sku ids
 * of the page's offerings, queries them as subscriptions and opens the subscribe page. Every step
 * writes a line to the log and to the single TextView.
 */
package com.nordadex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.nordadex.purchases.Billing;
import com.nordadex.purchases.Market;
import com.nordadex.purchases.net.config.HttpRequestConfig;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.OnQueryProductListener;
import com.nordadex.purchases.ui.AWUI;
import com.nordadex.purchases.ui.constrant.AWUIConstant;
import com.nordadex.purchases.ui.listener.RequestPageListener;
import com.nordadex.purchases.ui.model.AWBaseComponentModel;
import com.nordadex.purchases.ui.model.AWPageModel;
import com.nordadex.purchases.ui.net.AWHttpRequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the purchases SDK, queries the products of the paywall page, fetches the page and
 * opens it; what came back is shown and logged.
 */
public class MainActivity extends Activity {

    /** the server to use instead of the SDK's default host */
    public static final String EXTRA_SERVER_URL = "serverUrl";
    static final String APP_ID = "demo-app";
    static final String PAGE_LINK = "https://pay.nordadex.example/paywall?pageId=1001";
    private static final String TAG = "Example";

    /**
     * The only view on the screen; ExampleRunTest reads its text.
     */
    private TextView mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOutput = new TextView(this);
        setContentView(mOutput);

        String server = getIntent().getStringExtra(EXTRA_SERVER_URL);
        // The hosts change only when the extra is given, and they are set before Billing.init and
        // the first request.
        if (server != null) {
            HttpRequestConfig.getInstance().setServerHost(server);
            AWHttpRequestConfig.getInstance().setServerHost(server);
        }
        Billing.init(getApplicationContext(), new ExampleConfigLoader());
        AWUI.init(APP_ID);
        AWUI.getInstance().getPageModel(PAGE_LINK, new RequestPageListener() {
            @Override
            public void onSuccess(AWPageModel model) {
                // runOnUiThread lets the listener be called from any thread while the TextView is
                // touched only on the UI thread.
                runOnUiThread(() -> onPage(model));
            }

            @Override
            public void onError(String code, String message) {
                runOnUiThread(() -> show("page error " + code + ": " + message));
            }
        });
    }

    private void onPage(AWPageModel page) {
        show("page: template " + page.template + " with " + page.components.size() + " containers");
        List<String> skus = new ArrayList<>();
        // When no offerings container is found, skus stays empty and the query still runs with an
        // empty list.
        AWBaseComponentModel offerings = AWUIConstant.findModel(page.components, AWUIConstant.PAGE1_SKUOFFERINGS);
        if (offerings != null) {
            for (AWBaseComponentModel offering : offerings.components) {
                skus.add(offering.attr.skuId);
            }
        }
        // The skus are queried with the product type subs.
        Market.getInstance().queryProductAsync("subs", skus, new OnQueryProductListener() {
            @Override
            public void onSuccess(List<Product> list) {
                if (list != null) {
                    for (Product product : list) {
                        show("product: " + product.getProductId() + " " + product.getPrice());
                    }
                }
                // The subscribe page opens only after a successful product query; on error only
                // the error line is shown.
                AWUI.getInstance().showSubscribePage(MainActivity.this, page);
            }

            @Override
            public void onError(int errorCode) {
                show("products error " + errorCode);
            }
        });
    }

    private void show(String line) {
        Log.i(TAG, line);
        // Each line goes both to logcat under the Example tag and to the screen.
        mOutput.append(line + "\n");
    }
}
