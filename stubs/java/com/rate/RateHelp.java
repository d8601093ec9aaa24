/**
 * Stand-in for the maker's rating library: opens the app's store page.
 */
package com.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RateHelp {

    public static void Show(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.w("RateHelp", "no store app: " + e.getMessage());
        }
    }
}
