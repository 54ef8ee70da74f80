/*
 * Polls a condition every 20 ms for up to 10 seconds and drains the main looper before each check,
 * so callbacks posted from other threads run. Fails the test on timeout.
 */
package com.daltalix.tools.wescan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work of other threads (HTTP, executor) while the main looper runs. */
public final class Async {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric does not run posted main-thread work while the test thread waits, so
            // idling here is what lets results arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(20);
        }
    }
}
