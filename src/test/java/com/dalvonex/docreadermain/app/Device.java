/*
 * Gives the Robolectric tests one shared emulated device: files written under the shadowed
 * external storage root, a content provider under the "media" authority that answers queries from
 * the static rows list, the all-files-access app op, and helpers for the app's background work.
 * setUp must run before each test, because rows, the recents database singleton and HomeFragment's
 * static flags outlive a single test in the same process. put writes a file and can add it to rows
 * so query returns it, and await then runs the main looper until the app shows the result.
 */
package com.dalvonex.docreadermain.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.docreadermain.app.ui.main.HomeFragment;
import com.dalvonex.docreadermain.utils.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The emulated device of these tests: documents on its storage, the MediaStore rows of those
 * documents, all-files access, and waiting for the app's background work.
 */
public final class Device {

    /** AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE (hidden). */
    private static final int OP_MANAGE_EXTERNAL_STORAGE = 92;

    /**
     * The MediaStore files table as the scan reads it: one row per document the test put in it,
     * while that document is on disk (the device's MediaStore drops the row when the file goes).
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Shared by the test thread, which adds in put, and whatever thread the app queries from,
         * so every access locks on the list itself; insertion order is the cursor's row order.
         */
        static final List<File> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the requested columns, and any column the switch below
            // doesn't know is filled with 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (rows) {
                for (File f : rows) {
                    // The extension is the text after the last dot, so "report.pdf" gives "pdf"; a
                    // name with no dot has lastIndexOf -1 and the whole name is looked up.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            f.getName().substring(f.getName().lastIndexOf('.') + 1));
                    // Deleted files are skipped. The selection string is ignored and the args are
                    // used as the set of allowed MIME types, so args ["application/pdf"] return
                    // only pdf rows; null args return every file still on disk.
                    if (!f.exists() || (args != null && !Arrays.asList(args).contains(mime))) {
                        continue;
                    }
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        switch (projection[i]) {
                            case "_data": row[i] = f.getAbsolutePath(); break;
                            case "_display_name": row[i] = f.getName(); break;
                            case "_size": row[i] = f.length(); break;
                            // lastModified is in milliseconds, while this column holds seconds.
                            case "date_modified": row[i] = f.lastModified() / 1000; break;
                            case "mime_type": row[i] = mime; break;
                            default: row[i] = 0;
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Only query serves data; insert, delete and update leave rows unchanged.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh device: primary storage, the MediaStore with no rows, an empty recents database,
     * no scan done yet in this process, and all-files access as given.
     */
    public static void setUp(boolean access) {
        ShadowEnvironment.addExternalDir("sdcard");
        // Registering under "media" sends the app's MediaStore queries to the class above.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        MediaStore.rows.clear();
        // The singleton is read and reset by reflection, and closed first so the previous test's
        // database is released before getRecentsInstance builds a new one.
        FileDatabase old = ReflectionHelpers.getStaticField(FileDatabase.class, "recentsInstance");
        if (old != null) {
            old.close();
        }
        ReflectionHelpers.setStaticField(FileDatabase.class, "recentsInstance", null);
        // These statics persist across tests in one JVM, and resetting them makes the home screen
        // scan again.
        HomeFragment.fetched_files_once = false;
        HomeFragment.category_view_refreshed = false;
        PermissionUtils.bottomSheetDialogPermission = null;
        setAccess(access);
    }

    static void setAccess(boolean granted) {
        // MODE_ERRORED stands for denied and MODE_ALLOWED for granted, set for this app's own uid
        // and package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(OP_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Writes a document under the storage root, dated minutesAgo, listed in the MediaStore or not. */
    static File put(String path, int minutesAgo, boolean inMediaStore) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing folders, e.g. "Download" for "Download/report.pdf".
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("content of " + path).getBytes("UTF-8"));
        }
        // Dates count back from a fixed base rather than the clock, so order is deterministic:
        // minutesAgo 1 is 60_000 ms before the base and newer than minutesAgo 30, which is
        // 1_800_000 ms before it.
        f.setLastModified(1_700_000_000_000L - minutesAgo * 60_000L);
        // A file left out of rows is reachable only by walking the disk, for example through a
        // file picker.
        if (inMediaStore) {
            synchronized (MediaStore.rows) {
                MediaStore.rows.add(f);
            }
        }
        return f;
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Ten seconds of wall-clock time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advancing the paused main looper by 10 ms runs the callbacks the background threads
            // posted; the sleep afterwards gives those threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs database work off the main thread, as Room requires. */
    static void inBackground(Runnable work) throws InterruptedException {
        Thread t = new Thread(work);
        t.start();
        // join also makes whatever the work wrote visible to the caller once this returns.
        t.join();
    }

    /** Stores the recents r1.pdf to r{count}.pdf, each opened a second after the one before. */
    static void addRecents(int count) throws InterruptedException {
        inBackground(() -> {
            for (int i = 1; i <= count; i++) {
                FileInstanceDB row = new FileInstanceDB();
                row.fileName = "r" + i + ".pdf";
                row.filePath = "/sdcard/r" + i + ".pdf";
                // Each row is a second newer than the last, so with count 21, r21.pdf is the
                // newest at base + 21_000.
                row.timeAccessed = 1_700_000_000_000L + i * 1000L;
                FileDatabase.getRecentsInstance(app()).userDao().insertAll(row);
            }
        });
    }

    static List<FileInstanceDB> recents() throws InterruptedException {
        List<FileInstanceDB> rows = new ArrayList<>();
        // The list is filled on the worker thread and read only after inBackground has joined it.
        inBackground(() -> rows.addAll(FileDatabase.getRecentsInstance(app()).userDao().getAll()));
        return rows;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree; a shown one adds its own text before its
        // children's, depth first.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The visible texts of every tile of the grid, in order. */
    static String tileTexts(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh tile for every position, so tiles off
            // screen are read too; the result is the list's toString, e.g. "[Download, (3)]".
            out.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return out.toString();
    }
}
