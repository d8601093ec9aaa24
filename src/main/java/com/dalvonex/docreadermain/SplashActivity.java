/*
 * Shows the splash screen, starts loading ads, then forwards to the control screen or the main
 * screen with the data of the launch intent. The callback passed to setCallback arms two
 * main-thread timers. After 5000 ms it asks for the interstitial with getCallable() as its close
 * action, and 3000 ms later it opens the next screen itself unless the interstitial is showing.
 * Both paths run the same callable, and nextScreenOpened lets only the first one through;
 * onDestroy clears the handler so no timer fires after the splash is gone.
 */
package com.dalvonex.docreadermain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ads.control.AdHelpMain;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.gdpr.GDPRAppCompatActivityWithBilling;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.ControlsActivity;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.MainActivity;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class SplashActivity extends GDPRAppCompatActivityWithBilling {

    String TAG = SplashActivity.class.getSimpleName();
    /**
     * Guards against starting the next screen twice when both the timeout and the interstitial's
     * callback run the callable.
     */
    boolean nextScreenOpened = false;
    // Holds the splash timers, so that leaving the splash cancels them.
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, so the splash layout inflates with it.
        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        AdHelpMain.getInstance().setCurrentActivity(this);

        AdHelpMain.getInstance().preloadBanner(0, this);
        AdHelpMain.getInstance().preloadNative(0, this);

        AdHelpMain.getInstance().loadInter(0, "splash");

        // wait for inter
        super.setCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // move to the next screen after a timeout
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "timeout inter");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Trace: with the callback run at t=0, the interstitial
                                    // request goes out at 5000 ms and this check runs at 8000 ms;
                                    // while the interstitial is on screen, moving on is left to
                                    // its callback.
                                    if (!AdHelpMain.getInstance().isInterOnScreen) {
                                        Log.d(TAG, "timeout splash");
                                        getCallable().call();
                                    } else {
                                        Log.d(TAG, "no need to timeout even after 10 sec since user needs to close the inter");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3000);
                        // getCallable() is handed to AdHelpMain as the action to run after the
                        // interstitial.
                        AdHelpMain.getInstance().showInterstitial(getCallable(), false, "splash");
                    }
                }, 5000);
                return null;
            }
        });

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private Callable<Void> getCallable() {
        return new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!nextScreenOpened) {
                    nextScreenOpened = true;
                    Intent intent = null;

                    Uri intentUri = getIntent().getData();

                    // A boolean resource decides between the control screen and the main screen.
                    if (getResources().getBoolean(R.bool.control_screen_enabled)) {
                        intent = new Intent(SplashActivity.this, ControlsActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }

                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );

                    if (intentUri != null) {
                        Log.d(Consts.TAG_INTENT_FILE_OPEN, "path = " + intentUri.getPath());
                        Log.d(Consts.TAG_INTENT_FILE_OPEN, "action = " + getIntent().getAction());
                        // A launch without an action is passed on as it is.
                        switch (String.valueOf(getIntent().getAction())) {
                            case Intent.ACTION_VIEW:
                                // setFlags replaces the NEW_TASK and CLEAR_TOP flags set above, so
                                // a view intent leaves with only the read grant, plus the file URI
                                // under ACTION_OPEN_FILE.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setData(intentUri);
                                intent.setAction(Consts.ACTION_OPEN_FILE);
                                break;
                            default:
                                // Any other action with data hands over the extras and the action
                                // as received; the URI itself is not copied.
                                intent.putExtras(getIntent());
                                intent.setAction(getIntent().getAction());
                                break;
                        }
                    } else {
                        Log.w(TAG, "No intent data found");
                        // not a file open intent
                        // may be a quick presses intent
                        // or may be a flurry message intent
                        String action = getIntent().getAction();

                        // With no extras there is nothing to copy, so in effect only the action is
                        // carried over.
                        if (getIntent().getExtras() == null) {
                            intent.putExtras(getIntent());
                            intent.setAction(action);
                        } else {
                            // extras not null
                            Log.d(TAG, "extras not null");
                            Bundle bundle = getIntent().getExtras();
                            // A flurryMessage extra becomes an "open-url" action only when its app
                            // data has a url key; otherwise the next screen gets no action and no
                            // extras.
                            if (bundle.containsKey("flurryMessage")) {
                                Log.d(TAG, "this is a flurry message");
                                FlurryMessage message = (FlurryMessage) bundle.get("flurryMessage");
                                HashMap customData = message.appData;

                                if (customData != null) {
                                    if (customData.containsKey("url")) {
                                        intent.setAction("open-url");
                                        intent.putExtra("url", (String) customData.get("url"));
                                    }
                                }
                            } else {
                                Log.d(TAG, "might be a quick action");
                                intent.putExtras(getIntent());
                                intent.setAction(action);
                            }
                        }
                    }

                    // finish removes the splash so Back does not return to it.
                    startActivity(intent);
                    finish();
                }
                return null;
            }
        };
    }

}
