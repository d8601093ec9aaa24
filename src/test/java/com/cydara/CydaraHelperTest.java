package com.cydara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.control.R;
import com.utils.AppInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Promoted apps. */
@RunWith(RobolectricTestRunner.class)
public class CydaraHelperTest {

    @Test
    public void eachTypeShowsItsAppsAndATapOpensTheStorePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout place = new LinearLayout(host);
        place.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(place);
        String[] types = {CydaraHelper.TYPE_DOCUMENT, CydaraHelper.TYPE_EMAIL, CydaraHelper.TYPE_MESSAGING};
        int[] counts = {2, 4, 6};
        for (String type : types) {
            CydaraHelper.getInstance().renderCydaRaView(host, place, type);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, place.getChildCount());
        for (int i = 0; i < types.length; i++) {
            GridView grid = place.getChildAt(i).findViewById(R.id.appsGridView);
            assertEquals(counts[i], grid.getAdapter().getCount());
            assertEquals(counts[i], grid.getChildCount());
            AppInstance app = (AppInstance) grid.getAdapter().getItem(1);
            View cell = grid.getChildAt(1);
            assertEquals(app.label, ((TextView) cell.findViewById(R.id.promoted_app_label)).getText().toString());
            cell.performClick();
            Intent store = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName), store.getData());
        }
    }
}
