/*
 * Builds a debug screen that lists each network in AdHelpMain.ordering with its ad unit string
 * resources. It then wires buttons that ask the AdHelpMain singleton to show an interstitial,
 * render a banner or native ad, clear the banner container, or show an exit dialog. The network
 * list is read once in onCreate, so it must be set before this activity starts, and later changes
 * show only after the activity is recreated.
 */
package com.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.AdHelpMain;
import com.ads.control.R;

import java.util.concurrent.Callable;

public class DebugAdActivity extends AppCompatActivity {

    public static String TAG = "DebugAdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_ads);

        // Each entry gets one TextView, appended to ordering_container in list order; a name
        // matching no case below still gets a view showing only its "network = ..." header line.
        for (String network : AdHelpMain.ordering) {
            Log.d(TAG, "network = " + network);
            // textContent starts empty on each pass, so each view holds only its own network's
            // lines; for example "ADMOB" yields the header plus five lines: app ID, inter, banner,
            // native and native banner.
            String textContent = "";
            TextView view = new TextView(this);
            textContent = textContent + "\n\nnetwork = " + network;
            // Matching is exact and case-sensitive, because a switch on a String compares with
            // equals.
            switch (network) {
                case "ADMANAGER":
                    textContent = textContent + "\ninter = " + getResources().getString(R.string.admanager_inter);
                    textContent = textContent + "\nnative banner = " + getResources().getString(R.string.admanager_native_banner);
                    textContent = textContent + "\nbanner = " + getResources().getString(R.string.admanager_banner);
                    textContent = textContent + "\nnative = " + getResources().getString(R.string.admanager_native);
                    break;
                case "MOPUB":
                    textContent = textContent + "\ninter = " + getResources().getString(R.string.mopub_inter);
                    textContent = textContent + "\nbanner = " + getResources().getString(R.string.mopub_banner);
                    textContent = textContent + "\nnative = " + getResources().getString(R.string.mopub_native);
                    break;
                case "FAN":
                    textContent = textContent + "\ninter = " + getResources().getString(R.string.fb_inter);
                    textContent = textContent + "\nbanner = " + getResources().getString(R.string.fb_banner);
                    textContent = textContent + "\nnative = " + getResources().getString(R.string.fb_native);
                    break;
                case "ADMOB":
                    textContent = textContent + "\nAPP ID = " + getResources().getString(R.string.admob_app_id);
                    textContent = textContent + "\ninter = " + getResources().getString(R.string.google_inter);
                    textContent = textContent + "\nbanner = " + getResources().getString(R.string.google_banner);
                    textContent = textContent + "\nnative = " + getResources().getString(R.string.google_native);
                    textContent = textContent + "\nnative banner = " + getResources().getString(R.string.google_native_banner);
                    break;
            }
            view.setText(textContent);

            ((LinearLayout) findViewById(R.id.ordering_container)).addView(view);
        }

        findViewById(R.id.show_inter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback does nothing and returns null, so no follow-up action runs when the
                // interstitial flow calls back.
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        return null;
                    }
                }, false, "debug");
            }
        });
        findViewById(R.id.show_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is rendered into rootAdView, with 0 passed as the first argument.
                AdHelpMain.getInstance().renderPreloadedBanner(0, DebugAdActivity.this, findViewById(R.id.rootAdView));
            }
        });
        findViewById(R.id.hide_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout)findViewById(R.id.banner_container)).removeAllViews();
            }
        });


        findViewById(R.id.show_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern as the banner button, but targets rootNativeAdView.
                AdHelpMain.getInstance().renderPreloadedNative(0, DebugAdActivity.this, findViewById(R.id.rootNativeAdView));
            }
        });

        findViewById(R.id.show_exit_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The callback calls finish(), so this activity closes once AdHelpMain invokes it.
                AdHelpMain.getInstance().showExitDialog(DebugAdActivity.this, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Defers entirely to the default back handling.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Logs before super.onDestroy(), so the message appears ahead of any teardown in the
        // superclass.
        Log.d(TAG, "on destory");
        super.onDestroy();
    }

}
