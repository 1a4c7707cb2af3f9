package com.nordadex.purchases.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for callbacks in Robolectric tests by idling the main looper.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /**
     * Idles the main looper until the condition holds, within a bounded number of rounds, giving
     * the network and billing threads a moment between rounds; fails when it never holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }
}
