/*
 * Test helper for waiting on asynchronous SDK work under Robolectric. Replies post to the main
 * looper, which does not run by itself in a test, so until keeps idling it while it polls the
 * condition.
 */
package com.nortavo.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds: replies arrive there from the request threads. */
public final class Await {
    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier condition) {
        // Fails after 15 seconds; the 5 ms sleep gives request threads time to post their replies.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
