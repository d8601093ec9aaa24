/*
 * Checks, on a Robolectric device, how the app finds documents, counts them and opens them. Files
 * are placed with Device.put and a home screen is brought up through HomeAndListsTest helpers. The
 * tests then read the category and folder grids, the recents list, the storage card and the
 * toasts, or they capture the next intent started. counts() turns the category grid into one
 * string so that a whole row of numbers is compared at once. The permission, start-intent and
 * late-scan tests drive HomeFragment directly: they call onRefresh, checkIntent and refreshFiles
 * to test state that has to survive repeated or late calls.
 */
package com.dalvonex.docreadermain.app;

import static com.dalvonex.docreadermain.app.Device.app;
import static com.dalvonex.docreadermain.app.Device.await;
import static com.dalvonex.docreadermain.app.Device.nextStarted;
import static com.dalvonex.docreadermain.app.Device.put;
import static com.dalvonex.docreadermain.app.Device.texts;
import static com.dalvonex.docreadermain.app.Device.tileTexts;
import static com.dalvonex.docreadermain.app.HomeAndListsTest.home;
import static com.dalvonex.docreadermain.app.HomeAndListsTest.startMain;
import static com.dalvonex.docreadermain.app.HomeAndListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.CategoryItem;
import com.dalvonex.docreadermain.app.ui.main.FileInstanceRecyclerViewAdapter;
import com.dalvonex.docreadermain.app.ui.main.HomeFragment;
import com.dalvonex.docreadermain.utils.PermissionUtils;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.bartwell.exfilepicker.ui.ExFilePickerActivity;

/** The rules the home, list and open jobs rest on, and the checks the code makes. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    /**
     * Runs before every test so that each one starts from a freshly prepared device.
     */
    @Before
    public void device() {
        Device.setUp(true);
    }

    /**
     * Reads CategoryItem.count from each grid item in adapter order and returns List.toString,
     * such as "[4, 2, 1, 1, 1, 0, 0]". Tests compare that text, and await polls it until a scan
     * has filled the grid.
     */
    static String counts(MainActivity main) {
        GridView grid = main.findViewById(R.id.categoryGridView);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((CategoryItem) grid.getAdapter().getItem(i)).count);
        }
        return out.toString();
    }

    @Test
    public void directoryWalkStoresTheFullPathWhenTheMediaStoreFindsNothing() throws Exception {
        File pdf = put("Download/walked.pdf", 1, false);
        File doc = put("Documents/old/walked.docx", 2, false);
        home(2);
        DocReaderApplication data = DocReaderApplication.getInstance();
        // Both files must be stored under their absolute paths, and the folder map must be keyed
        // by the file's parent directory, with a count of one for the single docx placed there.
        assertEquals(pdf.getAbsolutePath(), data.pdfFiles.get(0).path);
        assertEquals(doc.getAbsolutePath(), data.docxFiles.get(0).path);
        assertEquals(1, data.getFolders(DocReaderApplication.FOLDERS_ALL).get(doc.getParent()).count);
    }

    @Test
    public void typesGoByExtensionAndASecondFileOfTheSameNameIsDropped() throws Exception {
        // Seven files are placed, but "Other/a.PDF" reuses the name of the first file. The grid
        // expects six kept documents spread over the tiles, and the pdf list must still hold the
        // Download copy. That means the first file seen under a name is the one kept.
        File first = put("Download/a.PDF", 1, true);
        put("Download/b.epub", 2, true);
        put("Work/c.dotx", 3, true);
        put("Work/d.csv", 4, true);
        put("Work/e.ppt", 5, true);
        put("Other/a.PDF", 6, true);
        put("Work/f.rtf", 7, true);
        MainActivity main = home(4);
        // The numbers are per category tile in grid order, so reordering the categories changes
        // this string.
        assertEquals("[4, 2, 1, 1, 1, 0, 0]", counts(main));
        assertEquals(first.getAbsolutePath(), DocReaderApplication.getInstance().pdfFiles.get(0).path);
    }

    @Test
    public void topFoldersAreTheMainFoldersLargestFirst() throws Exception {
        // Work holds four files, more than any other folder, yet it is missing from the expected
        // tiles. Only the folders the app treats as main ones are listed. They are sorted by
        // count: Documents with 3, Download with 2, WhatsApp Documents with 1.
        put("Download/1.pdf", 1, true);
        put("Download/2.pdf", 2, true);
        put("WhatsApp/Media/WhatsApp Documents/3.pdf", 3, true);
        put("Documents/4.txt", 4, true);
        put("Documents/5.txt", 5, true);
        put("Documents/6.docx", 6, true);
        put("Work/7.pdf", 7, true);
        put("Work/8.pdf", 8, true);
        put("Work/9.pdf", 9, true);
        put("Work/10.pdf", 10, true);
        MainActivity main = home(10);
        GridView grid = main.findViewById(R.id.foldersGridView);
        assertEquals("[Documents, (3), Download, (2), WhatsApp Documents, (1)]", tileTexts(grid));
    }

    @Test
    public void homeShowsTheThreeLatestRecents() throws Exception {
        Device.addRecents(5);
        MainActivity main = startMain(new Intent(app(), MainActivity.class));
        RecyclerView recents = main.findViewById(R.id.recent_files);
        FileInstanceRecyclerViewAdapter adapter = (FileInstanceRecyclerViewAdapter) recents.getAdapter();
        // Five recents are added but the home list must settle at three. The titles then run
        // newest first, r5 to r3.
        await("the recents", () -> adapter.getItemCount() == 3);
        assertEquals("[r5.pdf, r4.pdf, r3.pdf]", titles(adapter.getValues()));
    }

    @Test
    public void rowsShowSizeInKbOrWholeMbAndTheDate() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // The locale and time zone are pinned so the expected size and date text does not depend
        // on the machine. The finally block puts both back so later tests see the defaults.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Activity screen = Robolectric.buildActivity(ActivityFileList.class).setup().get();
            ArrayList<FileInstanceContent.FileInstance> files = new ArrayList<>(Arrays.asList(
                    new FileInstanceContent.FileInstance("a.pdf", "/a.pdf", 512_345, 1_700_000_000_000L),
                    new FileInstanceContent.FileInstance("b.pdf", "/b.pdf", 700_000, 0),
                    new FileInstanceContent.FileInstance("c.pdf", "/c.pdf", 2_600_000, 0)));
            FileInstanceRecyclerViewAdapter adapter = new FileInstanceRecyclerViewAdapter(files, screen, 1, "default");
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Each row gets its own holder bound at position i, as the RecyclerView would do,
                // and only the size text is collected.
                FileInstanceRecyclerViewAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
                adapter.onBindViewHolder(row, i);
                shown.add(row.mSize.getText().toString());
            }
            // 512,345 bytes must read as 512.35 KB, i.e. thousands of bytes to two places. 700,000
            // and 2,600,000 bytes must read as whole megabytes, 1 MB and 3 MB, so MB values are
            // rounded to a whole number.
            assertEquals("[512.35 KB, 1 MB, 3 MB]", shown.toString());
            // The expected format puts the day first, then month and year, and the AM/PM marker
            // before a 12-hour time.
            assertEquals("14/11/2023 PM 10:13", FileInstanceRecyclerViewAdapter.getDate(1_700_000_000_000L));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void storageCardShowsFreeTotalAndUsedPercentAndOpensThePicker() throws Exception {
        // This is the number of StatFs blocks in one gigabyte (2^30 bytes), so the stats below are
        // 64 GB in total with 16 GB free and 16 GB available.
        int gb = (1 << 30) / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * gb, 16 * gb, 16 * gb);
        MainActivity main = home(0);
        assertEquals("16GB", ((TextView) main.findViewById(R.id.storage_avail)).getText().toString());
        assertEquals("64GB", ((TextView) main.findViewById(R.id.storage_total)).getText().toString());
        // Used space is (64 − 16) / 64 = 75 percent. The progress field is read by reflection
        // because the view offers no getter for it.
        assertEquals(75, (int) ReflectionHelpers.getField(main.findViewById(R.id.line_progress), "progress"));
        main.findViewById(R.id.card_storage_home).performClick();
        assertEquals(ExFilePickerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.choose_file_home).performClick();
        assertEquals(ExFilePickerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void driveCardsSayWhenTheAppIsMissingAndOpenWhatDrivePicks() throws Exception {
        File pdf = put("Download/from-drive.pdf", 1, false);
        MainActivity main = home(1);
        main.findViewById(R.id.card_drive_home).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the Drive package installed, tapping its card must leave the message text
        // somewhere in the window's view tree, not in a started intent. The looper is idled first
        // so that posted UI work has run.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Google drive is not installed!"));
        main.findViewById(R.id.card_dropbox_home).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Dropbox is not installed!"));

        PackageInfo drive = new PackageInfo();
        drive.packageName = "com.google.android.apps.docs";
        // Once the package is known to the package manager, the same card must send a GET_CONTENT
        // request aimed at that package alone.
        shadowOf(app().getPackageManager()).installPackage(drive);
        main.findViewById(R.id.card_drive_home).performClick();
        Intent pick = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(drive.packageName, pick.getPackage());
        // The picker's result is fed back as if Drive had returned the local file. The app must
        // then open the PDF viewer on that same URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Intent viewer = nextStarted(main);
        assertEquals(MainActivityPdfviewer_.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), viewer.getData());
    }

    @Test
    public void withoutAccessHomeAsksAndScansOnceAllowed() throws Exception {
        // Access is refused before the home screen starts, so the first refresh must stop at the
        // access toast and not scan.
        Device.setAccess(false);
        put("Download/later.pdf", 1, true);
        MainActivity main = startMain(new Intent(app(), MainActivity.class));
        HomeFragment homeTab = main.sectionsPagerAdapter.homeFragment;
        homeTab.onRefresh();
        assertEquals("Storage access required!", ShadowToast.getTextOfLatestToast());

        // Cancelling the bottom sheet leaves the in-page message with its Allow action, which
        // allow() then uses.
        PermissionUtils.bottomSheetDialogPermission.findViewById(R.id.cancel).performClick();
        TextView msg = main.findViewById(R.id.msg_title);
        assertEquals("Storage access required to view & list your files. Click allow to give this permission",
                msg.getText().toString());
        Intent settings = allow(main);
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The message is blanked so the next assertion proves that the cancelled result writes the
        // text again, not that old text was left behind.
        msg.setText("");
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to obtain storage permission ", ShadowToast.getTextOfLatestToast());
        assertTrue(msg.getText().toString().startsWith("Storage access required"));

        // The second attempt grants access before the result arrives. The OK result must then
        // start a scan that finds the single pdf.
        settings = allow(main);
        Device.setAccess(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        await("the scan", () -> "[1, 1, 0, 0, 0, 0, 0]".equals(counts(main)));
        assertTrue(msg.getText().toString().startsWith("Storage access granted"));

        // A second file plus onRefresh must rescan and raise both counts to 2. A cached first
        // result would fail here.
        put("Download/after.pdf", 0, true);
        homeTab.onRefresh();
        await("the rescan", () -> "[2, 2, 0, 0, 0, 0, 0]".equals(counts(main)));
    }

    /** Taps Allow on the message, then Proceed on the sheet; returns the settings screen it opens. */
    static Intent allow(MainActivity main) {
        // The looper is idled after Proceed so that the started settings activity is recorded
        // before it is read.
        main.findViewById(R.id.msg_action).performClick();
        PermissionUtils.bottomSheetDialogPermission.findViewById(R.id.proceed).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return nextStarted(main);
    }

    @Test
    public void startIntentsAreHandledOnce() throws Exception {
        File pdf = put("Download/shared.pdf", 1, false);
        // The type extra must be passed on unchanged to the file list. Calling checkIntent again
        // must start nothing, so each start intent is acted on once.
        MainActivity main = startMain(new Intent(app(), MainActivity.class).setAction("show_files").putExtra("type", ".xls"));
        Intent list = nextStarted(main);
        assertEquals(ActivityFileList.class.getName(), list.getComponent().getClassName());
        assertEquals(".xls", list.getStringExtra("type"));
        main.sectionsPagerAdapter.homeFragment.checkIntent();
        assertNull(nextStarted(main));

        main = startMain(new Intent(app(), MainActivity.class).setAction("show_recents"));
        // show_recents must select page 1 of the pager instead of starting another screen.
        assertEquals(1, main.viewPager.getCurrentItem());
        main = startMain(new Intent(app(), MainActivity.class).setAction("open-url").putExtra("url", "https://example.com/x"));
        // open-url must start an activity whose data is exactly the given URL.
        assertEquals("https://example.com/x", nextStarted(main).getDataString());
        main = startMain(new Intent(app(), MainActivity.class).setAction("open_file").setData(Uri.fromFile(pdf)));
        Intent viewer = nextStarted(main);
        assertEquals(MainActivityPdfviewer_.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getName(), viewer.getData().getLastPathSegment());
        // the view is made again (rotation, paging away and back): the file is not opened twice
        main.sectionsPagerAdapter.homeFragment.checkIntent();
        assertNull(nextStarted(main));
    }

    @Test
    public void aScanThatEndsAfterTheUserLeftStillReportsBack() throws Exception {
        put("Download/a.pdf", 1, true);
        // The screen is paused, stopped and destroyed before the scan is asked for. The test shows
        // that refreshFiles still calls its callback when no live screen is left.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        HomeFragment home = screen.get().sectionsPagerAdapter.homeFragment;
        screen.pause().stop().destroy();
        // A one-element array serves as a holder the lambda can set. await polls it until the
        // background scan calls back.
        boolean[] reported = {false};
        home.refreshFiles(() -> reported[0] = true, false);
        await("the scan's result", () -> reported[0]);
    }

    @Test
    public void openingAMissingFileSaysSo() throws Exception {
        File missing = new File(Environment.getExternalStorageDirectory(), "Download/missing.pdf");
        // The file is never created. open_file must show the toast and start no viewer.
        MainActivity main = startMain(new Intent(app(), MainActivity.class).setAction("open_file").setData(Uri.fromFile(missing)));
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));
    }
}
