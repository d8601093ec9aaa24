/*
 * Drives the main screen and the file list activity end to end on the emulated Device: each test
 * writes documents, starts MainActivity, waits through home until the category grid's scan reaches
 * the expected count, then taps tiles, menu items or rows and checks the Intent started next or
 * the rows shown. Device.setUp(true) before each test gives a fresh store with all-files access.
 * tapCategory clicks a tile and open builds ActivityFileList from the intent it started; laidOut
 * must come before openMenu because row view holders exist only after layout.
 */
package com.dalvonex.docreadermain.app;

import static com.dalvonex.docreadermain.app.Device.app;
import static com.dalvonex.docreadermain.app.Device.await;
import static com.dalvonex.docreadermain.app.Device.nextStarted;
import static com.dalvonex.docreadermain.app.Device.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.CategoryItem;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.docreadermain.app.ui.main.FileInstanceRecyclerViewAdapter;
import com.dalvonex.docreadermain.app.ui.main.FileListFragment;
import com.dalvonex.docreadermain.formats.html.HTMLViewActivity;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;
import com.wxiwei.office.officereader.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.bartwell.exfilepicker.ui.ExFilePickerActivity;

/** Home tab, file list, opening a file, recents, folders, search, row menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest {

    @Before
    public void device() {
        Device.setUp(true);
    }

    static MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the app's main screen and waits until its scan shows `all` documents. */
    static MainActivity home(int all) throws Exception {
        MainActivity main = startMain(new Intent(app(), MainActivity.class));
        GridView grid = main.findViewById(R.id.categoryGridView);
        // Both must hold at once: the seven tiles checked in the first test and tile 0's count
        // equal to the expected total.
        await("the scan", () -> grid.getAdapter().getCount() == 7
                && ((CategoryItem) grid.getAdapter().getItem(0)).count == all);
        return main;
    }

    /** Taps a tile of the home category grid (0 all, 1 pdf ...) and opens the list it starts. */
    static ActivityFileList tapCategory(MainActivity main, int tile) {
        GridView grid = main.findViewById(R.id.categoryGridView);
        // The tile's click starts the list activity; its Intent is taken from the activity's
        // shadow and built into a real screen.
        grid.getAdapter().getView(tile, null, grid).performClick();
        return open(nextStarted(main));
    }

    static ActivityFileList open(Intent intent) {
        return Robolectric.buildActivity(ActivityFileList.class, intent).setup().get();
    }

    static String titles(List<FileInstanceContent.FileInstance> files) {
        List<String> out = new ArrayList<>();
        for (FileInstanceContent.FileInstance f : files) {
            out.add(f.title);
        }
        return out.toString();
    }

    static List<FileInstanceContent.FileInstance> rows(ActivityFileList list) {
        // Reads the adapter's current values rather than the bound views.
        return list.fileListFragment.fileInstanceRecyclerViewAdapter.getValues();
    }

    @Test
    public void homeScanCountsEachTypeAndATileListsThatType() throws Exception {
        put("Download/report.pdf", 1, true);
        put("Download/letter.docx", 2, true);
        put("Documents/sheet.xlsx", 3, true);
        put("Documents/notes.txt", 4, true);
        put("Documents/deck.pptx", 5, true);
        put("site/page.html", 6, true);
        MainActivity main = home(4); // "all" counts the doc, pdf, txt and xls lists
        GridView grid = main.findViewById(R.id.categoryGridView);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            CategoryItem item = (CategoryItem) grid.getAdapter().getItem(i);
            counts.append(item.type).append('=').append(item.count).append(' ');
        }
        // Index 3 is ".xls", which is why clicking tile 3 below must request the ".xls" list.
        assertEquals("all=4 .pdf=1 .doc=1 .xls=1 .ppt=1 .txt=1 .html=1 ", counts.toString());
        grid.getAdapter().getView(3, null, grid).performClick();
        Intent list = nextStarted(main);
        assertEquals(ActivityFileList.class.getName(), list.getComponent().getClassName());
        assertEquals("show_files", list.getAction());
        assertEquals(".xls", list.getStringExtra("type"));
    }

    @Test
    public void fileListShowsTheTypeNewestFirstAndPullToRefreshRescans() throws Exception {
        put("Download/old.pdf", 30, true);
        put("Download/new.pdf", 1, true);
        put("Download/letter.docx", 2, true);
        // Three in all: the two pdfs and the docx; tile 1 is the PDF list.
        ActivityFileList list = tapCategory(home(3), 1);
        assertEquals("Showing PDF file(s)", list.getSupportActionBar().getTitle());
        // new.pdf is 1 minute old and old.pdf 30, so newest first puts new.pdf on top.
        assertEquals("[new.pdf, old.pdf]", titles(rows(list)));

        put("Documents/newest.pdf", 0, true);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Three rows: the two earlier pdfs plus newest.pdf.
        await("the rescan", () -> rows(list).size() == 3);
        assertTrue(titles(rows(list)).contains("newest.pdf"));

        // a rescan that ends on another thread (a delete's media scan) changes the rows on the UI thread
        put("Documents/later.pdf", 0, true);
        FileInstanceRecyclerViewAdapter adapter = list.fileListFragment.fileInstanceRecyclerViewAdapter;
        // refreshData runs on a joined worker thread, yet the count is still 3 right after,
        // because the new rows reach the adapter only through the main looper, which await then
        // idles.
        Device.inBackground(adapter::refreshData);
        assertEquals(3, adapter.getItemCount());
        await("the posted rows", () -> adapter.getItemCount() == 4);

        // made again (rotation): one list, not the restored one under a new one
        ActivityFileList again = Robolectric.buildActivity(ActivityFileList.class, list.getIntent()).setup().recreate().get();
        // Only FileListFragment instances are counted, so any other fragments don't affect the
        // check.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FileListFragment).count());
    }

    @Test
    public void fileListChooseFileOpensThePickedFile() throws Exception {
        put("Download/report.pdf", 1, true);
        File picked = put("Download/picked.docx", 1, false);
        // Only report.pdf is in the MediaStore, so the total is 1; picked.docx is reachable only
        // through the picker.
        ActivityFileList list = tapCategory(home(1), 1);
        list.findViewById(R.id.choose_file).performClick();
        Intent request = nextStarted(list);
        // A cancelled result carries no data.
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick opens nothing", nextStarted(list));

        // The picker is built from the request Intent, then navigated into Download and to the
        // file; its result Intent is handed back to the list.
        Activity picker = Robolectric.buildActivity(ExFilePickerActivity.class, request).setup().get();
        MainMenuTest.tap(picker, "Download/");
        MainMenuTest.tap(picker, "picked.docx");
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent viewer = nextStarted(list);
        assertEquals(AppActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), viewer.getStringExtra("filePath"));
    }

    @Test
    public void handleFileOpensEachTypeInItsViewerAndStoresItInRecents() throws Exception {
        // Built with no Intent, this screen only hosts the static handleFile calls.
        Activity screen = Robolectric.buildActivity(ActivityFileList.class).setup().get();
        // handleFile takes the folder and the name separately, so the folder gets a trailing slash
        // and dir + name forms the full path.
        String dir = put("Download/a.pdf", 1, false).getParent() + "/";
        for (String name : new String[]{"b.docx", "c.csv", "d.txt", "e.html", "f.zip"}) {
            put("Download/" + name, 1, false);
        }
        ActivityFileList.handleFile(screen, dir, "a.pdf");
        Intent pdf = nextStarted(screen);
        assertEquals(MainActivityPdfviewer_.class.getName(), pdf.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir + "a.pdf")), pdf.getData());
        // docx, csv and txt all open in the same viewer, each given its path in "filePath".
        for (String office : new String[]{"b.docx", "c.csv", "d.txt"}) {
            ActivityFileList.handleFile(screen, dir, office);
            Intent viewer = nextStarted(screen);
            assertEquals(AppActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(dir + office, viewer.getStringExtra("filePath"));
        }
        ActivityFileList.handleFile(screen, dir, "e.html");
        Intent html = nextStarted(screen);
        assertEquals(HTMLViewActivity.class.getName(), html.getComponent().getClassName());
        assertEquals(dir + "e.html", html.getStringExtra(Consts.KEY_VIEW_FILE_PATH));

        ActivityFileList.handleFile(screen, dir, "f.zip");
        assertEquals("This document is not supported", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
        // Recents are written asynchronously, so the count is polled: one row per handleFile call,
        // the zip included.
        await("six recents", () -> {
            try {
                return Device.recents().size() == 6;
            } catch (InterruptedException e) {
                // BooleanSupplier can't throw the checked InterruptedException, so it is rethrown
                // unchecked.
                throw new AssertionError(e);
            }
        });
        assertTrue(Device.recents().toString(), recentPaths().contains(dir + "e.html"));
    }

    static List<String> recentPaths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (FileInstanceDB row : Device.recents()) {
            paths.add(row.filePath);
        }
        return paths;
    }

    @Test
    public void recentsTabShowsTheLatestTwentyNewestFirst() throws Exception {
        // 21 rows, of which the tab shows 20: r21 down to r2, leaving out r1, the oldest.
        Device.addRecents(21);
        MainActivity main = startMain(new Intent(app(), MainActivity.class));
        // Page 1 of the pager is the recents list.
        main.viewPager.setCurrentItem(1);
        await("the recents", () -> main.sectionsPagerAdapter.fileListFragment.fileInstanceRecyclerViewAdapter.getItemCount() == 20);
        String shown = titles(main.sectionsPagerAdapter.fileListFragment.fileInstanceRecyclerViewAdapter.getValues());
        assertTrue(shown, shown.startsWith("[r21.pdf, r20.pdf, r19.pdf"));
        assertTrue(shown, shown.endsWith("r2.pdf]"));
    }

    @Test
    public void foldersTabCountsEachFolderLargestFirstAndTapListsIt() throws Exception {
        put("Download/a.pdf", 1, true);
        put("Download/b.pdf", 2, true);
        put("Download/c.txt", 3, true);
        put("Work/d.docx", 4, true);
        File e = put("Work/e.xlsx", 5, true);
        put("Documents/f.pdf", 6, true);
        // All six count: the doc, pdf, txt and xls lists cover every file here.
        MainActivity main = home(6);
        main.viewPager.setCurrentItem(2);
        // The fragment's view exists only once the pager has created that page.
        await("the folders tab", () -> main.sectionsPagerAdapter.foldersFragment.getView() != null);
        GridView grid = main.sectionsPagerAdapter.foldersFragment.getView().findViewById(R.id.foldersGridView);
        // Each tile gives a name and a count: Download 3, Work 2, Documents 1, largest first.
        assertEquals("[Download, (3), Work, (2), Documents, (1)]", Device.tileTexts(grid));

        // Tile 1 is Work, so the "folder" extra is e's parent; the Intent is read from the
        // application's shadow rather than the activity's.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(e.getParent(), intent.getStringExtra("folder"));
        ActivityFileList list = open(intent);
        assertEquals(e.getParent(), list.getSupportActionBar().getTitle());
        // Only Work's files are listed: d.docx, 4 minutes old, before e.xlsx, 5 minutes old.
        assertEquals("[d.docx, e.xlsx]", titles(rows(list)));
    }

    @Test
    public void searchListsMatchingFilesAndABlankQueryHidesTheResults() throws Exception {
        put("Download/Report 2023.pdf", 1, true);
        put("Work/report.txt", 2, true);
        put("Work/budget.xlsx", 3, true);
        MainActivity main = home(3);
        // The search view is assigned only once the options menu has been created.
        await("the menu", () -> main.searchView != null);
        main.searchMenuItem.expandActionView();
        // "REP" matches "Report 2023.pdf" and "report.txt" regardless of case, not budget.xlsx.
        main.searchView.setQuery("REP", false);
        View results = main.findViewById(R.id.search_result_container);
        assertEquals(View.VISIBLE, results.getVisibility());
        await("the results", () -> main.searchAdapter.getItemCount() == 2);
        assertFalse(titles(main.searchAdapter.getValues()).contains("budget"));
        main.searchView.setQuery(" ", false);
        assertEquals(View.GONE, results.getVisibility());

        // typed fast over a long list: only the last query's matches show, once each
        CountDownLatch typed = new CountDownLatch(1);
        // Swaps pdfFiles for a copy whose toArray blocks until the latch opens, so a search that
        // copies the list (ArrayList's copy constructor and addAll both call toArray) waits, and
        // the "REP" and "BUDGET" searches overlap.
        DocReaderApplication.getInstance().pdfFiles = new ArrayList<FileInstanceContent.FileInstance>(DocReaderApplication.getInstance().pdfFiles) {
            @Override
            public Object[] toArray() {
                try {
                    typed.await(5, TimeUnit.SECONDS); // each search still reading it
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.toArray();
            }
        };
        main.searchView.setQuery("REP", false);
        main.searchView.setQuery("BUDGET", false);
        typed.countDown();
        await("the last results", () -> titles(main.searchAdapter.getValues()).equals("[budget.xlsx]"));
        // Once the last results show, real time passes and the looper is idled again, so late
        // "REP" results have had their chance to post; the check proves they didn't replace them.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[budget.xlsx]", titles(main.searchAdapter.getValues()));
    }

    @Test
    public void rowMenuShowsInfoOpensAndDeletes() throws Exception {
        File keep = put("Download/keep.pdf", 1, true);
        File gone = put("Download/gone.pdf", 2, true);
        ActivityFileList list = tapCategory(home(2), 1);
        // Rows 0 and 1 are keep.pdf, the newer, and gone.pdf.
        RecyclerView rv = laidOut(list);

        menu(rv, 0, R.id.action_info_file);
        List<String> info = Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(info.toString(), info.contains(keep.getName()));
        assertTrue(info.toString(), info.contains(keep.getAbsolutePath()));
        // The info dialog shows a content URI from the provider named after the package, with the
        // file's path under "external".
        assertTrue(info.toString(), info.contains("content://" + app().getPackageName() + ".provider/external/Download/keep.pdf"));

        menu(rv, 0, R.id.action_open_file);
        assertEquals(Uri.fromFile(keep), nextStarted(list).getData());

        menu(rv, 1, R.id.action_delete_files);
        // The file is deleted at once, while the list refreshes asynchronously.
        assertFalse(gone.exists());
        await("the refreshed list", () -> rows(list).size() == 1);
        assertEquals("[keep.pdf]", titles(rows(list)));
        assertTrue(Device.texts(list.getWindow().getDecorView()).contains("File deleted successfully!"));
    }

    @Test
    public void rowMenuActsOnItsOwnRowAfterTheListChanged() throws Exception {
        File other = put("Download/other.pdf", 1, true);
        File mine = put("Download/mine.pdf", 2, true);
        ActivityFileList list = tapCategory(home(2), 1);
        // Row 1 is mine.pdf; once other.pdf goes it moves to position 0, and the delete must still
        // hit mine.pdf, not whatever now sits at position 1.
        PopupMenu popup = openMenu(laidOut(list), 1);
        // while the menu is open, another app removes the row above and the list is refreshed
        other.delete();
        list.fileListFragment.fileInstanceRecyclerViewAdapter.refreshData();
        assertEquals("[mine.pdf]", titles(rows(list)));
        choose(popup, R.id.action_delete_files);
        assertFalse(mine.exists());
    }

    static RecyclerView laidOut(ActivityFileList list) {
        RecyclerView rv = list.findViewById(R.id.list_files);
        // Without a size and a layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** Opens the options menu of a row and chooses an item, as the user does. */
    static void menu(RecyclerView rv, int row, int item) {
        choose(openMenu(rv, row), item);
    }

    static PopupMenu openMenu(RecyclerView rv, int row) {
        ((FileInstanceRecyclerViewAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(row)).buttonViewOptions.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu popup, int item) {
        // The popup isn't really on screen, so its listener is called directly; the idle runs
        // whatever the action posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
