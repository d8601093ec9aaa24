/*
 * Checks each item of the main screen's options menu by clicking it through the activity's shadow
 * on a home screen from HomeAndListsTest.home and reading the Intent started next. The picker test
 * builds ExFilePickerActivity from the request Intent, taps through it with tap, and passes its
 * result back through receiveResult, as the system would. tap is also used by HomeAndListsTest.
 */
package com.dalvonex.docreadermain.app;

import static com.dalvonex.docreadermain.app.Device.app;
import static com.dalvonex.docreadermain.app.Device.await;
import static com.dalvonex.docreadermain.app.Device.nextStarted;
import static com.dalvonex.docreadermain.app.Device.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.billing.BillingHelp;
import com.billing.FeatureExplainerBillingActivityNative;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.CategoryItem;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import ru.bartwell.exfilepicker.ui.ExFilePickerActivity;

/** The main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void device() {
        Device.setUp(true);
    }

    @Test
    public void menuItemsOpenWhatTheyName() throws Exception {
        // Adds an activity with a SENDTO mailto filter to the shadow package manager, so the
        // contact Intent has a handler.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // Zero documents, so the scan total is 0.
        MainActivity main = HomeAndListsTest.home(0);

        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.action_contact_us);
        Intent contact = nextStarted(main);
        assertEquals("mailto:", contact.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        shadowOf(main).clickMenuItem(R.id.action_share_us);
        // Sharing starts a chooser, which holds the actual share Intent in EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app().getPackageName()));
        shadowOf(main).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(app().getString(R.string.privacy_policy), nextStarted(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.get_premium);
        assertEquals(FeatureExplainerBillingActivityNative.class.getName(), nextStarted(main).getComponent().getClassName());
        // Opening the premium screen buys nothing: isPremium stays false.
        assertFalse(BillingHelp.getInstance().isPremium());
    }

    @Test
    public void howToOpensTheBundledGuideInThePdfViewer() throws Exception {
        MainActivity main = HomeAndListsTest.home(0);
        shadowOf(main).clickMenuItem(R.id.action_how_to);
        Intent viewer = nextStarted(main);
        assertEquals(MainActivityPdfviewer_.class.getName(), viewer.getComponent().getClassName());
        File guide = new File(viewer.getData().getPath());
        // The guide is copied from the "howto.pdf" asset into the app's own Documents folder under
        // "howto" and must match the asset byte for byte.
        assertEquals(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "howto/howto.pdf"), guide);
        try (InputStream asset = app().getAssets().open("howto.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(guide.toPath()));
        }
    }

    @Test
    public void chooseFromStoragePicksAFileAndOpensIt() throws Exception {
        File picked = put("Download/picked.pdf", 1, false);
        MainActivity main = HomeAndListsTest.home(1);
        shadowOf(main).clickMenuItem(R.id.action_choose_from_dir);
        Intent request = nextStarted(main);
        Activity picker = Robolectric.buildActivity(ExFilePickerActivity.class, request).setup().get();
        tap(picker, "Download/");
        tap(picker, "picked.pdf");
        // Tapping a file sets RESULT_OK on the picker before the result is delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Uri.fromFile(picked), nextStarted(main).getData());
    }

    /** Taps the picker's row that shows the given text. */
    static void tap(Activity picker, String row) {
        // Reaches the picker's list by position, the second child of the content root's first
        // child, so it depends on the picker's layout; items are compared as strings, folders with
        // a trailing slash such as "Download/".
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(list.getAdapter().getItem(i))) {
                // No view is passed; position and id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(row + " is not listed");
    }

    @Test
    public void refreshRescansTheStorage() throws Exception {
        put("Download/first.pdf", 1, true);
        MainActivity main = HomeAndListsTest.home(1);
        put("Download/second.pdf", 1, true);
        shadowOf(main).clickMenuItem(R.id.action_refresh_files);
        GridView grid = main.findViewById(R.id.categoryGridView);
        // Tile 1 is PDF, whose count goes from 1 to 2 once second.pdf is found.
        await("the rescan", () -> ((CategoryItem) grid.getAdapter().getItem(1)).count == 2);
    }
}
