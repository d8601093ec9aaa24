/*
 * Drives MsgHandler.showMessage against a real SelectFileActivity, whose layout holds the banner,
 * title and action button. It checks the colour, text and button state that each message type
 * sets, and times the auto-hide with the main looper's virtual clock. The second test shows that
 * an activity without the banner views is left unchanged and nothing throws.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ads.control.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.SelectFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The message banner. */
@RunWith(RobolectricTestRunner.class)
public class MsgHandlerTest {

    @Test
    public void errorWithActionStaysAndSuccessHidesItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class).putExtra(Consts.KEY_FORMAT, ".txt");
        // SelectFileActivity is used because its content view contains the views with ids msg,
        // msg_title and msg_action.
        Activity screen = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        View banner = screen.findViewById(R.id.msg);
        Button action = screen.findViewById(R.id.msg_action);
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        final int[] taps = {0};

        // The last argument, false, keeps the error banner up; five seconds of looper time later
        // it is still visible.
        MsgHandler.showMessage("Storage access required", MsgHandler.TYPE_ERROR, screen, "Allow", () -> taps[0]++, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(screen.getColor(R.color.red), ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals("Storage access required", ((TextView) screen.findViewById(R.id.msg_title)).getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Allow", action.getText().toString());
        action.performClick();
        assertEquals(1, taps[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The same banner is reused; a null label and action hide the button.
        MsgHandler.showMessage("Storage access granted", MsgHandler.TYPE_SUCCESS, screen, null, null, true);
        assertEquals(screen.getColor(R.color.green), ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(View.GONE, action.getVisibility());
        // 2900 ms and then 200 ms more bracket the hide delay, so the success banner goes away
        // between 2.9 and 3.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aScreenWithoutTheBannerIsLeftAlone() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity has no msg view, so this call must return without throwing and without
        // adding one.
        MsgHandler.showMessage("Storage access granted", MsgHandler.TYPE_SUCCESS, plain, null, null, true);
        assertTrue(plain.findViewById(R.id.msg) == null);
    }
}
