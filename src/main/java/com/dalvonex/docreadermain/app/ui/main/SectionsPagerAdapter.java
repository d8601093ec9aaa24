/*
 * Maps each entry of the tabs_list string array to a fragment by comparing the entry, ignoring
 * case, with each tab-name string. The array's length and order set the page count, page titles
 * and page order. The recents tab and the all-files tab get FileListFragment instances whose
 * refresh callbacks reload their lists. Loading runs in the background through AsyncJob, and the
 * sorted list is handed to the fragment on the main thread. The adapter keeps public references to
 * the fragments it builds, so outside callers can trigger refreshRecents and refreshHome.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.analytics.AnalyticsHelp;
import com.arasthel.asyncjob.AsyncJob;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * These hold the fragments getItem created most recently for each tab. Each stays null until
     * its tab has been built.
     */
    public HomeFragment homeFragment;
    public FoldersFragment foldersFragment;
    public FileListFragment fileListFragment;
    public FileListFragment extSpecificFileListFragment;

    public static String TAG = SectionsPagerAdapter.class.getSimpleName();
    private final Context mContext;

    /**
     * Set from the isDev constructor argument.
     */
    boolean DEBUG = false;

    String[] tabsList;

    public SectionsPagerAdapter(Context context, FragmentManager fm,  boolean isDev) {
        super(fm);
        mContext = context;
        DEBUG = isDev;
        // Read once here. Every title must match one of the tab_* strings, ignoring case, or
        // getItem returns null for that position.
        tabsList = mContext.getResources().getStringArray(R.array.tabs_list);
    }

    /**
     * Home, recents and folders get a new instance on each call, which replaces the stored
     * reference. The all-files tab is built only once and then reused.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        String curTab = tabsList[position];

        if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_home))) {
            homeFragment = HomeFragment.newInstance();
            return homeFragment;
        } else if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_recents))) {
            fileListFragment = FileListFragment.newInstance(2, true);
            // Loading starts before the fragment is attached. The result arrives later through
            // loadData on the main thread.
            refreshRecentFiles(fileListFragment);
            // The callback reads the field rather than a captured local, so it refreshes whichever
            // recents fragment was stored last.
            fileListFragment.setRefreshCallback(new Callable() {
                @Override
                public Object call() throws Exception {
                    refreshRecentFiles(fileListFragment);
                    return null;
                }
            });
            return fileListFragment;
        } else if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_folders))) {
            foldersFragment = FoldersFragment.newInstance();
            return foldersFragment;
        } else if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_tools))) {
            return ToolsFragment.newInstance();
        } else if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_settings))) {
            return SettingsFragment.newInstance();
        } else if (curTab.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_all_pdf_files))) {
            // Creation and the first load happen only on the first call. Later calls return the
            // same instance without reloading.
            if (extSpecificFileListFragment == null) {
                Log.d(TAG, "extSpecificFileListFragment is null");
                extSpecificFileListFragment = FileListFragment.newInstance(1, true);
                refreshExtensionFiles();
                extSpecificFileListFragment.setRefreshCallback(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        refreshExtensionFiles();
                        return null;
                    }
                });
            }
            return extSpecificFileListFragment;
        }

        return null;
    }

    /**
     * Takes the application's PDF list if the tabs include the all-PDF tab, otherwise the XLS list
     * if they include the all-XLS tab, otherwise does nothing. PDF wins when both are present.
     * Collections.sort reorders that shared list in place on the main thread.
     */
    public void refreshExtensionFiles() {

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // The array is wrapped in a list only so that contains can be used.
                List<String> tabList = new ArrayList<String>(Arrays.asList(tabsList));
                ArrayList<FileInstanceContent.FileInstance> data = null;
                if (tabList.contains(mContext.getResources().getString(R.string.tab_all_pdf_files)))
                    data = DocReaderApplication.getInstance().pdfFiles;
                else if (tabList.contains(mContext.getResources().getString(R.string.tab_all_xls_files)))
                    data = DocReaderApplication.getInstance().xlsFiles;

                if (data != null) {
                    final ArrayList finalData = data;
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            Collections.sort(finalData, ActivityFileList.getFileComparator());
                            if (extSpecificFileListFragment != null)
                                extSpecificFileListFragment.loadData(finalData);
                            else
                                AnalyticsHelp.getInstance().logError(TAG + " > refreshRecentFiles > doOnMainThread",
                                        "Unable to refresh data. File Tab Not Found.");
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads every row from the recents database on a background thread and copies each into a
     * FileInstance. The list is then sorted with the file comparator on the main thread and handed
     * to the given fragment. A null fragment is logged as an error instead.
     */
    public void refreshRecentFiles(FileListFragment fileListFragment) {
        Log.d(TAG, "refreshRecentFiles");
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                Log.d(MainActivity.TAG, "fetch files from DB");
                List<FileInstanceDB> tempData = FileDatabase.getRecentsInstance(mContext).userDao().getAll();
                if (tempData != null) Log.d(MainActivity.TAG, "size = " + tempData.size());
                final ArrayList<FileInstanceContent.FileInstance> data = new ArrayList<>();

                Iterator<FileInstanceDB> it = tempData.iterator();
                while (it.hasNext()) {
                    FileInstanceDB temp = it.next();
                    // Carries over name, path, size and access time from each database row.
                    FileInstanceContent.FileInstance instance = new FileInstanceContent.FileInstance(temp.fileName, temp.filePath, temp.fileSize, temp.timeAccessed);
                    Log.d(MainActivity.TAG, "      recent file = " + instance.title);
                    data.add(instance);
                }

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        Collections.sort(data, ActivityFileList.getFileComparator());
                        if (fileListFragment != null) {
                            fileListFragment.loadData(data);
                        } else
                            AnalyticsHelp.getInstance().logError(TAG + " > refreshRecentFiles > doOnMainThread",
                                    "Unable to refresh data. File Tab Not Found.");

                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabsList[position];
    }

    @Override
    public int getCount() {
        return tabsList.length;
    }

    /**
     * Passes the current field, so if the recents tab has not been built yet, refreshRecentFiles
     * takes its null branch and logs an error.
     */
    public void refreshRecents() {
        refreshRecentFiles(fileListFragment);
    }

    /**
     * Does nothing until the home tab exists, and passes this class's TAG as the source of the
     * refresh.
     */
    public void refreshHome() {
        if (homeFragment != null)
            homeFragment.refreshEvent(TAG);
    }

}
