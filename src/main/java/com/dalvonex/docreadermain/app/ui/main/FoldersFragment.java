/*
 * Shows the application's folder map as a grid, biggest count first, and lets the user pull down
 * to re-read it. onCreateView creates the adapter and does the first fill. After that, onResume
 * and refreshEvent refill it by replacing the adapter's list with the values from
 * DocReaderApplication.getFolders and then notifying the grid. The pull-down path checks storage
 * permission first and stops at an error toast if it is missing. The premium checks decide whether
 * a banner and a pro card link appear. The file-pick callback splits a resolved path into folder
 * and name and hands both to ActivityFileList.handleFile.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.AdHelpMain;
import com.billing.BillingHelp;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.adapters.FolderInstance;
import com.dalvonex.docreadermain.app.adapters.FoldersAdapter;
import com.dalvonex.docreadermain.utils.PermissionUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FoldersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        PickiTCallbacks {
    private static final String TAG = FoldersFragment.class.getSimpleName();
    ScrollView scrollView;

    View root;

    PickiT pickiT;

    ProgressDialog dialog;

    DocReaderApplication app;

    GridView foldersGridView;

    FoldersAdapter foldersAdapter;

    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * process death or a configuration change.
     */
    public FoldersFragment() {
    }

    /**
     * Attaches an empty Bundle as arguments, so getArguments is non-null later even though no
     * values are stored.
     */
    public static FoldersFragment newInstance() {
        FoldersFragment fragment = new FoldersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application singleton is cached here in onCreate, before any view exists.
        app = DocReaderApplication.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_folders, container, false);

        // The adapter must exist before refreshFilesRelatedViews runs below, because
        // refreshFolderView writes straight into foldersAdapter.folderItems.
        foldersAdapter = new FoldersAdapter(getContext(), FoldersAdapter.TYPE_GRID);
        foldersGridView = root.findViewById(R.id.foldersGridView);
        foldersGridView.setAdapter(foldersAdapter);

        swipeRefreshLayout = root.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Fills the grid during view creation, and onResume fills it again, so the data is current
        // both on first show and on every return to this tab.
        refreshFilesRelatedViews(true);

        // A premium-enabled build shows a banner and makes the pro card open the feature
        // explainer, but only for users who are not premium. Premium users leave the card as the
        // layout defines it. Builds without premium hide the card.
        if (BillingHelp.getInstance().isPremiumEnabled(getContext())) {
            if (!BillingHelp.getInstance().isPremium()) {
                AdHelpMain.getInstance().renderPreloadedBanner(0, getActivity(),
                        root.findViewById(R.id.rootAdView));
                root.findViewById(R.id.pro_card_folders).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BillingHelp.getInstance().openFeatureExplainer(getActivity());
                    }
                });
            }
        } else {
            root.findViewById(R.id.pro_card_folders).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes. No result is acted on here.
        Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
    }


    /**
     * Each call assigns a new ArrayList, so repeated refreshes never pile up duplicates. Only the
     * map's values are kept, and the keys are dropped.
     */
    private void refreshFolderView(boolean doFromcleanSlate) {
        foldersAdapter.folderItems = new ArrayList<>();
        Map<String, FolderInstance> mapData = DocReaderApplication.getInstance().getFolders(DocReaderApplication.FOLDERS_ALL);
        // A null or empty map hides the heading, and folders found later show it again. The
        // heading is looked up on the host activity, and the catch covers a detached fragment or
        // a layout without that view.
        boolean found = mapData != null && mapData.size() > 0;
        if (found) {
            for (String s : mapData.keySet()) {
                foldersAdapter.folderItems.add(mapData.get(s));
            }
            // Sorting decides the final order, so the map's iteration order matters only for ties.
            // Collections.sort is stable, so tied counts keep the order in which they were added.
            Collections.sort(foldersAdapter.folderItems, getFolderComparator());
        }
        // The grid is notified even when nothing was found, so a now-empty map clears old cells.
        foldersAdapter.notifyDataSetChanged();
        try {
            getActivity().findViewById(R.id.folders_heading).setVisibility(found ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Sorts descending by count: counts 3, 10, 7 come out as 10, 7, 3. Long.compare is used
     * instead of subtraction, so large counts cannot overflow the result.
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
     * Delegates to refreshFolderView and passes the flag through.
     */
    void refreshFilesRelatedViews(boolean doFromcleanSlate) {
        refreshFolderView(doFromcleanSlate);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Refreshes before super.onResume, so folders found while the fragment was hidden appear
        // as soon as it resumes.
        refreshFilesRelatedViews(false);
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (!PermissionUtils.checkPermission(getActivity())) {
            Toasty.error(getActivity(), "Storage access required!").show();
            // The spinner is already showing from the gesture, so it must be stopped here, or it
            // would keep spinning after the early return.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        refreshEvent();
    }

    /**
     * The reload itself runs on the calling thread. The spinner is then hidden after a fixed 1000
     * ms no matter how long that took. The no-argument Handler binds to the current thread's
     * Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public void refreshEvent() {
        Log.d(TAG, "refreshEvent");
        swipeRefreshLayout.setRefreshing(true);
        refreshFolderView(false);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);

    }

    @Override
    public void PickiTonStartListener() {
    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    /**
     * A null path is ignored. Otherwise the path is split, for example "/sdcard/Download/a.pdf"
     * into "/sdcard/Download/" and "a.pdf". A detached fragment or any exception leads to an error
     * toast, and only when a context is still available.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        if (path != null) {
            try {
                File file = new File(path);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ActivityFileList.handleFile(activity, file.getParent() + "/", file.getName());
                } else {
                    if (getContext() != null)
                        Toasty.error(getContext(), "Something went wrong while handling external file - please try agajn!").show();

                }
            } catch (Exception e) {
                if (getContext() != null)
                    Toasty.error(getContext(), "Something went wrong while handling external file - please try agajn!").show();
            }
        }
    }

    @Override
    public void PickiTonUriReturned() {
        // Do nothing here
    }
}
