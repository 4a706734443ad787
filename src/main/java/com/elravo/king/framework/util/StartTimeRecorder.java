package com.elravo.king.framework.util;

import com.elravo.ifa.app.standard.UserSession;

import java.util.Date;

/**
 * Records app session start time.
 */
public class StartTimeRecorder {

    /**
     * Records the current time as the session start time.
     */
    public static void recordStartTime() {
        UserSession.startTime = new Date().getTime();
    }
}
