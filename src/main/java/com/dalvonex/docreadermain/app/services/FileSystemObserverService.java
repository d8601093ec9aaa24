/*
 * Runs as a foreground service that watches the MediaStore external files collection. When a
 * changed item has a supported document extension, it works out a filesystem path, records the
 * file in the downloads database and posts a notification that opens it in MainActivity. onCreate
 * builds the persistent notification and promotes the service. onStartCommand either handles the
 * stop action or calls observe when no observer exists yet. observe starts a HandlerThread and
 * registers a ContentObserver whose callbacks run on it, and onDestroy unregisters that observer
 * and quits the thread.
 */
package com.dalvonex.docreadermain.app.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.notifications.NotificationHelp;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.docreadermain.utils.CommonsWareFileUtils;
import com.dalvonex.docreadermain.utils.PathUtils;
import com.dalvonex.docreadermain.utils.RealPathUtils;
import com.utils.UtilsApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSystemObserverService extends Service {

    public static String TAG = "FileSystemObserverService";
    String internalPath = "";
    String externalPath = "";
    String downloadPath = "";
    /**
     * Resolved paths of supported files seen since the observer started; only appended to here.
     */
    List<String> filesObserved = new ArrayList<String>();
    /**
     * Thread whose looper receives the observer callbacks; created in observe and quit in
     * onDestroy.
     */
    HandlerThread handlerThread;
    /**
     * Non-null once observe has built it, which keeps onStartCommand from observing twice and
     * tells onDestroy to clean up.
     */
    ContentObserver contentObserver;

    /**
     * Action that onStartCommand compares against to shut the service down.
     */
    String ACTION_STOP_SERVICE = "ACTION.STOPFOREGROUND_ACTION";
    Notification notification;
    @Override
    public void onCreate() {
        super.onCreate();
        PendingIntent pendingIntent = null;
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // Foreground notification shown while the service is running
            notification = new NotificationCompat.Builder(this, NotificationHelp.channelIdDefault).setSmallIcon(R.drawable.icon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setBigContentTitle("You will be notified if a new doc file is downloaded...")
                            .setSummaryText("Downloaded documents can be seen here"))
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                    .setGroupSummary(true).setContentText("New downloads & files will be notified").setGroup(NotificationHelp.NOTIFICATION_GROUP)
                    .setContentIntent(pendingIntent)
                    .build();


            // Failure to go foreground is only logged, so the service keeps running without the
            // notification.
            startForeground(NotificationHelp.NOTIFICATION_ID_DEFAULT, notification);
        }
        catch(Exception ext){
            Log.e(TAG, "could not start in the foreground", ext);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "onBind");
        // The service is meant to be started, not bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStart");
        // The null checks cover a restart with a null intent and intents without an action; only
        // the exact stop action takes this branch.
        if (intent != null && intent.getAction() != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
            Log.d("Service Log","called to cancel service");
            stopSelf();
            Intent notificationIntent = new Intent(this, FileSystemObserverService.class);
            notificationIntent.setAction(ACTION_STOP_SERVICE);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 0,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(this, NotificationHelp.channelIdDefault).setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent1)
                    .setSound(null).build();
            // Passing true removes the foreground notification along with the foreground state.
            stopForeground(true);
        } else if (contentObserver == null) {
            // One observer while the service runs; onDestroy unregisters it.
            observe();
        }
        // The default start mode asks the system to recreate the service after it is killed, which
        // delivers a null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // handlerThread is assigned before contentObserver in observe, so it is non-null whenever
        // this branch runs.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            handlerThread.quit();
        }
        super.onDestroy();
    }



    public File getInternalStoragePath(){
        File storagePath = null;

        File externalStoragePath = Environment.getExternalStorageDirectory();
        File externalStoragePathParent = externalStoragePath.getParentFile();

        // Picks the last sibling "sdcard*" directory that is not the primary external storage
        File [] childFiles = externalStoragePathParent.listFiles();
        if (childFiles !=null) {
            // Example: if the parent lists sdcard0 as the primary storage and also sdcard1, the
            // loop skips sdcard0 and returns sdcard1. If there is no match or listFiles returns
            // null, the result is null.
            for (int i = 0; i < childFiles.length; i++) {
                if ((childFiles[i].getName()).toLowerCase().startsWith("sdcard")) {
                        if (!childFiles[i].equals(externalStoragePath)) {
                        storagePath = childFiles[i];
                    }
                }
            }
        }


        return storagePath;
    }

    public File getExternalStoragePath(){
        return Environment.getExternalStorageDirectory();
    }

    public void observe(){

        Log.d(TAG, "observe");
        try {
            // A new thread is started on each call; the contentObserver check in onStartCommand
            // keeps this to one per service run.
            handlerThread = new HandlerThread("content_observer");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "handleMessage = " + msg);
                    super.handleMessage(msg);
                }
            };
            // Binding the observer to this handler makes onChange run on handlerThread, off the
            // main thread, so the database insert below does not block the UI.
            contentObserver = new ContentObserver(handler) {
                @Override
                public boolean deliverSelfNotifications() {
                    Log.d(TAG, "deliverSelfNotifications");
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                }

                // Stores supported documents in the downloads database and notifies the user
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Log.d(TAG, "onChange " + uri.toString());
                    Log.d(TAG, "selfChange = " + selfChange);
                    try {
                        String fileName = PathUtils.getFileName(getApplicationContext(),uri);
                        Log.d(TAG, "fileName = " + fileName);
                        // Lowercasing lets "PDF" and "pdf" match the same entry; a null extension
                        // stays null for the contains check.
                        String fileExtension = UtilsApp.getFileExt(fileName);
                        if (fileExtension!=null)
                            fileExtension = fileExtension.toLowerCase();
                        Log.d(TAG, "fileExt = " + fileExtension);
                        if (Consts.EXT_ARR.contains(fileExtension)) {
                            // Three resolvers are tried in order, each only when the one before
                            // returned null.
                            String filePath = PathUtils.getPath(getApplicationContext(),uri);
                            Log.d(TAG, "filePath 1= " + filePath);
                            if (filePath == null) {
                                filePath = RealPathUtils.getRealPath(getApplicationContext(), uri);
                                Log.d(TAG, "filePath 2= " + filePath);
                            }
                            if (filePath == null) {
                                filePath = CommonsWareFileUtils.getFilePathFromURI(getApplicationContext(), uri, fileName);
                                Log.d(TAG, "filePath 3= " + filePath);
                            }


                            filesObserved.add(filePath);

                            Intent notificationFileIntent = new Intent(getApplicationContext(), MainActivity.class);
                            notificationFileIntent.setAction(Consts.ACTION_OPEN_FILE);
                            // The notification opens the original content URI, not the resolved
                            // path.
                            notificationFileIntent.setData(uri);
                            notificationFileIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                            File docFile = new File(filePath);
                            FileDatabase dbInstance = FileDatabase.getDownloads(getApplicationContext());
                            FileInstanceDB fileInstanceDB = new FileInstanceDB();
                            fileInstanceDB.fileName = fileName;
                            fileInstanceDB.filePath = filePath;
                            // Current time in milliseconds, so getAll and getTop rank this file
                            // first.
                            fileInstanceDB.timeAccessed = new Date().getTime();
                            // File.length gives 0 when the path does not exist, so the stored size
                            // is then 0.
                            fileInstanceDB.fileSize = docFile.length();
                            // Insert-or-replace runs on the observer thread inside its own
                            // transaction.
                            dbInstance.userDao().insertAll(fileInstanceDB);

                            NotificationHelp.getInstance().createNotification("New file found...",
                                    fileName + " - Click to open",notificationFileIntent, DocReaderApplication.CHANNEL_ID_NEW_FILE);
                        } else {
                            Log.e(TAG, "file is not of supported type");
                            return;
                        }
                    }
                    catch (Exception e) {
                        // Any failure in resolving, storing or notifying is logged and swallowed,
                        // so the observer stays registered for later changes.
                        Log.e(TAG, "onChange failed", e);
                    }
                    super.onChange(selfChange, uri);
                }
            };

            // Passing true also delivers changes to any item URI under the external files
            // collection, not just the collection URI itself.
            Uri uri = MediaStore.Files.getContentUri("external");
            getContentResolver().registerContentObserver(uri, true, contentObserver);
        } catch (Exception ex) {
            Log.e(TAG, "observe failed", ex);
        }
    }
}
