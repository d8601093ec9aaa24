/*
 * The process-wide Application. In onCreate it loads the dark-mode and notification flags from
 * default shared preferences into static fields, starts or stops the file-observer service to
 * match, and initialises the consent, analytics, ad, notification and theming helpers. It also
 * holds public per-format file lists, which this class does not assign. From those lists it builds
 * a merged file list and a map of parent folders with file counts. The setters update both the
 * static flag and the stored preference.
 */
package com.dalvonex.docreadermain.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.ads.control.AdHelpMain;
import com.analytics.AnalyticsHelp;
import com.gdpr.GDPRHelp;
import com.jaredrummler.cyanea.Cyanea;
import com.kochava.base.Tracker;
import com.notifications.NotificationChannel;
import com.notifications.NotificationHelp;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.SplashActivity;
import com.dalvonex.docreadermain.app.adapters.FolderInstance;
import com.dalvonex.docreadermain.app.adapters.FoldersAdapter;
import com.dalvonex.docreadermain.app.services.FileSystemObserverService;
import com.dalvonex.docreadermain.app.services.ServiceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DocReaderApplication extends MultiDexApplication {

    public static String TAG = "DocReaderApplication";

    public static final String SECTION_RECENT_FILES = "section_recent_files";
    public static final String SECTION_STORAGE_USED = "section_storage_used";
    public static final String SECTION_TOP_FOLDERS = "section_top_folders";
    public static final String SECTION_ALL_FORMATS =  "section_all_formats";
    public static final String SECTION_CHOOSE_FROM_STORAGE_CARD = "choose_from_storage";
    public static final String SECTION_DRIVE_FILES = "section_drive_files";
    public static final String SECTION_NATIVE_BANNER_AD = "native_banner_ad";
    public static String CHANNEL_NOTIFIY_NEW_FILE = "New File Notification Channel";
    // The id the new-file channel is registered under; notifications are posted to this id.
    public static final String CHANNEL_ID_NEW_FILE = "CHANNEL_NOTIFIY_NEW_FILE";
    public static String EVENT_DOC_UNSUPPORTED = "unsupported_doc_opened";

    public ArrayList<String> fileNames;

    public static final String FOLDERS_MAIN = "main folders";
    public static final String FOLDERS_ALL = "all folders";


    /**
     * One list per format, and any of them may be null. getAllFiles merges only the docx, pdf, txt
     * and xls lists.
     */
    public ArrayList<FileInstanceContent.FileInstance> pdfFiles, docxFiles, txtFiles, xlsFiles, pptFiles, epubFiles, htmlFiles, jpgFiles;

    /**
     * These are the defaults until onCreate reads preferences. Activities read isDark before
     * setContentView to choose their theme.
     */
    public static  boolean isDark=false;
    public static  boolean isNoty=true;
    /**
     * Assigned in onCreate, so getInstance() returns null before that.
     */
    public static DocReaderApplication docReaderApplicationInstance;


    public static DocReaderApplication getInstance() {
        return docReaderApplicationInstance;
    }


    static {
        // The static block runs when the class loads, before onCreate. It makes POI's XML stream
        // factory lookups resolve to the Aalto StAX implementations named here.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The keys "darkMode" and "noti" must match the ones written by setIsDarkModeEnabled and
        // setIsNotify. The defaults are dark mode off and notifications on.
        isDark =sp.getBoolean("darkMode", false);
        isNoty =sp.getBoolean("noti", true);
        docReaderApplicationInstance=this;

        // With notifications on, the observer service is started. Otherwise the service is sent
        // the stop action, and a RuntimeException from startService, which Android can raise when
        // a background start is refused, is printed and ignored.
        if (isNoty) {
            ServiceUtils.startService(getApplicationContext(), FileSystemObserverService.class);
        } else {
            Intent intent = new Intent(getApplicationContext(), FileSystemObserverService.class);
            intent.setAction("ACTION.STOPFOREGROUND_ACTION");
            try {
                startService(intent);
            } catch (RuntimeException r) {
                r.printStackTrace();
            }
        }

        setupKochava();
        GDPRHelp.getInstance().init(getApplicationContext(), false);
        AnalyticsHelp.getInstance().init(getApplicationContext(), SplashActivity.class, false);

        AdHelpMain.getInstance().init(getApplicationContext(), false);

        AdHelpMain.getInstance().setBrandingInfo(getResources().getString(R.string.app_name), getResources().getDrawable(R.drawable.icon), getResources().getColor(R.color.colorPrimary));
        NotificationHelp.getInstance().addNotificationChannel(new NotificationChannel(CHANNEL_ID_NEW_FILE, CHANNEL_NOTIFIY_NEW_FILE));
        NotificationHelp.getInstance().init(getApplicationContext(), R.drawable.icon, false);
        Cyanea.init(this, getResources());
    }

    void setAdOrdering() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets classes from secondary dex files load. On platforms with native multidex support,
        // it does nothing.
        MultiDex.install(this);
    }

    private void setupKochava() {
        Log.d(TAG, "setup kochava");
        String kochavaID = getResources().getString(R.string.kochava_id);
        Log.d(TAG, "kochavaID = "+kochavaID);
        // A resource value of "NA", in any letter case, skips tracker setup.
        if(!kochavaID.equalsIgnoreCase("NA")) {
            Tracker.configure(new Tracker.Configuration(getApplicationContext())
                                      .setAppGuid(kochavaID));
        }
    }

    /**
     * Groups the merged files by parent directory, keyed by the full path. For example,
     * "/sd/Download/a.pdf" and "/sd/Download/b.pdf" produce the key "/sd/Download" with the name
     * "Download" and a count of 2. FOLDERS_MAIN keeps only folders whose lower-cased name is in
     * FoldersAdapter.mainFolders; FOLDERS_ALL and any other string keep every folder.
     */
    public Map<String, FolderInstance> getFolders(String folderType) {
        Map<String, FolderInstance> folders = new HashMap<>();
        ArrayList<FileInstanceContent.FileInstance> allFiles = getAllFiles();
        String filePath, parentFolderPath, parentFolderName;
        String[] folderSplit;
        FolderInstance folderInstance;

        for (FileInstanceContent.FileInstance item : allFiles) {
            filePath = item.path;

            parentFolderPath = new File(filePath).getParent();
            folderSplit = parentFolderPath.split("/");
            parentFolderName = folderSplit[folderSplit.length - 1];
            if (folders.containsKey(parentFolderPath)) {
                folderInstance = folders.get(parentFolderPath);
                // This is the object already stored in the map, so incrementing it updates that
                // entry, and the put below stores the same object again.
                folderInstance.count++;
            } else {
                folderInstance = new FolderInstance(parentFolderName, parentFolderPath, 1, 0l);
            }

            // only the main folder list is filtered; any other type keeps every folder
            switch (folderType) {

                case FOLDERS_MAIN:
                    if (FoldersAdapter.mainFolders.contains(parentFolderName.toLowerCase())) {
                        folders.put(parentFolderPath, folderInstance);
                    }
                    break;
                case FOLDERS_ALL:
                default:
                    folders.put(parentFolderPath, folderInstance);
                    break;
            }


        }

        return folders;
    }


    /**
     * Returns a new list on each call, in the order docx, pdf, txt, xls, skipping any list that is
     * null. The ppt, epub, html and jpg lists are not included, and the elements are the same
     * objects as in the source lists.
     */
    public ArrayList<FileInstanceContent.FileInstance> getAllFiles() {
        ArrayList<FileInstanceContent.FileInstance> allFiles = new ArrayList<>();
        if (docxFiles != null) {
            allFiles.addAll(docxFiles);
        }
        if (pdfFiles != null) {
            allFiles.addAll(pdfFiles);
        }
        if (txtFiles != null) {
            allFiles.addAll(txtFiles);
        }
        if (xlsFiles != null) {
            allFiles.addAll(xlsFiles);
        }
        return allFiles;
    }


    @Override
    public void onLowMemory() {
        Log.w(TAG, "Low memory!");
        // A failing log call is caught, so it does not stop the super call below.
        try {
            AnalyticsHelp.getInstance().logEvent(AnalyticsHelp.EVENT_LOW_MEMORY, null);
        } catch (Exception e) {
            //no handling
        }
        super.onLowMemory();
    }

    public boolean isDarkModeEnabled(){
        return isDark;
    }

    /**
     * The static flag changes at once, and apply() saves the preference asynchronously. Activities
     * that are already created keep their theme until they are recreated.
     */
    public void setIsDarkModeEnabled(boolean isDarkModeEnabled){
        isDark =isDarkModeEnabled;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("darkMode",isDarkModeEnabled);
        editor.apply();
    }

    public boolean isNotify(){
        return isNoty;
    }

    /**
     * Updates only the flag and the preference. The observer service is started or stopped only in
     * onCreate.
     */
    public void setIsNotify(boolean isNotify){
        isNoty =isNotify;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("noti",isNotify);
        editor.apply();
    }

}
