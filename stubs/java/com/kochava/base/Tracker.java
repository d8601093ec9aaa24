/**
 * Stand-in for the Kochava attribution tracker: nothing is tracked or sent.
 */
package com.kochava.base;

import android.content.Context;

public class Tracker {

    public static void configure(Configuration configuration) {
    }

    public static class Configuration {

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }
    }
}
