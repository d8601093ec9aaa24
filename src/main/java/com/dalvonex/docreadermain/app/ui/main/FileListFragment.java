/*
 * Hosts the document list in a RecyclerView, with optional pull-to-refresh and a button that opens
 * the folder chooser. newInstance stores the column count and the refresh flag as arguments.
 * onCreate reads them back, and onCreateView builds the layout manager and the adapter from them.
 * The adapter starts on FileInstanceContent.ITEMS; loadData later swaps in a copied list and shows
 * or hides the empty-list message. The host supplies the refresh work through setRefreshCallback.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FileListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_REFRESH_ENABLED = "refresh-enabled";
    private int mColumnCount = 1;
    private boolean refreshEnabled = false;
    SwipeRefreshLayout swipeRefreshLayout;
    Callable refreshCallback;

    public static FileListFragment fileListFragmentInstance;

    public FileInstanceRecyclerViewAdapter fileInstanceRecyclerViewAdapter;
    View rootView;

    /**
     * TAG is declared further down, but instance field initializers run before the constructor
     * body, so TAG is already set when this logs.
     */
    public FileListFragment() {
        Log.d(TAG, "init");
    }

    public void setRefreshCallback(Callable callable) {
        this.refreshCallback = callable;
    }

    /**
     * The values travel in the argument bundle rather than in fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static FileListFragment newInstance(int columnCount, boolean refreshEnabled) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putBoolean(ARG_REFRESH_ENABLED, refreshEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    String TAG = FileListFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Without arguments, as when the public constructor is used directly, the defaults of one
        // column and no refresh stay in place.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            refreshEnabled = getArguments().getBoolean(ARG_REFRESH_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_file_list, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // When refresh is enabled, the spinner is turned off as soon as the callback returns or
        // throws, so any background work the callback starts is not waited for. When refresh is
        // off, the pull gesture is disabled.
        if (refreshEnabled)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refreshCallback.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        else
            swipeRefreshLayout.setEnabled(false);
        view.findViewById(R.id.choose_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.chooseFromDir(getActivity());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.list_files);
        // One column or fewer gives a vertical list. More columns give a grid whose span equals
        // the count, and the adapter gets the same count so it picks matching row layouts.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), mColumnCount));
        }
        fileInstanceRecyclerViewAdapter = new FileInstanceRecyclerViewAdapter(FileInstanceContent.ITEMS, getActivity(), mColumnCount, FileInstanceRecyclerViewAdapter.PURPOSE_DEFAULT);
        recyclerView.setAdapter(fileInstanceRecyclerViewAdapter);
        rootView = view;
        return view;
    }


    /**
     * Needs onCreateView to have run first, because it uses rootView and the adapter created
     * there. An empty list shows the no-files message, which then also opens the folder chooser
     * when tapped. The adapter keeps its own copy of data, so later edits to the caller's list
     * appear only after another loadData.
     */
    public void loadData(ArrayList<FileInstanceContent.FileInstance> data) {
        Log.d(TAG, "loadData");

        if (data.size() == 0) {
            rootView.findViewById(R.id.no_files_message).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.chooseFromDir(getActivity());
                        }
                    });
            rootView.findViewById(R.id.no_files_message).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_files_message).setVisibility(View.GONE);
        }
        fileInstanceRecyclerViewAdapter.setValues(data);
        fileInstanceRecyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }
}
