/*
 * A screen of five buttons, each of which opens MainActivity, most of them with a specific action.
 * Every click first goes through AdHelpMain.showInterstitial, and the intent is started inside
 * that callback, so navigation happens only when the helper invokes it. onCreate applies the theme
 * from DocReaderApplication.isDark before inflating the layout, wires the buttons, and then calls
 * checkIntent, which forwards any non-MAIN launch intent to MainActivity. Back presses go through
 * the helper's exit dialog.
 */
package com.dalvonex.docreadermain.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.AdHelpMain;
import com.dalvonex.docreadermain.R;

import java.util.concurrent.Callable;

public class ControlsActivity extends AppCompatActivity {

    public static String TAG = "ControlsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // This is set first, so the helper already holds this activity for the banner and
        // interstitial calls that follow.
        AdHelpMain.getInstance().setCurrentActivity(this);

        // The theme must be applied before setContentView so the inflated views use it. isDark is
        // the static flag that DocReaderApplication loads from preferences.
        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_controls);
        // This call has to come after setContentView, because rootAdView is looked up from the
        // inflated layout.
        AdHelpMain.getInstance().renderPreloadedBanner(0, this,findViewById(R.id.rootAdView));

        findViewById(R.id.control_show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built and started inside the callback, so navigation waits for the
                // helper to call it. The last string matches the id name of the button that was
                // clicked.
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Intent myIntent = new Intent(ControlsActivity.this, MainActivity.class);
                        myIntent.setAction(Consts.ACTION_SHOW_FORMAT_FILES);
                        startActivity(myIntent);
                        return null;
                    }
                }, true, "control_show_all");
            }
        });
        findViewById(R.id.control_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // No action is set here, so MainActivity receives an intent whose action
                        // is null.
                        Intent myIntent = new Intent(ControlsActivity.this, MainActivity.class);
                        startActivity(myIntent);
                        return null;
                    }
                }, true, "control_home");
            }
        });
        findViewById(R.id.control_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Intent myIntent = new Intent(ControlsActivity.this, MainActivity.class);
                        myIntent.setAction(Consts.ACTION_SHOW_TOOLS);
                        startActivity(myIntent);
                        return null;
                    }
                }, true, "control_tools");
            }
        });

        findViewById(R.id.control_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Intent myIntent = new Intent(ControlsActivity.this, MainActivity.class);
                        myIntent.setAction(Consts.ACTION_SHOW_SETTINGS);
                        startActivity(myIntent);
                        return null;
                    }
                }, true, "control_settings");
            }
        });
        findViewById(R.id.control_recents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Intent myIntent = new Intent(ControlsActivity.this, MainActivity.class);
                        myIntent.setAction(Consts.ACTION_SHOW_RECENTS);
                        startActivity(myIntent);
                        return null;
                    }
                }, true, "control_recents");
            }
        });
        // Runs last, after the layout and listeners are in place.
        checkIntent();

    }



    /**
     * If this activity was launched with an action other than ACTION_MAIN, a new intent to
     * MainActivity copies the launch intent's extras, action and data. For example, a VIEW intent
     * carrying a content URI is passed on with the same action and URI. This activity is not
     * finished, so it stays beneath MainActivity.
     */
    private void checkIntent() {
        Log.d(TAG, "checkIntent");
        if(getIntent() != null && getIntent().getAction() != null && !getIntent().getAction().equalsIgnoreCase(Intent.ACTION_MAIN)) {
            Log.d(TAG, "intent not null");
            Log.d(TAG, "action = "+getIntent().getAction());
            Intent intent = new Intent(this, MainActivity.class);
            if(getIntent().getExtras() != null) {
                Log.d(TAG, "intent extras not null");
                intent.putExtras(getIntent());
            }
            intent.setAction(getIntent().getAction());
            if(getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
        } else {
            Log.i(TAG, "intent is null");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. The activity finishes only if the exit dialog
        // runs its callback.
        AdHelpMain.getInstance().showExitDialog(ControlsActivity.this, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finish();
                return null;
            }
        });    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one right after onCreate.
        // The callback is empty, so nothing follows the interstitial.
        AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return null;
        }}, true, "ControlsActivity.onResume");
    }
}
