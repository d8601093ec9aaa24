/*
 * Checks the service that watches MediaStore for new documents, from the start command it gets
 * when the app starts to its stop through Settings. The nested Media provider stands in for
 * MediaStore's files table. download() writes a real file, adds its row and sends a change
 * notification, as the media provider would. The test waits for a notification, reads the
 * downloads database through downloads() and checks the stored row, the single notification, its
 * channel and the intent it opens. It then sends the Settings stop action and shows that a later
 * file is neither stored nor announced.
 */
package com.dalvonex.docreadermain.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalvonex.docreadermain.app.ControlsAndSettingsTest;
import com.dalvonex.docreadermain.app.Device;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The new-document watcher. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemObserverServiceTest {

    /** MediaStore's files table with the rows the test puts there. */
    public static class Media extends ContentProvider {
        /**
         * This list is static, so its rows outlive a test. The test clears it before registering
         * the provider. Each row holds the id, the display name and the absolute path.
         */
        static final List<Object[]> rows = new ArrayList<>(); // _id, _display_name, _data

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the row whose id matches the URI's last segment is returned. For each requested
            // column, DISPLAY_NAME gets the name and every other column gets the path. A query for
            // _data therefore yields the file's path.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (uri.getLastPathSegment().equals(row[0].toString())) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i]) ? row[1] : row[2];
                    }
                    cursor.addRow(values);
                }
            }
            // An id with no row gives an empty cursor with the requested columns, not null.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes the file, adds its MediaStore row and announces the change as the media provider does. */
    static Uri download(long id, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is 15 bytes ("%PDF-1.4" plus a newline is 9, "%%EOF" plus a newline is
            // 6). This is the size the stored row must report.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        Media.rows.add(new Object[]{id, name, file.getAbsolutePath()});
        Uri uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), Long.toString(id));
        // A change notification on the files URI with the row id is what the service's observer
        // reacts to. The returned URI is the one the notification must open.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    static List<FileInstanceDB> downloads() throws Exception {
        final List<FileInstanceDB> rows = new ArrayList<>();
        // The database read runs on its own thread. join waits for it, so the list is complete
        // when returned, and the join also makes the other thread's additions visible here.
        Thread reader = new Thread(() -> rows.addAll(FileDatabase.getDownloads(RuntimeEnvironment.getApplication()).userDao().getAll()));
        reader.start();
        reader.join();
        return rows;
    }

    @Test
    public void newDocumentIsStoredAndAnnouncedOnceAndTheSettingsSwitchStopsTheWatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp(true);
        Media.rows.clear();
        // The provider is registered under MediaStore's own authority, so the service's queries
        // for the notified URI reach the Media rows.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // the app's start asks for the watcher; a second start command adds no second observer
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<FileSystemObserverService> service = Robolectric
                .buildService(FileSystemObserverService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int before = shadowOf(manager).size();

        // The .bak file is announced first and must be ignored. Only Invoice.PDF, with an
        // upper-case extension, may be stored.
        download(41, "notes.txt.bak");
        Uri pdf = download(42, "Invoice.PDF");
        // Polls for up to 100 × 50 ms for the notification count to rise. The extra 300 ms then
        // gives a late second notification or row time to appear before the counts are checked.
        for (int i = 0; i < 100 && shadowOf(manager).size() == before; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        List<FileInstanceDB> rows = downloads();
        assertEquals(1, rows.size());
        assertEquals("Invoice.PDF", rows.get(0).fileName);
        // The stored path comes from the provider's _data column, so it must be the absolute path
        // of the file written in Downloads.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Invoice.PDF").getAbsolutePath(), rows.get(0).filePath);
        assertEquals(15, rows.get(0).fileSize, 0);

        assertEquals(before + 1, shadowOf(manager).size());
        Notification notification = null;
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if ("Invoice.PDF - Click to open".equals(posted.extras.getString(Notification.EXTRA_TEXT))) {
                notification = posted;
            }
        }
        // Of all posted notifications, the one whose text names the file and invites a tap is
        // picked. Its channel must have been created, or the platform would not show it.
        assertNotNull("posted in a registered channel", manager.getNotificationChannel(notification.getChannelId()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("open_file", open.getAction());
        // The tap intent carries the content URI from download(), not a file path. MainActivity
        // has to resolve it.
        assertEquals(pdf, open.getData());
        // tapping it opens the document
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Opening runs off the main thread, so the loop alternates sleeping and idling the looper
        // until an activity start is queued.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityPdfviewer_.class.getName(), viewer.getComponent().getClassName());
        // The viewer must get the real file path that the provider returned for the content URI.
        assertEquals(rows.get(0).filePath, viewer.getData().getPath());

        // Settings: the switch of the running watcher sends the stop action; the system then destroys it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Settings decides whether the watcher is running by asking ActivityManager. The service
        // is listed as running, so the switch sends the stop action rather than a start.
        running.service = new ComponentName(app, FileSystemObserverService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        MainActivity settings = ControlsAndSettingsTest.open(new Intent(app, MainActivity.class).setAction("show_settings"));
        ControlsAndSettingsTest.preference(settings, "setting_download_notification").performClick();
        // The service started by the switch is delivered as a third start command. The service
        // must stop itself in response, and destroy then plays the system's part.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        int shown = shadowOf(manager).size();
        download(43, "Later.pdf");
        Thread.sleep(300);
        // After destroy, a new download must add no row and post no notification. This shows the
        // observer was unregistered.
        assertEquals(1, downloads().size());
        assertEquals(shown, shadowOf(manager).size());
    }
}
