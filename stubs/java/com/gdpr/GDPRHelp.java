/**
 * Stand-in for the maker's consent library: there is no consent form; init does nothing.
 */
package com.gdpr;

import android.content.Context;

public class GDPRHelp {

    private static GDPRHelp instance;

    public static GDPRHelp getInstance() {
        if (instance == null) {
            instance = new GDPRHelp();
        }
        return instance;
    }

    public void init(Context context, boolean debug) {
    }
}
