package com.elravo.ifa.app.standard.ui.gesture;

import com.elravo.ifa.app.standard.UserSession;

import java.util.Date;

/**
 * Manages gesture lock state with reference counting.
 */
public class GestureLockManager {

    /**
     * Reference count; release never leaves it below 0.
     */
    private static int referenceCount = 0;
    private static boolean locked = false;

    /**
     * Acquire a lock reference.
     */
    public static void acquire() {
        referenceCount++;
    }

    /**
     * Release a lock reference. Once no references remain the state
     * becomes locked.
     */
    public static void release() {
        referenceCount--;
        // Two acquires then one release give 1 and unlocked; a second release gives 0 and locked.
        if (referenceCount <= 0) {
            referenceCount = 0;
            locked = true;
        } else {
            locked = false;
        }
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * Checks whether at least 10 minutes have passed since the gesture was set.
     */
    public static boolean isTimedOut() {
        // 600000 ms is ten minutes.
        return new Date().getTime() - UserSession.gestureSetTime >= 600000L;
    }

    /**
     * Called after successful gesture verification to clear the lock state.
     */
    public static void unlock() {
        locked = false;
    }
}
