/*
 * Builds the app-wide lists of documents on shared storage, sorted into per-type lists held on
 * DocReaderApplication. findFiles first checks storage permission; without it, it asks on the main
 * thread and returns, and the permission callbacks report back through the DataFetchListener set
 * with setDataFetchListeners. With permission it resets every list, queries MediaStore for rows
 * whose MIME type is one of a set of document types, and passes each row to the static addFile,
 * which drops repeated names and files each entry by extension. findFilesOld walks a directory
 * tree instead and feeds the same addFile path. The listener must be set before a scan completes
 * or a permission callback runs, since both call it directly.
 */
package com.dalvonex.docreadermain.app.storagedata;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.analytics.AnalyticsHelp;
import com.arasthel.asyncjob.AsyncJob;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent.FileInstance;
import com.dalvonex.docreadermain.utils.PermissionUtils;
import com.utils.MsgHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class StorageDataHelper {

    /**
     * Log tag, the simple class name.
     */
    public static String TAG = StorageDataHelper.class.getSimpleName();
    /**
     * Holds the helper made by the latest getInstance call.
     */
    static StorageDataHelper instance;
    /**
     * Receives scan-complete and permission-granted events.
     */
    DataFetchListener dataFetchListener;
    /**
     * Supplies the permission check, the ContentResolver and the host for permission dialogs and
     * messages.
     */
    Activity activity;

    public StorageDataHelper(Activity act) {
        this.activity = act;
    }

    /**
     * Each call builds a fresh helper for the given activity and overwrites the static instance,
     * so a listener set on an earlier helper does not carry over.
     */
    public static StorageDataHelper getInstance(Activity act) {
        instance = new StorageDataHelper(act);
        return instance;
    }

    /**
     * Depth-first walk in which subdirectories recurse and every other entry goes to
     * addFile(File); lists are not reset here, so names already recorded are skipped by addFile.
     */
    public void findFilesOld(File fileList) {
        // listFiles returns null when the path is not a directory or cannot be read, so such a
        // path adds nothing.
        File[] files = fileList.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    findFilesOld(files[i]);
                } else {
                    addFile(files[i]);
                }
            }
        }
    }

    /** Queries the MediaStore for supported document types and rebuilds the file lists. */
    public void findFiles() {
        Log.d(TAG, "findFiles");

        boolean hasExtstorPerms = PermissionUtils.checkPermission(activity);
        // Without storage permission nothing is reset or queried; the request is posted to the
        // main thread whichever thread calls findFiles, and its outcome arrives later through the
        // callbacks built by getStoragePermissionCallback.
        if (!hasExtstorPerms) {
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    PermissionUtils.requestPermission("FindFiles", activity, getStoragePermissionCallback("success"), getStoragePermissionCallback("failure"));
                }
            });

            return;
        }

        DocReaderApplication appContext = DocReaderApplication.getInstance();
        Log.d(TAG, "findFiles > resetFileArrays");
        // Each list is replaced with a new empty one rather than cleared, so a rescan starts clean
        // and the duplicate check in addFile sees only names from this run, while any holder of an
        // old list reference keeps its old contents.
        appContext.pdfFiles = new ArrayList<FileInstance>();
        appContext.docxFiles = new ArrayList<FileInstance>();
        appContext.txtFiles = new ArrayList<FileInstance>();
        appContext.xlsFiles = new ArrayList<FileInstance>();
        appContext.htmlFiles = new ArrayList<FileInstance>();
        appContext.epubFiles = new ArrayList<FileInstance>();
        appContext.fileNames = new ArrayList<String>();
        appContext.pptFiles = new ArrayList<FileInstance>();

        // The platform map turns each extension into a MIME type; an extension it does not know
        // yields null, which the selection loop below leaves out.
        String mime_pdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".pdf".replace(".", ""));
        String mime_epub = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".epub".replace(".", ""));
        String mime_doc = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".doc".replace(".", ""));
        String mime_docx = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".docx".replace(".", ""));
        String mime_docm = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".docm".replace(".", ""));
        String mime_dot = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".dot".replace(".", ""));
        String mime_dotx = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".dotx".replace(".", ""));
        String mime_xls = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xls".replace(".", ""));
        String mime_xlsx = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xlsx".replace(".", ""));
        String mime_xlsm = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xlsm".replace(".", ""));
        String mime_xlsb = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xlsb".replace(".", ""));
        String mime_xltm = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xltm".replace(".", ""));
        String mime_xltx = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".xltx".replace(".", ""));
        String mime_csv = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".csv".replace(".", ""));
        String mime_ppt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".ppt".replace(".", ""));
        String mime_pptx = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".pptx".replace(".", ""));
        String mime_potm = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".potm".replace(".", ""));
        String mime_potx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("potx");
        String mime_pptm = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptm");
        String mime_txt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(".txt".replace(".", ""));
        String mime_rtx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("rtx");
        String mime_rtf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("rtf");
        String mime_html = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");

        // The external Files table covers every file MediaStore indexes, not only media.
        Uri uri = MediaStore.Files.getContentUri("external");
        Log.d(TAG, "authority = " + uri.getAuthority());
        String path = null;
        String name = null;
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE};

        List mimeArray = Arrays.asList(mime_pdf, mime_epub, mime_doc, mime_docx, mime_docm, mime_dot, mime_dotx, mime_xls, mime_xlsx, mime_xlsm, mime_xlsb, mime_xltm, mime_xltx, mime_csv, mime_ppt, mime_pptx, mime_potx, mime_potx, mime_pptm, mime_txt, mime_rtx, mime_rtf, mime_html);
        String selection = "";
        List<String> selectionArrayList = new ArrayList<String>();
        int count = 0;
        // Builds one MIME-type clause per non-null type, joined with OR, with the type as its
        // bound argument; count tracks only non-null entries so the first clause gets no leading
        // OR. Example: if only pdf, epub and txt map to types, selection becomes three
        // "mime_type=?" clauses joined by two ORs and selectionArgs holds those three types in the
        // same order.
        for (Object mime : mimeArray) {
            if (mime != null) {
                selectionArrayList.add((String) mime);
                ++count;
                if (count == 1) {
                    selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                } else {
                    selection = selection + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                }
            }
        }

        // The argument count matches the placeholder count because each "?" is appended together
        // with its argument.
        String[] selectionArgs = new String[selectionArrayList.size()];
        selectionArrayList.toArray(selectionArgs);

        ContentResolver resolver = activity.getContentResolver();
        Cursor fileCursor = resolver.query(uri, projection, selection, selectionArgs,
                null /* sortOrder */, null);
        // On a null cursor the error goes to analytics and the method returns without notifying
        // the listener, leaving the freshly emptied lists empty.
        if (fileCursor == null) {
            AnalyticsHelp.getInstance().logError(TAG + " > FindFiles", "fileCursor is null");
            return;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; all four are
        // in the projection.
        int colIDforPath = fileCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int colIDforName = fileCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int colIDforSize = fileCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int colIDforDate = fileCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);

        Log.d(TAG, "findFiles > fileCursor iterator");
        // moveToFirst is false on an empty result, in which case no file is added but the listener
        // is still told the refresh is complete.
        if (fileCursor.moveToFirst()) {

            do {
                path = fileCursor.getString(colIDforPath);
                name = fileCursor.getString(colIDforName);
                double fileSizeInBytes = fileCursor.getDouble(colIDforSize);
                long modifiedDate = fileCursor.getLong(colIDforDate);
                // MediaStore keeps DATE_MODIFIED in seconds, so multiplying by 1000 gives
                // milliseconds, for example 5 becomes 5000, the same unit File.lastModified gives
                // in addFile(File).
                modifiedDate = modifiedDate * 1000;
                // The display name, not the path, is the key for both the duplicate check and the
                // type sorting in addFile.
                addFile(name, new FileInstance(name, path, fileSizeInBytes, modifiedDate));
            } while (fileCursor.moveToNext());
        }
        // Fires after every row has been added and before the cursor is closed.
        dataFetchListener.onDataRefreshComplete();
        fileCursor.close();
    }


    /**
     * The stored path is the absolute path, as the MediaStore scan stores it, so /sdcard/Docs/a.pdf
     * stays /sdcard/Docs/a.pdf. Size is in bytes and the date is in milliseconds.
     */
    void addFile(File file) {
        // The date is passed as 0 and then set from lastModified.
        FileInstance fInst = new FileInstance(file.getName(), file.getAbsolutePath(), file.length(), 0);
        fInst.dateModified = file.lastModified();
        addFile(file.getName(), fInst);
    }

    /**
     * Shared sink for both scan paths; it is static, so no helper instance is needed. A null name
     * is ignored. Names are compared exactly, so two files named "A.pdf" in different folders
     * yield one entry, while "A.pdf" and "a.pdf" yield two.
     */
    public static void addFile(String fileName, FileInstance fileInstance) {
        if (fileName == null) {
            return;
        }
        DocReaderApplication appContext = DocReaderApplication.getInstance();

        // Lower-casing affects only the extension test, so "Report.PDF" still lands in pdfFiles.
        String lcFileName = fileName.toLowerCase();
        if (appContext.fileNames != null && appContext.fileNames.contains(fileName)) {
            return;
        }

        // The name is recorded even when no extension below matches, such as ".rtf", so that file
        // appears in fileNames but in no type list.
        synchronized (appContext.fileNames) {
            appContext.fileNames.add(fileName);
        }

        // The first matching branch wins, and each add locks only its own list; EPUB files go into
        // the PDF list, and nothing in this class adds to epubFiles.
        if (lcFileName.endsWith(".pdf") || lcFileName.endsWith(".epub")) {
            synchronized (appContext.pdfFiles) {
                appContext.pdfFiles.add(fileInstance);
            }
        } else if (lcFileName.endsWith(".docx") || lcFileName.endsWith(".doc") || lcFileName.endsWith(".docm") || lcFileName.endsWith(".dot") || lcFileName.endsWith(".dotx") || lcFileName.endsWith(".dotm")) {
            synchronized (appContext.docxFiles) {
                appContext.docxFiles.add(fileInstance);
            }
        } else if (lcFileName.endsWith(".ppt") || lcFileName.endsWith(".pptx")) {
            synchronized (appContext.pptFiles) {
                appContext.pptFiles.add(fileInstance);
            }
        } else if (lcFileName.endsWith(".txt")) {
            synchronized (appContext.txtFiles) {
                appContext.txtFiles.add(fileInstance);
            }
        } else if (lcFileName.endsWith(".xls") || lcFileName.endsWith(".csv") || lcFileName.endsWith(".xlsx") || lcFileName.endsWith(".xltm") || lcFileName.endsWith(".xlam") || lcFileName.endsWith(".xlsb") || lcFileName.endsWith(".xlsm") || lcFileName.endsWith(".xltx")) {
            synchronized (appContext.xlsFiles) {
                appContext.xlsFiles.add(fileInstance);
            }
        } else if (lcFileName.endsWith(".html")) {
            synchronized (appContext.htmlFiles) {
                appContext.htmlFiles.add(fileInstance);
            }
        }
    }

    /**
     * Call this before findFiles and before any permission request, since the scan and the success
     * callback both use the listener.
     */
    public void setDataFetchListeners(DataFetchListener fetchListener) {
        this.dataFetchListener = fetchListener;
    }

    /**
     * Maps "success" to a callback that reports onPermissionGranted, and "failure" or "failed" to
     * one that shows an error message with an Allow action; any other event string returns null.
     */
    Callable<Void> getStoragePermissionCallback(final String event) {
        Callable<Void> cb = null;
        switch (event) {
            case "success":
                cb = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        dataFetchListener.onPermissionGranted("PermissionUtils.requestPermission");
                        return null;

                    }
                };
                break;
            case "failure":
            case "failed":
                cb = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        String msg = "Storage access required to view & list your files. Click allow to give this permission";
                        MsgHandler.showMessage(msg, MsgHandler.TYPE_ERROR, activity, "Allow", new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Allow re-requests permission with freshly built callbacks, so
                                // each refusal shows the message again and the user can retry any
                                // number of times.
                                PermissionUtils.requestPermission("retryFailedAccessRequest", activity, getStoragePermissionCallback("success"), getStoragePermissionCallback("failure"));
                                return null;
                            }
                        }, false);
                        return null;
                    }
                };
                break;
        }
        return cb;

    }

    /**
     * Returns the size of the combined list from DocReaderApplication.getAllFiles, or 0 when that
     * call throws NullPointerException.
     */
    public int getAllFilesCount() {
        int count = 0;
        try {
            DocReaderApplication appContext = DocReaderApplication.getInstance();
            ArrayList<FileInstance> allFiles = appContext.getAllFiles();
            count = allFiles.size();
        } catch (NullPointerException e) {
            Log.e(TAG, "null file arrays");
        }
        return count;
    }
}
