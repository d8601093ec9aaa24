/*
 * Shows a banner that already exists in the activity layout, setting its message, a colour chosen
 * by type and an optional action button, and can hide it after three seconds. One main-thread
 * Handler holds the hide timers, keyed by the banner view so that a newer message can cancel an
 * older one's timer.
 */
package com.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.control.R;

import java.util.concurrent.Callable;

public class MsgHandler {
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_SUCCESS = "success";
    private static String TAG = "MsgHandler";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Any exception, including a missing banner view or a null type, is caught and only logged, so
     * this never throws to the caller. A type other than the two constants keeps the banner's
     * previous background colour.
     */
    public static void showMessage(final String msg, String type, Activity activity, String option, Callable onClick, boolean autoHidden) {
        try {
            final RelativeLayout msgView = activity.findViewById(R.id.msg);
            TextView msgLb = msgView.findViewById(R.id.msg_title);
            Button msgAction = msgView.findViewById(R.id.msg_action);
            switch (type) {
                case TYPE_ERROR:
                    msgView.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    break;
                case TYPE_SUCCESS:
                    msgView.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    break;
            }
            msgLb.setText(msg);
            // The button appears only when a callback is given, with option as its label;
            // exceptions from the callback are printed, not rethrown.
            if (onClick != null) {
                msgAction.setText(option);
                msgAction.setVisibility(View.VISIBLE);
                msgAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            onClick.call();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                msgAction.setVisibility(View.GONE);
            }
            msgView.setVisibility(View.VISIBLE);
            // A new message cancels the earlier message's hide timer on the same banner.
            handler.removeCallbacksAndMessages(msgView);
            if (autoHidden) {
                // Posting with msgView as the token lets the removeCallbacksAndMessages call above
                // match this runnable. For example, a message shown at uptime 10000 hides at 13000
                // unless another message arrives first.
                handler.postAtTime(new Runnable() {
                    public void run() {
                        if (msgView != null)
                            msgView.setVisibility(View.GONE);
                    }
                }, msgView, SystemClock.uptimeMillis() + 3000);
            }
        } catch (Exception e) {
            Log.e(TAG, "e = " + e.getMessage());
        }


    }
}
