package com.quaneria.base.util;

/**
 * Thread helper methods.
 */
public class ThreadUtil {

    /**
     * Sleeps for the given time; an interrupt ends the sleep early and leaves the thread's
     * interrupt flag set.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the flag the catch cleared, so callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
