/**
 * Stand-in for the maker's ad library: no ad network is contacted and no ad is shown.
 * Interstitial requests run their callback at once, banner and native slots stay empty, and the
 * exit dialog asks before it leaves.
 */
package com.ads.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AdHelpMain {

    public static String TAG = "AdHelpMain";

    /**
     * Ad network names, in the order they would be tried.
     */
    public static List<String> ordering = new ArrayList<>();
    public static boolean DEBUG = false;

    private static AdHelpMain instance;

    /**
     * Never true here, since no interstitial is ever shown.
     */
    public boolean isInterOnScreen = false;

    public static AdHelpMain getInstance() {
        if (instance == null) {
            instance = new AdHelpMain();
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public void init(Context context, boolean debug) {
        Log.d(TAG, "init, ordering = " + ordering);
    }

    public void setBrandingInfo(String appName, Drawable icon, int color) {
    }

    public void setCurrentActivity(Activity activity) {
    }

    public void preloadBanner(int slot, Activity activity) {
    }

    public void preloadNative(int slot, Activity activity) {
    }

    public void loadInter(int slot, String placement) {
    }

    /**
     * No interstitial is available, so the callback runs right away.
     */
    public void showInterstitial(Callable<?> callable, boolean option, String placement) {
        Log.d(TAG, "showInterstitial " + placement);
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing was preloaded, so the container is left as it is.
     */
    public void renderPreloadedBanner(int slot, Activity activity, View container) {
    }

    public void renderPreloadedNative(int slot, Activity activity, View container) {
    }

    /**
     * Asks before leaving. Yes runs the callable, or finishes the activity when it is null.
     */
    public void showExitDialog(final Activity activity, final Callable<?> callable) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callable == null) {
                            activity.finish();
                            return;
                        }
                        try {
                            callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
