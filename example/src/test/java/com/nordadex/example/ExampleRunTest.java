/*
 * Drives MainActivity end to end against StubServer, with the launch intent carrying the stub's
 * url. The test waits for the subscribe activity to be started, checks the product line in the
 * output, then starts AWSubscribeActivity from that intent. It waits for the images to load, draws
 * the window to a bitmap and saves it. The qualifiers fix the window at 360 by 740 dp at xhdpi,
 * and native graphics mode makes drawing produce real pixels.
 */
package com.nordadex.example;

import static org.junit.Assert.assertEquals;
import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordadex.purchases.server.StubServer;
import com.nordadex.purchases.ui.activity.AWSubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the example on the server stand-in, prints what it got and writes a PNG of the subscribe
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ExampleRunTest {

    @Test
    public void runExample() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra(MainActivity.EXTRA_SERVER_URL, server.getUrl());
            // setup drives create, start and resume, so onCreate runs the whole flow here.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
            waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
            // The content frame's first child is the TextView that MainActivity set as its content
            // view.
            String output = ((TextView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
            System.out.print(output);
            assertTrue(output.contains("product: com.nordadex.demo.weekly $2.99"));

            AWSubscribeActivity screen = Robolectric.buildActivity(AWSubscribeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
            ImageView banner = screen.findViewById(com.nordadex.purchases.ui.R.id.topBannerIV);
            ViewGroup cards = screen.findViewById(com.nordadex.purchases.ui.R.id.scrollingRV);
            // Loading counts as done when the spinner is gone, the banner holds a bitmap, there is
            // at least one card, and every visible card background holds a bitmap; hidden cards
            // are not waited for.
            waitFor(() -> {
                boolean loaded = screen.findViewById(com.nordadex.purchases.ui.R.id.loadingPB).getVisibility() == View.GONE
                        && banner.getDrawable() instanceof BitmapDrawable && cards.getChildCount() > 0;
                for (int i = 0; i < cards.getChildCount(); i++) {
                    ImageView card = cards.getChildAt(i).findViewById(com.nordadex.purchases.ui.R.id.bgIv);
                    loaded &= card.getVisibility() != View.VISIBLE || card.getDrawable() instanceof BitmapDrawable;
                }
                return loaded;
            });

            View root = screen.getWindow().getDecorView();
            // At xhdpi, 2 px per dp, the 360 by 740 dp window gives a bitmap of about 720 by 1480
            // px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/subscribe-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("subscribe screen: " + png);
            // Samples the top centre, 10 px down, against one opaque ARGB colour.
            assertEquals(0xFF6C63FF, bitmap.getPixel(root.getWidth() / 2, 10));
        } finally {
            server.stop();
        }
    }
}
