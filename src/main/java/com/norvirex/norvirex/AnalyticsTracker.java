package com.norvirex.norvirex;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.util.Arrays;

/** Analytics events; no analytics service is part of this build, so they go to the log. */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    /**
     * The first call creates the single instance; the context is not used or kept.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    /** An event with its parameters as name, value pairs. */
    public void logEvent(String event, String... params) {
        // The params print as one flat list, e.g. "event share [screen, home]".
        Logger.i("event " + event + " " + Arrays.toString(params));
    }
}
