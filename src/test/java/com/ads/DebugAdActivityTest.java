package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.control.AdHelpMain;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ControlsAndSettingsTest;
import com.dalvonex.docreadermain.app.Device;
import com.dalvonex.docreadermain.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad debug screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugAdActivityTest {

    @After
    public void noDebug() {
        AdHelpMain.DEBUG = false;
    }

    @Test
    public void homeDebugEntryListsTheAdUnitsOfEachNetwork() {
        AdHelpMain.DEBUG = true;
        Device.setUp(true);
        MainActivity main = ControlsAndSettingsTest.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.is_debug).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        DebugAdActivity debug = Robolectric.buildActivity(DebugAdActivity.class, next).setup().get();

        LinearLayout networks = debug.findViewById(R.id.ordering_container);
        assertEquals(AdHelpMain.ordering.size(), networks.getChildCount());
        for (int i = 0; i < networks.getChildCount(); i++) {
            String text = ((TextView) networks.getChildAt(i)).getText().toString();
            assertTrue(text.contains("network = " + AdHelpMain.ordering.get(i)));
            if (AdHelpMain.ordering.get(i).equals("ADMANAGER")) {
                assertTrue(text.contains("inter = " + debug.getString(R.string.admanager_inter)));
            } else if (AdHelpMain.ordering.get(i).equals("ADMOB")) {
                assertTrue(text.contains("APP ID = " + debug.getString(R.string.admob_app_id)));
            }
        }

        debug.findViewById(R.id.show_inter).performClick();
        debug.findViewById(R.id.show_banner).performClick();
        debug.findViewById(R.id.show_native).performClick();
        debug.findViewById(R.id.hide_banner).performClick();
        assertEquals(0, ((LinearLayout) debug.findViewById(R.id.banner_container)).getChildCount());
        debug.findViewById(R.id.show_exit_dialog).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(debug.isFinishing());
    }
}
