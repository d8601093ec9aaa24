/*
 * Offers static helpers for disk space and file deletion. The size helpers ask StatFs for block
 * counts on the data partition or on external storage and multiply them by the block size.
 * formatSize turns those byte counts into grouped text with a unit. The external-storage helpers
 * return null when the storage is not mounted. deleteFile removes a file or a whole directory tree
 * and logs any exception instead of throwing it. findAndDeleteFile also tries to delete the
 * media-store entry for the file, and it calls the caller's callback only once.
 */
package com.dalvonex.docreadermain.app.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.Callable;

public class StorageUtils {

    public static String TAG = "StorageUtils";

    /**
     * Only the MEDIA_MOUNTED state counts, so storage that is mounted read-only reports false.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getAvailableInternalMemorySizeFormatted() {
        long size = getAvailableInternalMemorySize();
        return formatSize(size);
    }

    /**
     * Returns raw bytes, computed as available blocks times block size. For example, 1,000,000
     * blocks of 4,096 bytes gives 4,096,000,000.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static String getTotalInternalMemorySizeFormatted() {
        long size = getTotalInternalMemorySize();
        return formatSize(size);
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Returns text already formatted by formatSize, or null when external storage is not mounted,
     * so callers must check for null.
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return null;
        }
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return null;
        }
    }

    /**
     * Divides by 1024 up to three times and keeps the last unit that fits, rounding down each
     * time, then adds commas every three digits. For example, 1,234,567,890 bytes becomes
     * 1,205,632 KB, then 1,177 MB, so the result is "1,177MB". Values under 1024 get no unit at
     * all: 512 gives "512".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;

                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Commas are inserted from the right, every three digits. The loop stops before position
        // 0, so "1177" becomes "1,177" and a three-digit number gets no comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Neither overload reports whether the delete worked, because the results of File.delete are
     * ignored and exceptions are only logged.
     */
    public static void deleteFile(File path) {
        try {
            // mimic 'rm -rf' on a directory
            if (path.isDirectory()) {
                // listFiles returns null when the directory cannot be read, and in that case only
                // the delete of the directory itself below is attempted.
                File[] files = path.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteFile(f);
                    }
                }
                // The children are removed first because File.delete does not remove a directory
                // that still has entries.
                path.delete();
            // delete a specific file
            } else {
                path.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "[Exception]: deleteFile(file)");
        }
    }

    public static void deleteFile(String path) {
        try {
            File f = new File(path);
            deleteFile(f);
        } catch (Exception e) {
            Log.e(TAG, "[Exception]: deleteFile(path)");
        }
    }

    /**
     * scanFile is asynchronous, so the finally block normally deletes the file and calls callback
     * before the scan listener runs. Whichever comes first calls callback; the other skips it.
     */
    public static void findAndDeleteFile(final Context context, String path, final Callable callback) {
        // The file is deleted directly in the finally block, and the media-store entry is deleted
        // in the scan listener, if a URI can be found.
        Log.d(TAG,"findAndDeleteFile, path = " + path);
        final File file = new File(path);
        // A one-element array is used because the anonymous listener can only capture an
        // effectively final variable, but it still has to set this flag.
        final boolean[] isCallbackCalled = {false};
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri == null) {
                        Log.e(TAG,"uri after scan is null, trying different approach");
                        // This falls back to the app's FileProvider, whose authority is the
                        // package name plus ".provider". getUriForFile needs that authority to be
                        // declared and the path to be covered by it.
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                        Log.e(TAG,"FileProvider approach, uri = " + uri);
                    }
                    if (uri != null) {
                        Log.d(TAG,"uri is not null");

                        // Read and write access is granted to the app's own package. The
                        // ContentResolver delete runs only if the write check then passes.
                        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        int permID = context.checkUriPermission(uri, android.os.Process.myPid(), android.os.Process.myUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Log.d(TAG,"permID = " + permID);
                        if (permID == PackageManager.PERMISSION_GRANTED) {
                            context.getContentResolver().delete(uri, null, null);
                        }
                    }
                    try {
                        if (!isCallbackCalled[0]) {
                            isCallbackCalled[0] = true;
                            callback.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[Exception]: findAndDeleteFile");
            e.printStackTrace();
        } finally {
            // The finally block runs whether scanFile succeeded or threw, so the file is removed
            // and the callback is called even when the scan could not be started.
            deleteFile(file);
            if (!isCallbackCalled[0]) {
                isCallbackCalled[0] = true;
                try {
                    callback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
