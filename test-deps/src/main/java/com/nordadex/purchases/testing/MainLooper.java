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
     * the network and billing threads a moment between rounds. The condition is tested once a
     * round, so the round that meets it is the last; fails when it never holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        // At most 3000 rounds: 30 s of looper time in 10 ms steps, plus about 6 s of real sleep.
        for (int i = 0; i < 3000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the wait as a test failure.
                throw new AssertionError(e);
            }
            met = condition.getAsBoolean();
        }
        if (!met) {
            throw new AssertionError("condition not met");
        }
    }
}
