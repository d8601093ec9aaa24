/**
 * Stand-in for the maker's analytics library: events, errors and exceptions go to the log only.
 */
package com.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsHelp {

    public static final String EVENT_LOW_MEMORY = "low_memory";
    public static final String EVENT_PRO_BUTTON_PRESSED = "pro_button_pressed";
    private static String TAG = "AnalyticsHelp";

    private static AnalyticsHelp instance;

    public static AnalyticsHelp getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelp();
        }
        return instance;
    }

    public void init(Context context, Class<?> launchActivity, boolean debug) {
    }

    public void logEvent(String event, Map<String, String> properties) {
        Log.i(TAG, "event " + event + " " + properties);
    }

    public void logError(String where, String message) {
        Log.e(TAG, where + ": " + message);
    }

    public void logException(String where, Exception e) {
        Log.e(TAG, where, e);
    }
}
