/*
 * Builds the home tab: it inflates a fixed list of sections into one container, then fills in
 * category counts, top folders, storage usage and recent files, and sends file-open requests to
 * ActivityFileList. A scan starts through refreshEvent, which turns on the swipe spinner and calls
 * refreshFiles. refreshFiles resets the application's per-format lists in the background, runs
 * StorageDataHelper, and then calls back to redraw the category and folder grids through
 * refreshFilesRelatedViews. Permission results, the launching intent and picker results lead to
 * onPermissionGranted, checkIntent or the PickiT callbacks. Each of these ends by passing a parent
 * folder and a file name to ActivityFileList.handleFile. Several flags are static, so every
 * instance of this fragment in the process shares them.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.AdHelpMain;
import com.analytics.AnalyticsHelp;
import com.arasthel.asyncjob.AsyncJob;
import com.billing.BillingHelp;
import com.billing.FeatureExplainerBillingActivityNative;
import com.ads.DebugAdActivity;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.pdftools.utils.StringUtils;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.docreadermain.app.adapters.CategoryItem;
import com.dalvonex.docreadermain.app.adapters.CatetgoryAdapter;
import com.dalvonex.docreadermain.app.adapters.FolderInstance;
import com.dalvonex.docreadermain.app.adapters.FoldersAdapter;
import com.dalvonex.docreadermain.app.data.FileDatabase;
import com.dalvonex.docreadermain.app.data.FileInstanceDB;
import com.dalvonex.docreadermain.app.storagedata.DataFetchListener;
import com.dalvonex.docreadermain.app.storagedata.StorageDataHelper;
import com.dalvonex.docreadermain.app.tools.utils.StorageUtils;
import com.dalvonex.docreadermain.utils.CommonsWareFileUtils;
import com.dalvonex.docreadermain.utils.PathUtils;
import com.dalvonex.docreadermain.utils.PermissionUtils;
import com.dalvonex.docreadermain.utils.RealPathUtils;
import com.utils.MsgHandler;
import com.utils.UtilsApp;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements the swipe-refresh listener, so a pull-down reaches onRefresh. It is also the PickiT
 * callback target, so URIs resolved by the picker come back through the PickiTon methods below.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PickiTCallbacks {

    private static final String TAG = "HomeFragment";
    /**
     * The last fragment built by newInstance, which getInstance returns. onDestroy clears it only
     * while it still points at the fragment being destroyed.
     */
    private static HomeFragment instance;
    ScrollView scrollView;
    GridView categoryGridView, foldersGridView;
    ArrayList<CategoryItem> categoryItems;
    CatetgoryAdapter catetgoryAdapter;
    FoldersAdapter foldersAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    DocReaderApplication app;
    /**
     * Set to true on every refreshCategoryView call. onResume reads it to skip a redraw once the
     * grid has been drawn. Because it is static, it stays true when the fragment is recreated in
     * the same process.
     */
    public static boolean category_view_refreshed = false;

    /**
     * Set to true at the start of every refreshFiles call. When the file count is zero, onResume
     * starts a new scan only while this is still false.
     */
    public static boolean fetched_files_once = false;
    StorageDataHelper storageDataHelper;
    ShimmerFrameLayout recentsContainerShimmer;
    View root;
    /**
     * The order in which renderSection appends layouts to internal_container.
     * SECTION_NATIVE_BANNER_AD appears twice, so two banner views are inflated: the first gets id
     * ad1 and the second ad2.
     */
    public static List<String> sections = Arrays.asList(DocReaderApplication.SECTION_CHOOSE_FROM_STORAGE_CARD, DocReaderApplication.SECTION_NATIVE_BANNER_AD,
            DocReaderApplication.SECTION_ALL_FORMATS, DocReaderApplication.SECTION_STORAGE_USED, DocReaderApplication.SECTION_RECENT_FILES,
            DocReaderApplication.SECTION_NATIVE_BANNER_AD, DocReaderApplication.SECTION_TOP_FOLDERS, DocReaderApplication.SECTION_DRIVE_FILES);
    private PageViewModel pageViewModel;
    /**
     * Request code for the two cloud-app pickers; onActivityResult sends results with this code to
     * PickiT. Results with request code 0 come from the app-settings screen instead.
     */
    private int INTENT_REQUEST_PICK_FILE_CODE = 101;
    /**
     * Counts the banner sections inflated so far; renderSection maps 0, 1 and 2 to ad1, ad2 and
     * ad3. Higher counts leave the inflated view's own id in place.
     */
    int adsRendered = 0;
    ProgressDialog dialog;
    PickiT pickiT;
    /**
     * Created in PickiTonUriReturned and cancelled in PickiTonStartListener.
     */
    private ProgressDialog progressBar;

    /**
     * Also stores the new fragment in the static instance, so a later getInstance returns it. The
     * arguments bundle is empty.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    /**
     * Creates a fragment through newInstance when none is stored, so this never returns null.
     */
    public static HomeFragment getInstance() {
        if (instance == null)
            instance = newInstance();

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = DocReaderApplication.getInstance();
        storageDataHelper = new StorageDataHelper(getActivity());

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // root must be set before the loop below, because renderSection looks up
        // internal_container on it.
        root = inflater.inflate(R.layout.fragment_home, container, false);
        // Each section is appended to the end of the container, so the screen follows the order of
        // the sections list.
        for (String section : sections) {
            Log.d(TAG, "rendering section = " + section);
            renderSection(section);
        }
        // Both adapters must exist before refreshFilesRelatedViews runs further down:
        // refreshCategoryView calls setData on the category adapter and refreshFolderView writes
        // into the folder adapter's list.
        catetgoryAdapter = new CatetgoryAdapter(getContext());
        foldersAdapter = new FoldersAdapter(getContext(), FoldersAdapter.TYPE_FULL);

        setupRecents(root);

        foldersGridView = root.findViewById(R.id.foldersGridView);
        foldersGridView.setAdapter(foldersAdapter);

        categoryGridView = root.findViewById(R.id.categoryGridView);
        categoryGridView.setAdapter(catetgoryAdapter);

        // The first pass uses isEmpty true, so every category count is 0. Real counts appear when
        // a scan callback later calls refreshFilesRelatedViews(false).
        refreshFilesRelatedViews(true);
        refreshStorageCard();

        root.findViewById(R.id.choose_file_home).setOnClickListener(v -> {
            MainActivity.chooseFromDir(getActivity());
        });
        root.findViewById(R.id.card_drive_home).setOnClickListener(v -> {
            String gDriveAppPackageName = "com.google.android.apps.docs";
            // When the package is missing, only a snackbar is shown and no intent is sent.
            if (appInstalledOrNot(gDriveAppPackageName)) {
                Intent intent;
                // The MediaStore URI chosen here by mount state does not reach the picker. setType
                // clears an intent's data, and setAction then replaces ACTION_PICK. The intent
                // finally sent is ACTION_GET_CONTENT for any type, limited to the Drive package.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                }
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.putExtra("return-data", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(gDriveAppPackageName);

                // The result returns to onActivityResult under INTENT_REQUEST_PICK_FILE_CODE,
                // where PickiT turns the URI into a path.
                startActivityForResult(intent, INTENT_REQUEST_PICK_FILE_CODE);
            } else {
                StringUtils.getInstance().showSnackbar(getActivity(), "Google drive is not installed!");
            }
        });
        // Same flow as the Drive card above, limited to the Dropbox package and with its own
        // snackbar text.
        root.findViewById(R.id.card_dropbox_home).setOnClickListener(v -> {
            String dropboxAppPackageName = "com.dropbox.android";
            if (appInstalledOrNot(dropboxAppPackageName)) {
                Intent intent;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                }
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.putExtra("return-data", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(dropboxAppPackageName);

                startActivityForResult(intent, INTENT_REQUEST_PICK_FILE_CODE);
            } else {
                StringUtils.getInstance().showSnackbar(getActivity(), "Dropbox is not installed!");
            }
        });
        swipeRefreshLayout = root.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // checkIntent reads this for content URIs, and it creates one itself if it runs while this
        // is still unset.
        pickiT = new PickiT(getContext(), this, getActivity());

        // With permission, the launching intent is handled now. Otherwise PermissionUtils gets
        // both callbacks; the success one goes through onPermissionGranted, which calls
        // checkIntent then.
        if (PermissionUtils.checkPermission(getActivity())) {
            checkIntent();
        } else {
            PermissionUtils.requestPermission("onCreateView", getActivity(), getCallable("success"), getCallable("failure"));
        }
        // Runs whether or not permission was granted. It relies on swipeRefreshLayout, so it must
        // come after that view is looked up.
        refreshEvent("onCreateView");

        // The premium message is hidden by default; only premium users see it, and tapping it
        // opens the billing explainer screen.
        if (BillingHelp.getInstance().isPremium()) {
            View proMsg = root.findViewById(R.id.pro_user_msg);
            proMsg.setVisibility(View.VISIBLE);
            proMsg.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), FeatureExplainerBillingActivityNative.class));
            });
        }

        if (AdHelpMain.DEBUG) {
            View isDebug = root.findViewById(R.id.is_debug);
            // Looked up and null-checked because the inflated layout may not contain this view.
            if (isDebug != null) {
                isDebug.setVisibility(View.VISIBLE);
                root.findViewById(R.id.is_debug).setOnClickListener(v -> {
                    getActivity().startActivity(new Intent(getActivity(), DebugAdActivity.class));
                });
            }
        }
        return root;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that exception
     * is the only route to false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sections are inflated with a null parent, so width, height and margins come only from the
     * LayoutParams built at the end of the method. An id not handled by the switch leaves section
     * null, and nothing is added.
     */
    private void renderSection(String sectionId) {
        LinearLayout internalContainer = root.findViewById(R.id.internal_container);
        View section = null;
        switch (sectionId) {
            case DocReaderApplication.SECTION_ALL_FORMATS:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_all_formats, null);
                break;
            case DocReaderApplication.SECTION_RECENT_FILES:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_recent_items, null);
                break;
            case DocReaderApplication.SECTION_TOP_FOLDERS:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_top_folders, null);
                break;
            case DocReaderApplication.SECTION_DRIVE_FILES:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_drive_browse, null);
                break;
            case DocReaderApplication.SECTION_STORAGE_USED:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_storage_used, null);
                break;
            case DocReaderApplication.SECTION_CHOOSE_FROM_STORAGE_CARD:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_choose_from_storage, null);
                break;
            case DocReaderApplication.SECTION_NATIVE_BANNER_AD:
                section = this.getActivity().getLayoutInflater().inflate(R.layout.section_native_banner, null);
                // Gives each banner a distinct id so they can be told apart later. For example,
                // the first banner section sees adsRendered 0 and gets ad1, and the counter
                // becomes 1; the second gets ad2.
                switch (adsRendered) {
                    case 0:
                        section.setId(R.id.ad1);
                        break;
                    case 1:
                        section.setId(R.id.ad2);
                        break;
                    case 2:
                        section.setId(R.id.ad3);
                        break;
                }
                adsRendered++;
                // The banner fills the rootAdView found inside this section, not inside root, so
                // each ad section holds its own ad.
                AdHelpMain.getInstance().renderPreloadedBanner(0, getActivity(), section.findViewById(R.id.rootAdView));
                break;
        }
        if (section != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these are 10 px on the left and right, whatever the
            // screen density.
            lp.setMargins(10, 0, 10, 0);
            internalContainer.addView(section, lp);
        }
    }

    /**
     * Builds the permission callbacks passed to PermissionUtils. "success" and either "failed" or
     * "failure" each get a callback; any other type returns null.
     */
    Callable<Void> getCallable(String type) {
        Callable<Void> cb = null;
        switch (type) {
            case "success":
                cb = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        onPermissionGranted("PermissionUtils.requestPermission");
                        return null;
                    }
                };
                break;
            case "failed":
            case "failure":
                cb = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Shows an error with an "Allow" action. Tapping it asks for permission
                        // again, so each new denial returns to this same message.
                        MsgHandler.showMessage(
                                "Storage access required to view & list your files. Click allow to give this permission",
                                MsgHandler.TYPE_ERROR,
                                getActivity(),
                                "Allow",
                                new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Fresh callbacks come from getCallable on every retry, so
                                        // a later grant still reaches onPermissionGranted.
                                        PermissionUtils.requestPermission("retryFailedAccessRequest", getActivity(), getCallable("success"), getCallable("failure"));
                                        return null;
                                    }
                                },
                                false);
                        return null;
                    }
                };
                break;
        }
        return cb;
    }

    /**
     * The whole body sits in one try block, so a missing view, a storage query error, or a total
     * size of zero (division by zero below) is only logged. Any text already set stays on screen.
     */
    private void refreshStorageCard() {
        try {
            root.findViewById(R.id.card_storage_home).setOnClickListener(v -> {
                MainActivity.chooseFromDir(getActivity());
            });
            String storage_avail_formatted = StorageUtils.getAvailableInternalMemorySizeFormatted();
            String storage_total_formatted = StorageUtils.getTotalInternalMemorySizeFormatted();
            ((TextView) root.findViewById(R.id.storage_avail)).setText(storage_avail_formatted);
            ((TextView) root.findViewById(R.id.storage_total)).setText(storage_total_formatted);

            MyProgressFormatter formatter = new MyProgressFormatter();
            CircleProgressBar circleProgressBar = root.findViewById(R.id.line_progress);
            circleProgressBar.setProgressFormatter(formatter);

            formatter.format(100, 100);
            // Used share as a whole percent, multiplied before dividing so long arithmetic keeps
            // precision. For example, total 64,000 and available 16,000 give (64,000 - 16,000) *
            // 100 / 64,000 = 75.
            long per = (StorageUtils.getTotalInternalMemorySize() - StorageUtils.getAvailableInternalMemorySize()) * 100L / StorageUtils.getTotalInternalMemorySize();
            circleProgressBar.setProgress((int) Math.floor(per));
        } catch (Exception e) {
            Log.e(TAG, "e = " + e.getMessage());
        }
    }

    /**
     * Shows a shimmer while recent files load. Rows come from the recents database on an AsyncJob
     * background thread; the list is then sorted and handed to the adapter on the main thread.
     * This method also wires the two "view all" links.
     */
    void setupRecents(View root) {
        recentsContainerShimmer = root.findViewById(R.id.recents_container_shimmer);
        recentsContainerShimmer.setVisibility(View.VISIBLE);
        recentsContainerShimmer.startShimmer();
        RecyclerView recyclerView = root.findViewById(R.id.recent_files);
        // Taken now: the fragment may be detached by the time the background job runs.
        final Context appContext = getActivity().getApplicationContext();
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, 1));

        // The adapter starts with FileInstanceContent.ITEMS; setValues replaces them once the
        // database rows arrive.
        FileInstanceRecyclerViewAdapter fileInstanceRecyclerViewAdapter = new FileInstanceRecyclerViewAdapter(FileInstanceContent.ITEMS, getActivity(), 1, FileInstanceRecyclerViewAdapter.PURPOSE_DEFAULT);
        recyclerView.setAdapter(fileInstanceRecyclerViewAdapter);
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                Log.d(MainActivity.TAG, "fetch files from DB");
                // The database is queried off the main thread, inside the background job.
                List<FileInstanceDB> fileInstanceDBList = FileDatabase.getRecentsInstance(appContext).userDao().getTop();
                if (fileInstanceDBList != null) {
                    Log.d(MainActivity.TAG, "size = " + fileInstanceDBList.size());
                }
                ArrayList<FileInstanceContent.FileInstance> data = new ArrayList<>();
                // Each row is copied into a FileInstance with its name, path, size and access
                // time, in the order getTop returns them.
                for (FileInstanceDB fileInstanceDB : fileInstanceDBList) {
                    FileInstanceContent.FileInstance temp = new FileInstanceContent.FileInstance(fileInstanceDB.fileName, fileInstanceDB.filePath, fileInstanceDB.fileSize, fileInstanceDB.timeAccessed);

                    Log.d(MainActivity.TAG, "      recent file = " + temp.title);
                    data.add(temp);
                }


                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // Sorting happens on the main thread just before display, using the same
                        // comparator as ActivityFileList.
                        Collections.sort(data, ActivityFileList.getFileComparator());

                        // With rows, the shimmer animation stops but its container stays visible
                        // around the list. With none, the container is hidden entirely.
                        if (data != null && data.size() > 0) {
                            fileInstanceRecyclerViewAdapter.setValues(data);
                            fileInstanceRecyclerViewAdapter.notifyDataSetChanged();
                            recentsContainerShimmer.hideShimmer();
                        } else {
                            recentsContainerShimmer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Switches the pager to a fixed page index, 1 here and 2 for folders, rather than looking
        // the index up by tab title as checkIntent does.
        root.findViewById(R.id.view_all_recents).setOnClickListener(v -> {
            ((MainActivity) getActivity()).viewPager.setCurrentItem(1);
        });
        root.findViewById(R.id.view_all_folders).setOnClickListener(view -> {
            ((MainActivity) getActivity()).viewPager.setCurrentItem(2);
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        switch (requestCode) {

            case PermissionUtils.PERMISSION_STORAGE_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission Granted, Now you can use local drive .");
                    onPermissionGranted("onRequestPermissionsResult");
                } else {
                    // True when the user may still be asked again, so the message offers to ask
                    // again. Otherwise the message offers the app-settings screen instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MsgHandler.showMessage("Storage access required to view & list your files. Click allow to give this permission",
                                MsgHandler.TYPE_ERROR, getActivity(), "Allow", new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        if (!PermissionUtils.checkPermission(getActivity())) {
                                            // Called on the fragment, so the result returns to
                                            // this method under the same request code.
                                            requestPermissions(
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    },
                                                    PermissionUtils.PERMISSION_STORAGE_CODE);
                                        }

                                        return null;
                                    }
                                }, false);

                    } else {
                        MsgHandler.showMessage("Storage access required to view & list your files. Open Settings to enable storage access", MsgHandler.TYPE_ERROR,
                                getActivity(), "Open", new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        // Request code 0 brings the user back to onActivityResult,
                                        // which checks the permission again.
                                        startActivityForResult(intent, 0);
                                        return null;
                                    }
                                }, false);

                    }
                    Log.e(TAG, "Permission Denied, You cannot use local drive .");
                }
            }
            break;
        }
    }

    /**
     * Shows the success message, starts a full scan, and then handles any launch intent that was
     * waiting for permission.
     */
    private void onPermissionGranted(String src) {
        Log.d(TAG, "onPermissionGranted, src = " + src);
        MsgHandler.showMessage("Storage access granted \nGreat! You can now use this app to browse files on your phone", MsgHandler.TYPE_SUCCESS,
                getActivity(), null, null, true);
        refreshEvent("onPermissionGranted");
        checkIntent();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Code 0 is used only by the settings screen opened above. A grant made there runs the
        // normal granted path; otherwise permission is asked for again.
        if (requestCode == 0) {
            if (PermissionUtils.checkPermission(getActivity())) {
                onPermissionGranted("onActivityResult");
            } else {
                PermissionUtils.requestPermission("onActivityResult", getActivity(), getCallable("success"), getCallable("failure"));
            }

        } else if (requestCode == INTENT_REQUEST_PICK_FILE_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // Read only on RESULT_OK. PickiT resolves the path and reports back through
                // PickiTonUriReturned, PickiTonStartListener and PickiTonCompleteListener.
                Uri fileUri = data.getData();
                pickiT.getPath(fileUri, Build.VERSION.SDK_INT);
            }
        }
    }


    /**
     * Replaces the folder adapter's list with the FOLDERS_MAIN folders, sorted by count. isEmpty
     * is not read. When the map is null or empty, the folders heading is hidden instead; it is
     * looked up through the activity, and any failure of that lookup is swallowed.
     */
    private void refreshFolderView(boolean isEmpty) {
        foldersAdapter.folderItems = new ArrayList<>();
        Map<String, FolderInstance> map = DocReaderApplication.getInstance().getFolders(DocReaderApplication.FOLDERS_MAIN);
        if (map != null && map.size() > 0) {
            for (String s : map.keySet()) {
                foldersAdapter.folderItems.add(map.get(s));
            }
            Collections.sort(foldersAdapter.folderItems, getFolderComparator());
            foldersAdapter.notifyDataSetChanged();
        } else {
            try {
                getActivity().findViewById(R.id.folders_heading).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sorts in descending order of count: counts 3 and 10 put the folder with 10 first.
     * Long.compare avoids the overflow that subtracting counts could cause.
     */
    public static Comparator<FolderInstance> getFolderComparator() {
        return new Comparator<FolderInstance>() {
            @Override
            public int compare(FolderInstance lhs, FolderInstance rhs) {
                return Long.compare(rhs.count, lhs.count);
            }
        };
    }

    /**
     * Builds seven category tiles in a fixed order. Each has a title, a key ("all" or an
     * extension), an icon and a count. With isEmpty true every count is 0; otherwise counts are
     * the sizes of the application's per-format lists, and "all" uses the helper's total.
     */
    private void refreshCategoryView(boolean isEmpty) {
        // Set first, so onResume sees the grid as drawn even before the adapter is updated.
        category_view_refreshed = true;
        categoryItems = new ArrayList<>();
        categoryItems.add(new CategoryItem(getResources().getString(R.string.all_documents), "all", getResources().getDrawable(R.drawable.all_96), isEmpty ? 0 : storageDataHelper.getAllFilesCount()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.pdf_documents), ".pdf", getResources().getDrawable(R.drawable.pdf_96), isEmpty ? 0 : app.pdfFiles.size()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.doc_documents), ".doc", getResources().getDrawable(R.drawable.docx_96), isEmpty ? 0 : app.docxFiles.size()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.xls_documents), ".xls", getResources().getDrawable(R.drawable.xls_96), isEmpty ? 0 : app.xlsFiles.size()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.ppt_documents), ".ppt", getResources().getDrawable(R.drawable.ppt_96), isEmpty ? 0 : app.pptFiles.size()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.txt_documents), ".txt", getResources().getDrawable(R.drawable.txt_96), isEmpty ? 0 : app.txtFiles.size()));
        categoryItems.add(new CategoryItem(getResources().getString(R.string.html_documents), ".html", getResources().getDrawable(R.drawable.html_96), isEmpty ? 0 : app.htmlFiles.size()));

        catetgoryAdapter.setData(categoryItems);
        catetgoryAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the host activity's intent only when it has an action and no "expired" extra. The
     * action is matched without regard to case. A null intent returns at once.
     */
    public void checkIntent() {
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        Log.d(TAG, "check intent");
        if (action != null && !intent.hasExtra("expired")) {
            // Opens the "url" extra through UtilsApp.
            if (action.equalsIgnoreCase("open-url")) {
                Bundle bundle = intent.getExtras();
                String url = bundle.getString("url");
                UtilsApp.openURL(getContext(), url, true);
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_FILES)) {
                Intent intent1 = new Intent(getContext(), ActivityFileList.class);
                intent1.setAction(Consts.ACTION_SHOW_FILES);
                if (intent.hasExtra("type")) {
                    String type = getActivity().getIntent().getExtras().getString("type");
                    Log.d(TAG, "type = " + type);
                    intent1.putExtra("type", type);
                }
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent1);
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_FORMAT_FILES)) {
                if (getActivity() instanceof MainActivity) {
                    // The tab index is found by title in tabsList, so it follows the current tab
                    // order.
                    int indexOfPdfFilesFrag = Arrays.asList(((MainActivity) getActivity()).sectionsPagerAdapter.tabsList).indexOf(getString(R.string.tab_all_pdf_files));
                    ((MainActivity) getActivity()).viewPager.setCurrentItem(indexOfPdfFilesFrag);
                }
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_RECENTS)) {
                if (getActivity() instanceof MainActivity) {
                    int index = Arrays.asList(((MainActivity) getActivity()).sectionsPagerAdapter.tabsList).indexOf(getString(R.string.tab_recents));
                    ((MainActivity) getActivity()).viewPager.setCurrentItem(index);
                }
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_TOOLS)) {
                if (getActivity() instanceof MainActivity) {
                    int index = Arrays.asList(((MainActivity) getActivity()).sectionsPagerAdapter.tabsList).indexOf(getString(R.string.tab_tools));
                    ((MainActivity) getActivity()).viewPager.setCurrentItem(index);
                }
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_SETTINGS)) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    int index = Arrays.asList(activity.sectionsPagerAdapter.tabsList).indexOf(getString(R.string.tab_settings));
                    activity.viewPager.setCurrentItem(index);
                }
            } else if (action.equalsIgnoreCase(Consts.ACTION_SHOW_HOME)) {
                if (getActivity() instanceof MainActivity) {
                    int index = Arrays.asList(((MainActivity) getActivity()).sectionsPagerAdapter.tabsList).indexOf(getString(R.string.tab_home));
                    ((MainActivity) getActivity()).viewPager.setCurrentItem(index);
                }
            } else if (action.equalsIgnoreCase(Consts.ACTION_OPEN_FILE)) {
                Log.d(Consts.TAG_INTENT_FILE_OPEN, action);
                if (intent.hasExtra("expired")) {
                    refreshFiles(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            refreshFilesRelatedViews(false);
                            return null;
                        }
                    }, false);

                    Log.e(Consts.TAG_INTENT_FILE_OPEN, "intent expired");
                } else {
                    // Marked at once, so a recreated view does not open the same file again.
                    intent.putExtra("expired", true);
                    // Content URIs go to PickiT, which answers through PickiTonCompleteListener.
                    // Any other URI is resolved here.
                    Uri uri = getActivity().getIntent().getData();
                    if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
                        // let pickit handle it properly
                        if (pickiT == null) {
                            pickiT = new PickiT(getContext(), this, getActivity());
                        }
                        pickiT.getPath(uri, Build.VERSION.SDK_INT);
                    } else {
                        // Three resolvers are tried in order: CommonsWareFileUtils, PathUtils,
                        // then RealPathUtils; the first non-null path wins. Each success splits
                        // the path into parent folder plus "/" and file name, then returns; the
                        // "expired" extra was already set above.
                        Log.d(Consts.TAG_INTENT_FILE_OPEN, "starting the background process for getting file path");
                        // This name is also what the last fallback matches against scanned file
                        // titles.
                        String fileName = PathUtils.getFileName(getActivity().getApplicationContext(), uri);
                        Log.d(Consts.TAG_INTENT_FILE_OPEN, "fileName  = " + fileName);
                        String filePath = CommonsWareFileUtils.getFilePathFromURI(getActivity().getApplicationContext(), uri, fileName);
                        Log.d(TAG, "filePath one = " + filePath);
                        if (filePath != null) {
                            File f = new File(filePath);
                            ActivityFileList.handleFile(getActivity(), f.getParent() + "/", f.getName());
                            return;
                        } else {
                            try {
                                // Exceptions from PathUtils are only printed, so the next resolver
                                // still gets a turn.
                                filePath = PathUtils.getPath(getActivity().getApplicationContext(), uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (filePath != null) {
                                Log.d(Consts.TAG_INTENT_FILE_OPEN, "path approach 1 = " + filePath);
                                File f = new File(filePath);
                                ActivityFileList.handleFile(getActivity(), f.getParent() + "/", f.getName());
                                return;
                            } else {
                                try {
                                    filePath = RealPathUtils.getRealPath(getActivity().getApplicationContext(), uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (filePath != null) {
                                    Log.d(Consts.TAG_INTENT_FILE_OPEN, "path approach 2  = " + filePath);
                                    File f = new File(filePath);
                                    ActivityFileList.handleFile(getActivity(), f.getParent() + "/", f.getName());
                                    return;
                                } else {
                                    // Last resort: a fresh scan with complete set to true. The
                                    // callback then opens the first scanned file whose title
                                    // matches fileName without regard to case. If none matches, an
                                    // error toast is shown.
                                    refreshFiles(new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            // refreshFiles leaves the spinner on for its callback.
                                            swipeRefreshLayout.setRefreshing(false);
                                            ArrayList<FileInstanceContent.FileInstance> files = app.getAllFiles();
                                            // Only logs; the loop below does the actual match.
                                            if (app.fileNames != null && app.fileNames.contains(fileName)) {
                                                Log.d(Consts.TAG_INTENT_FILE_OPEN, "file exists in filenames");
                                            }
                                            for (FileInstanceContent.FileInstance fileInstance : files) {
                                                Log.d(TAG, "title = " + fileInstance.title);
                                                if (fileInstance.title.equalsIgnoreCase(fileName)) {
                                                    String fullPath = fileInstance.path;
                                                    Log.d(Consts.TAG_INTENT_FILE_OPEN, "path approach 3 = " + fullPath);
                                                    // A path that does not end in "/" is treated as a
                                                    // file path and reduced to its folder:
                                                    // "/sdcard/Docs/a.pdf" becomes "/sdcard/Docs/".
                                                    if (!fullPath.endsWith("/")) {
                                                        File temp = new File(fullPath);
                                                        fullPath = temp.getParent() + "/";
                                                    }
                                                    Log.i(Consts.TAG_INTENT_FILE_OPEN, "parent path = " + fullPath);
                                                    Log.i(Consts.TAG_INTENT_FILE_OPEN, "title = " + fileInstance.title);

                                                    ActivityFileList.handleFile(getActivity(), fullPath, fileInstance.title);
                                                    return null;
                                                }
                                            }
                                            Toasty.error(getActivity(), "File not found").show();
                                            return null;
                                        }
                                    }, true);
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "nothing found in check intent");
            }
            // Marking the intent expired makes later checkIntent calls skip it, because the outer
            // condition requires no "expired" extra. The open_file branch marks it before it
            // returns early.
            intent.putExtra("expired", true);
        }
    }

    /**
     * Does nothing when the fragment is not attached, since getContext is null then. The host is
     * cast to MainActivity, and its per-extension lists are refreshed before the category and
     * folder grids.
     */
    void refreshFilesRelatedViews(boolean isEmpty) {
        Log.d(TAG, "refreshFilesRelatedViews, initial = " + isEmpty);
        if (getContext() != null) {
            ((MainActivity) getActivity()).refreshExtSpecificFiles();
            refreshCategoryView(isEmpty);
            refreshFolderView(isEmpty);
        }
    }

    /**
     * Scans storage in an AsyncJob and then calls cb. When complete is true, findFilesOld also
     * runs after the first pass, even if files were found.
     */
    public void refreshFiles(Callable cb, boolean complete) {
        fetched_files_once = true;
        try {
            // Any exception from the spinner, such as when the view is not set up yet, is only
            // logged and the scan still runs.
            swipeRefreshLayout.setRefreshing(true);
        } catch (Exception e) {
            Log.e(TAG, "unable to show dialog");
        }
        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {

                        // Every per-format list and the name list is replaced with a fresh empty
                        // list before the scan, so results from an earlier scan do not carry over.
                        app.pdfFiles = new ArrayList<>();
                        app.docxFiles = new ArrayList<>();
                        app.txtFiles = new ArrayList<>();
                        app.xlsFiles = new ArrayList<>();
                        app.htmlFiles = new ArrayList<>();
                        app.epubFiles = new ArrayList<>();
                        app.fileNames = new ArrayList<>();
                        app.pptFiles = new ArrayList<>();

                        // The listener is set again on every call; the last call's listener is the
                        // one in place. Its permission handler matches the fragment's own
                        // onPermissionGranted.
                        storageDataHelper.setDataFetchListeners(new DataFetchListener() {
                            @Override
                            public void onPermissionGranted(String src) {
                                Log.d(TAG, "onPermissionGranted, src = " + src);
                                MsgHandler.showMessage("Storage access granted \nGreat! You can now use this app to browse files on your phone", MsgHandler.TYPE_SUCCESS,
                                        getActivity(), null, null, true);
                                refreshEvent("storageDataHelper > onPermissionGranted");
                                checkIntent();
                            }

                            @Override
                            public void onDataRefreshComplete() {
                                // Falls back to findFilesOld from the external storage root when
                                // nothing was found or a complete scan was asked for. Otherwise it
                                // redraws on the UI thread and turns the spinner off after one
                                // second.
                                if (storageDataHelper.getAllFilesCount() == 0 || complete) {
                                    Log.d(TAG, "trying the old way");
                                    storageDataHelper.findFilesOld(Environment.getExternalStorageDirectory());
                                } else if (getActivity() != null) {
                                    // The activity is gone when the user left during the scan.
                                    Log.d(TAG, "on refresh complete with > 0 files");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshFilesRelatedViews(false);
                                            // Built on the UI thread inside runOnUiThread, so the
                                            // delayed stop also runs there.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                }
                                            }, 1000);
                                        }
                                    });
                                }
                            }
                        });
                        storageDataHelper.findFiles();
                        return true;
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        Log.d(TAG, "found " + app.pdfFiles.size() + " PDFs");
                        Log.d(TAG, "found " + app.docxFiles.size() + " DOCs");
                        Log.d(TAG, "found " + app.xlsFiles.size() + " XLSs");

                        // A count of zero here is logged to analytics as an error.
                        if (storageDataHelper.getAllFilesCount() == 0) {
                            // it means we tried old approach as well and still found nothing on the device
                            AnalyticsHelp.getInstance().logError(TAG + " > refreshFiles", "no files found after trying 2 techniques");
                        }
                        // The spinner stays on here; callbacks turn it off. refreshEvent's
                        // callback does so after one second, and the open-file fallback does so at
                        // once.
                        swipeRefreshLayout.setRefreshing(true);
                        // Exceptions from cb are printed and not passed on, so a failing callback
                        // cannot break the finish step.
                        if (cb != null) {
                            try {
                                cb.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).create().start();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        if (storageDataHelper.getAllFilesCount() == 0 && !fetched_files_once) {
            refreshEvent("onResume");
        } else {
            if (!category_view_refreshed) {
                refreshFilesRelatedViews(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static field must not keep a destroyed fragment and its activity alive.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /* Runs on UI thread */
    @Override
    public void onRefresh() {
        // Without storage permission, the spinner the swipe started is turned off and a toast is
        // shown; no scan starts.
        if (!PermissionUtils.checkPermission(getActivity())) {
            Toasty.error(getActivity(), "Storage access required!").show();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            refreshEvent("onRefresh");
        }
    }


    /**
     * Turns the spinner on and scans with complete false, so findFilesOld runs only when the first
     * pass finds nothing. The callback redraws the grids and turns the spinner off after 1000 ms.
     */
    public void refreshEvent(String src) {
        Log.d(TAG, "refreshEvent, src = " + src);
        swipeRefreshLayout.setRefreshing(true);
        refreshFiles(new Callable() {
            @Override
            public Object call() throws Exception {
                refreshFilesRelatedViews(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                return null;
            }
        }, false);
    }

    @Override
    public void PickiTonProgressUpdate(int progress) {
    }

    @Override
    public void PickiTonUriReturned() {
        // You may want to show your own progress dialog
        // whilst the process is running
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Waiting to receive file...");
        progressBar.setCancelable(false);
        progressBar.show();
    }

    @Override
    public void PickiTonStartListener() {
        // Closes the dialog opened in PickiTonUriReturned if it is still showing.
        if (progressBar.isShowing()) {
            progressBar.cancel();
        }
    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // For Drive files, the folder is the parent path: "/a/b/report.pdf" gives "/a/b/".
        if (wasDriveFile) {
            File temp = new File(path);
            String fileName = temp.getName();
            Log.e("file selected", path);
            ActivityFileList.handleFile(getActivity(), temp.getParent() + "/", fileName);
        } else {
            if (path != null) {
                try {
                    File temp = new File(path);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ActivityFileList.handleFile(activity, temp.getParent() + "/", temp.getName());
                    } else if (getContext() != null) {
                        Toasty.error(getContext(), "Something went wrong while handling external file - please try agajn!").show();
                    }
                } catch (Exception e) {
                    if (getContext() != null) {
                        Toasty.error(getContext(), "Something went wrong while handling external file - please try agajn!").show();
                    }

                }
            }

        }
    }

    /**
     * Turns progress and max into a whole percent label: progress 75 and max 100 give 75 / 100 *
     * 100 = 75, shown as "75%". Float division keeps values below max from rounding down to 0.
     * With max 0, the int cast gives 0 for progress 0 and Integer.MAX_VALUE for a positive
     * progress.
     */
    private static final class MyProgressFormatter implements CircleProgressBar.ProgressFormatter {

        /**
         * %d prints the integer and %% adds a literal percent sign.
         */
        private static final String DEFAULT_PATTERN = "%d%%";

        @Override
        public CharSequence format(int progress, int max) {
            return String.format(DEFAULT_PATTERN, (int) ((float) progress / max * 100));
        }
    }
}
