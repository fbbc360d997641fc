package com.evdedex.infra.utils;

import java.util.concurrent.TimeUnit;

/**
 * The server's time, from the local clock and the difference that the last clock response gave.
 */
public class TimeUtils {

    public static final TimeUtils instance = new TimeUtils();

    /** How far back the conversation list that the server keeps live reaches. */
    private static final long RECENT_MS = TimeUnit.DAYS.toMillis(30);

    /** Local time minus server time, in milliseconds. */
    private static volatile long clockDiff;

    public static void updateClockDiff(long diff) {
        // With a diff of 2,000, a local time of 10,000 gives a server time of 8,000.
        clockDiff = diff;
    }

    public static boolean isRecent(long serverTime) {
        // A server time 31 days back gives false; 29 days back gives true.
        return instance.getCurrentTime() - serverTime < RECENT_MS;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() - clockDiff;
    }
}
