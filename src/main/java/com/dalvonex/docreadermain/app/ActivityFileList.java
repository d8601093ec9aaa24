/*
 * Lists files in a fragment, filtered by a type or by a folder taken from an ACTION_SHOW_FILES
 * intent, and opens a chosen file in the matching viewer. onCreate builds the FileListFragment and
 * the banner. onResume reads the intent into SHOW_TYPE or FOLDER_NAME, runs process() once storage
 * permission is held, then empties the intent. process() picks a list held by
 * DocReaderApplication, sorts it newest first and hands it to the fragment; the static handleFile
 * records the file in recents in the background and dispatches on the lowercase extension.
 */
package com.dalvonex.docreadermain.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ads.control.AdHelpMain;
import com.analytics.AnalyticsHelp;
import com.arasthel.asyncjob.AsyncJob;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.docreadermain.app.ui.main.FileListFragment;
import com.dalvonex.docreadermain.formats.html.HTMLViewActivity;
import com.dalvonex.docreadermain.utils.PermissionUtils;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;
import com.wxiwei.office.officereader.AppActivity;

import es.dmoral.toasty.Toasty;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ActivityFileList extends AppCompatActivity {

    public static String TAG = ActivityFileList.class.getCanonicalName();

    BottomNavigationView bottomNavigationView;
    FileListFragment fileListFragment;
    DocReaderApplication app;
    int mColumnCount = 1;
    /**
     * Filled from the intent's type extra, such as ".pdf" or "all"; selects which application list
     * process() shows.
     */
    public String SHOW_TYPE = null;
    /**
     * Folder name matched against file paths; when both fields are set, process() uses the folder.
     */
    public String FOLDER_NAME = null;

    /**
     * Uses replace, so a fragment restored after recreation gives way to the new one; it is
     * called once per onCreate.
     */
    void loadFragment(Fragment fragment) {
        Log.d(TAG,"loadFragment");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);

        AdHelpMain.getInstance().setCurrentActivity(this);

        app = (DocReaderApplication) DocReaderApplication.getInstance();

        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_list_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (DocReaderApplication.isDark) {
            toolbar.setBackgroundColor(
                    getResources().getColor(R.color.window_background_dark)
            );
            toolbar.setTitleTextColor(
                    getResources().getColor(R.color.white)
            );

        } else {
            toolbar.setBackgroundColor(
                    getResources().getColor(R.color.window_background)
            );
            toolbar.setTitleTextColor(
                    getResources().getColor(R.color.black)
            );
        }

        fileListFragment = FileListFragment.newInstance(1, true);

        // Reloads through the fragment's adapter, so that adapter must exist before the fragment
        // calls back.
        fileListFragment.setRefreshCallback(new Callable() {
            @Override
            public Object call() throws Exception {
                fileListFragment.fileInstanceRecyclerViewAdapter.refreshData();
                return null;
            }
        });

        loadFragment(fileListFragment);


        // render banner if available
        AdHelpMain.getInstance().renderPreloadedBanner(
                0,
                this,
                findViewById(R.id.rootAdView));
    }

    @Override
    protected void onResume() {
        String action = getIntent().getAction();
        if (action != null) {
            // Compared ignoring case; after clearIntent the action is "", so a later onResume, for
            // example on return from a viewer, skips this block and the list is not reloaded.
            if (action.equalsIgnoreCase(Consts.ACTION_SHOW_FILES)) {

                // A type extra takes precedence; the folder extra is read only when no type is
                // present.
                if (getIntent().hasExtra("type")) {
                    try {
                        SHOW_TYPE =
                                getIntent().getExtras().getString("type");
                    } catch (Exception e) {
                        Log.e(TAG, "error getting the type = " + e.getMessage());
                    }
                } else if (getIntent().hasExtra("folder")) {
                    FOLDER_NAME =
                            getIntent().getExtras().getString("folder");
                }

                // Without the permission, process() runs later through this callback or through
                // onRequestPermissionsResult.
                if (PermissionUtils.checkPermission(this)) {
                    process();
                } else {
                    PermissionUtils.requestPermission("onResume", this, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            process();
                            return null;
                        }
                    }, null);
                }
            }
        }

        // Runs even when the action did not match, so any intent is consumed on the first resume;
        // the expired extra marks it as used.
        clearIntent();

        super.onResume();
    }

    void clearIntent() {
        getIntent().replaceExtras(new Bundle());
        getIntent().setAction("");
        getIntent().setData(null);
        getIntent().setFlags(0);
        getIntent().putExtra("expired", true);
    }

    void process() {
        if (SHOW_TYPE != null) {
            Log.d(TAG,"process, SHOW_TYPE = " + SHOW_TYPE);
            // Example: ".pdf" becomes "Showing PDF file(s)"; dots are stripped before
            // upper-casing, so "all" reads "Showing ALL file(s)".
            getSupportActionBar().setTitle("Showing " + SHOW_TYPE.replace(".", "").toUpperCase() + " file(s)");
        } else if (FOLDER_NAME != null) {
            Log.d(TAG,"process, FOLDER = " + FOLDER_NAME);
            getSupportActionBar().setTitle(FOLDER_NAME);
        }


        if (FOLDER_NAME != null) {
            ArrayList<FileInstanceContent.FileInstance> all = DocReaderApplication.getInstance().getAllFiles();
            ArrayList<FileInstanceContent.FileInstance> pdf = new ArrayList<>();
            for (FileInstanceContent.FileInstance f : all) {
                // Plain substring test on the whole path: a folder name "Docs" also matches
                // "/sdcard/MyDocs/a.pdf".
                if (f.path.contains(FOLDER_NAME)) {
                    pdf.add(f);
                }
            }

            // Only the filtered copy is sorted, so the application's list keeps its order here.
            Collections.sort(pdf, getFileComparator());
            fileListFragment.loadData(pdf);
        } else if (SHOW_TYPE != null) {
            // Each case sorts the application's shared list in place, so other screens see the new
            // order; a null list leaves the fragment as it was.
            switch (SHOW_TYPE) {
                case ".pdf":
                    if (app.pdfFiles != null) {
                        Collections.sort(app.pdfFiles, getFileComparator());
                        fileListFragment.loadData(app.pdfFiles);
                    }
                    break;
                case ".epub":
                    if (app.epubFiles != null) {
                        Collections.sort(app.epubFiles, getFileComparator());
                        fileListFragment.loadData(app.epubFiles);
                    }
                    break;
                case ".txt":
                    if (app.txtFiles != null) {
                        Collections.sort(app.txtFiles, getFileComparator());
                        fileListFragment.loadData(app.txtFiles);
                    }
                    break;
                case ".docx":
                case ".doc":
                case ".docm":
                case ".dotx":
                case ".dotm":
                case ".dot":
                    if (app.docxFiles != null) {
                        Collections.sort(app.docxFiles, getFileComparator());
                        fileListFragment.loadData(app.docxFiles);
                    }
                    break;
                case ".ppt":
                case ".pptx":
                    if (app.pptFiles != null) {
                        Collections.sort(app.pptFiles, getFileComparator());
                        fileListFragment.loadData(app.pptFiles);
                    }
                    break;
                case ".xls":
                case ".xlsx":
                case ".xlsm":
                case ".xltm":
                case ".xltx":
                case ".csv":
                    if (app.xlsFiles != null) {
                        Collections.sort(app.xlsFiles, getFileComparator());
                        fileListFragment.loadData(app.xlsFiles);
                    }
                    break;
                case ".html":
                    if (app.htmlFiles != null) {
                        Collections.sort(app.htmlFiles, getFileComparator());
                        fileListFragment.loadData(app.htmlFiles);
                    }
                    break;
                // The .png type selects the jpgFiles list.
                case ".png":
                    if (app.jpgFiles != null) {
                        Collections.sort(app.jpgFiles, getFileComparator());
                        fileListFragment.loadData(app.jpgFiles);
                    }
                    break;
                // "all" and any type not listed show every file.
                case "all":
                default:
                    showAllFiles();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storage picker of the list's choose-file button answers here, as in MainActivity.
        ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
        // Only the first picked name is opened.
        if (requestCode == MainActivity.EX_FILE_PICKER_RESULT && result != null && result.getCount() > 0) {
            handleFile(this, result.getPath(), result.getNames().get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; on grant, process() runs with the fields already set in
        // onResume.
        if (requestCode == PermissionUtils.PERMISSION_STORAGE_CODE) {
            // An empty grantResults counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission Granted, Now you can use local drive .");
                process();
            } else {
                Toasty.error(this, "Storage permission is required for app to work").show();
                Log.e(TAG, "Permission Denied, You cannot use local drive .");
            }
        }
    }


    void showAllFiles() {
        // The list from getAllFiles is sorted in place as well.
        ArrayList<FileInstanceContent.FileInstance> listFiles = app.getAllFiles();
        Log.d(TAG, "listFiles size = " + listFiles.size());

        Collections.sort(listFiles, getFileComparator());
        fileListFragment.loadData(listFiles);
    }

    public static Comparator<FileInstanceContent.FileInstance> getFileComparator() {
        // Example: dates 100 and 200 give Long.compare(200, 100) = 1, so the file dated 200 comes
        // first.
        return new Comparator<FileInstanceContent.FileInstance>() {
            @Override
            public int compare(FileInstanceContent.FileInstance lhs, FileInstanceContent.FileInstance rhs) {
                // newest first
                return Long.compare(rhs.dateModified, lhs.dateModified);
            }
        };
    }

    public static void handleFile(Activity activity, String path, final String name) {
        // Path and name are joined with no separator, so path must end with one: "/sdcard/Docs/" +
        // "a.pdf" gives "/sdcard/Docs/a.pdf".
        String full_path = path + name;

        Log.d(Consts.TAG_INTENT_FILE_OPEN_NATIVE, "handleFile : fullPath = " + full_path);
        File file = new File(full_path);
        //add to recents
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    Log.d(TAG, "add file to recents");
                    FileDatabase fileDatabase =
                            FileDatabase.getRecentsInstance(activity);
                    FileInstanceDB fileInstanceDB = new FileInstanceDB();
                    fileInstanceDB.fileName = name;
                    fileInstanceDB.filePath = path + name;
                    fileInstanceDB.timeAccessed = new Date().getTime();
                    fileInstanceDB.fileSize = file.length();

                    fileDatabase.userDao().insertAll(fileInstanceDB);
                } catch (Exception e) {
                    Log.e(TAG, "error adding file to recents");
                }
            }
        });

        // Lowercasing makes the extension checks case-insensitive: "Report.PDF" ends with ".pdf".
        String lower_case_name = name.toLowerCase();
        Log.d(Consts.TAG_INTENT_FILE_OPEN_NATIVE, "lower_case_name = " + lower_case_name);
        if (file.exists()) {
            // PDFs go to the PDF viewer with a file URI and the dark-mode flag; a failed launch is
            // ignored.
            if (lower_case_name.endsWith(".pdf")) {
                try {
                    File pdfFile = new File(full_path);
                    Intent intent = new Intent(activity, MainActivityPdfviewer_.class);
                    intent.setData(Uri.fromFile(pdfFile));
                    intent.putExtra("isDark", DocReaderApplication.isDark);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            } else if (lower_case_name.endsWith(".docx") ||
                    lower_case_name.endsWith(".doc") ||
                    lower_case_name.endsWith(".docm") ||
                    lower_case_name.endsWith(".dot") ||
                    lower_case_name.endsWith(".dotx") ||
                    lower_case_name.endsWith(".txt") ||
                    lower_case_name.endsWith(".ppt") ||
                    lower_case_name.endsWith(".pptx") ||
                    lower_case_name.endsWith(".ppa") ||
                    lower_case_name.endsWith(".pps") ||
                    lower_case_name.endsWith(".xlsx") ||
                    lower_case_name.endsWith(".xlsm") ||
                    lower_case_name.endsWith(".xlsb") ||
                    lower_case_name.endsWith(".xlam") ||
                    lower_case_name.endsWith(".xltm") ||
                    lower_case_name.endsWith(".xltx") ||
                    lower_case_name.endsWith(".csv") ||
                    lower_case_name.endsWith(".xls")) {
                // Office formats and .txt go to AppActivity with the path as an extra, started for
                // a result with request code 1.
                try {
                    Intent intent = new Intent();
                    intent.setClass(activity, AppActivity.class);
                    intent.putExtra("isDark", DocReaderApplication.isDark);
                    intent.putExtra("filePath", full_path);
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                }
            } else if (lower_case_name.endsWith(".html")) {
                try {
                    Intent intent = new Intent(activity, HTMLViewActivity.class);
                    intent.putExtra(Consts.KEY_VIEW_FILE_PATH, full_path);
                    // The same path fills both the view path and the original path extras.
                    intent.putExtra(Consts.KEY_ORIGINAL_FILE_PATH, full_path);
                    intent.putExtra("isDark", DocReaderApplication.isDark);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                // Any other extension gets a toast and an analytics event carrying the lowercased
                // name; analytics errors are dropped.
                Toasty.error(
                        activity,
                        "This document is not supported"
                ).show();
                try {
                    Map<String, String> props = new HashMap<>();
                    props.put("file_name", lower_case_name);
                    AnalyticsHelp.getInstance().logEvent(DocReaderApplication.EVENT_DOC_UNSUPPORTED, props);
                } catch (Exception e) {
                }
            }
        } else {
            Toasty.error(
                    activity,
                    "File does not exist"
            ).show();
        }
    }
}
