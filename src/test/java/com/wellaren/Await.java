/*
 * Test helper that drains the Robolectric main looper in small steps until a condition holds or
 * ten seconds pass.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds: background tasks post their results there.
 */
public final class Await {
    private Await() {
    }

    /**
     * Runs the main looper at least once, then until the condition holds.
     */
    public static void until(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        do {
            // Checked before each step, so the first pass always runs the looper, even when the
            // condition already holds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the paused looper's clock by 50 ms and runs what came due; the yield then
            // gives background threads a turn before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        } while (!condition.getAsBoolean());
    }
}
