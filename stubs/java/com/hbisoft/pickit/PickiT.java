/**
 * Small replacement for the PickiT library (not served here): a file:// Uri gives its path, a
 * content:// Uri the provider's _data path when it names a readable file, and otherwise a copy
 * of the stream in the cache folder, made on a background thread.
 */
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {

    private static final String TEMP_FOLDER = "Temp";

    private final Context context;
    private final PickiTCallbacks listener;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * apiLevel is ignored in this stub; the library uses the API level to choose how it resolves
     * the path.
     */
    public void getPath(Uri uri, int apiLevel) {
        if (uri == null) {
            listener.PickiTonCompleteListener(null, false, false, false, "Uri is null");
            return;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            listener.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
            return;
        }
        // Only the _data column is tried here before falling back to a copy, whereas the library
        // also resolves external storage, downloads and media documents to real paths without
        // copying them.
        String dataPath = queryString(uri, MediaStore.MediaColumns.DATA);
        if (dataPath != null && new File(dataPath).canRead()) {
            listener.PickiTonCompleteListener(dataPath, false, false, true, "");
            return;
        }
        final boolean drive = uri.getAuthority() != null && uri.getAuthority().contains("com.google.android.apps.docs");
        listener.PickiTonUriReturned();
        listener.PickiTonStartListener();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                String reason = "";
                try {
                    String name = queryString(uri, OpenableColumns.DISPLAY_NAME);
                    if (name == null) {
                        name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file";
                    }
                    long size = querySize(uri);
                    File folder = new File(appContext().getCacheDir(), TEMP_FOLDER);
                    folder.mkdirs();
                    File out = new File(folder, name);
                    InputStream in = appContext().getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new java.io.FileNotFoundException("No stream for " + uri);
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        long copied = 0;
                        int lastPercent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                            copied += read;
                            if (size > 0) {
                                final int percent = (int) (copied * 100 / size);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.PickiTonProgressUpdate(percent);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        in.close();
                        os.close();
                    }
                    path = out.getAbsolutePath();
                } catch (Exception e) {
                    reason = String.valueOf(e.getMessage());
                }
                final String result = path;
                final String why = reason;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = result != null;
                        listener.PickiTonCompleteListener(result, ok && drive, ok && !drive, ok, why);
                    }
                });
            }
        }).start();
    }

    /** Removes the copies made from content providers. */
    public void deleteTemporaryFile(Context context) {
        File[] files = new File(context.getCacheDir(), TEMP_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private Context appContext() {
        return context != null ? context : activity;
    }

    private String queryString(Uri uri, String column) {
        try (Cursor cursor = appContext().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // The provider does not serve this column.
        }
        return null;
    }

    private long querySize(Uri uri) {
        try (Cursor cursor = appContext().getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception e) {
            // Size unknown: no progress updates.
        }
        return -1;
    }
}
