/*
 * Binds scanned document entries to list, grid or compact rows, and turns row clicks into open,
 * select, delete or info actions. The column count picks the row layout. The purpose string
 * decides whether a tap opens the file after an interstitial or toggles its selection. mValues is
 * what the list shows, and mValuesOriginal is the base that a selection tap rebuilds from. After a
 * delete, refreshData rescans storage and, on the UI thread, reloads the list that matches the
 * host ActivityFileList's SHOW_TYPE.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.AdHelpMain;
import com.analytics.AnalyticsHelp;
import com.google.android.material.snackbar.Snackbar;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.SelectFileActivity;
import com.dalvonex.docreadermain.app.storagedata.DataFetchListener;
import com.dalvonex.docreadermain.app.storagedata.StorageDataHelper;
import com.dalvonex.docreadermain.app.tools.utils.StorageUtils;
import com.dalvonex.docreadermain.app.ui.FileInfoDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class FileInstanceRecyclerViewAdapter extends RecyclerView.Adapter<FileInstanceRecyclerViewAdapter.ViewHolder> {

    private ArrayList<FileInstanceContent.FileInstance> mValues;
    private Activity mContext;
    private int mColumns;
    public static final String PURPOSE_SELECTION = "file selection";
    public static final String PURPOSE_DEFAULT = "default";
    private String mPurpose = PURPOSE_DEFAULT;
    /**
     * A selection tap copies this list into a fresh mValues. After the constructor, both fields
     * point at the caller's list; after setValues, each is a separate shallow copy.
     */
    private ArrayList<FileInstanceContent.FileInstance> mValuesOriginal;
    private boolean mMultiSelect = false;
    public static String TAG = FileInstanceRecyclerViewAdapter.class.getName();

    public List<FileInstanceContent.FileInstance> selectedFiles = null;

    /**
     * Copies the incoming list twice, so mValues and mValuesOriginal share a list neither with
     * each other nor with the caller, while the item objects themselves are shared. The caller
     * must call notifyDataSetChanged afterwards, as loadData and refreshData do.
     */
    public void setValues(ArrayList<FileInstanceContent.FileInstance> values) {
        Log.d(TAG, "setValues");
        mValues = new ArrayList<>(values);
        mValuesOriginal = new ArrayList<>(values);
    }

    /**
     * Unlike setValues, this keeps the caller's list itself in both fields, so changes to that
     * list show at the next rebind. purpose should be PURPOSE_SELECTION or PURPOSE_DEFAULT; with
     * any other value, row taps fall to the default branch in onClick and do nothing.
     */
    public FileInstanceRecyclerViewAdapter(ArrayList<FileInstanceContent.FileInstance> items, Activity context, int columns, String purpose) {
        Log.d(TAG, "intializer");
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        mColumns = columns;
        this.mPurpose = purpose;
        selectedFiles = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Zero or one column uses the full list row, exactly two uses the grid card, and three or
        // more use the small card. FileListFragment passes this same count as the grid span.
        if (mColumns <= 1)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file, parent, false);
        else if (mColumns <= 2)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_grid, parent, false);
        else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_small, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Formats an epoch-millisecond time as day/month/year, then the AM/PM marker, then a 12-hour
     * hour and minutes, in the default time zone and locale. A new formatter is built on each
     * call, so no SimpleDateFormat instance is shared between callers. Any exception is reported
     * to analytics, and the text "unkown" is returned.
     */
    public static String getDate(long milliSeconds) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy a hh:mm");
            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            AnalyticsHelp.getInstance().logException(TAG + " > getDate", e);
            return "unkown";
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The holder keeps the bound item, so a later click acts on this row's file rather than on
        // a position that may have shifted.
        holder.mItem = mValues.get(position);

        FileInstanceContent.FileInstance fileInstance = mValues.get(position);
        String value = fileInstance.title;

        holder.mTitle.setText(value);

        Drawable drawable = null;

        // The icon is chosen by the lowercased title suffix, so "REPORT.PDF" gets the PDF icon. A
        // title with none of these suffixes leaves drawable null, and the icon view is not
        // touched.
        String valueLower = value.toLowerCase();
        if (valueLower.endsWith(".pdf")) {
            drawable = mContext.getResources().getDrawable(R.drawable.pdf_96);
        } else if (valueLower.endsWith(".docx")
                || valueLower.endsWith(".doc")
                || valueLower.endsWith(".dot")
                || valueLower.endsWith(".dotx")
                || valueLower.endsWith(".docm")) {
            drawable = mContext.getResources().getDrawable(R.drawable.docx_96);
        } else if (valueLower.endsWith(".xlsx")
                || valueLower.endsWith(".xlsm")
                || valueLower.endsWith(".xlsb")
                || valueLower.endsWith(".xlam")
                || valueLower.endsWith(".xltm")
                || valueLower.endsWith(".xltx")
                || valueLower.endsWith(".csv")
                || valueLower.endsWith(".xls")) {
            drawable = mContext.getResources().getDrawable(R.drawable.xls_96);
        } else if (valueLower.endsWith(".txt")) {
            drawable = mContext.getResources().getDrawable(R.drawable.txt_96);
        } else if (valueLower.endsWith(".html")) {
            drawable = mContext.getResources().getDrawable(R.drawable.html_96);
        } else if (valueLower.endsWith(".pptx")
                || valueLower.endsWith(".ppt")

        ) {
            drawable = mContext.getResources().getDrawable(R.drawable.ppt_96);
        }

        if (drawable != null)
            holder.mIcon.setImageDrawable(drawable);

        holder.mDateModified.setText(getDate(fileInstance.dateModified));

        // The check box is shown only for selected items. A toggle in onClick followed by
        // notifyDataSetChanged rebinds every row through here.
        if (fileInstance.isSelected) {
            holder.mSelected.setChecked(true);
            holder.mSelected.setVisibility(View.VISIBLE);
        } else {
            holder.mSelected.setChecked(false);
            holder.mSelected.setVisibility(View.GONE);
        }

        // size is divided by 1000, so the units are decimal. For example, 512000 gives "512.00
        // KB". 700000 gives 700, which fails the < 700 test, so 0.7 rounds to "1 MB". 1500000
        // rounds 1.5 to "2 MB". String.format uses the default locale, so the decimal separator
        // may be a comma.
        double size = fileInstance.size / 1000.0;
        if (size < 700) {
            holder.mSize.setText(String.format("%.2f", size) + " KB");
        } else {
            holder.mSize.setText(Math.round(size / 1000) + " MB");
        }
    }

    @Override
    public int getItemCount() {
        // mValues can be null only when the constructor was given a null list.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Holds one row's views and handles both taps on the whole row and taps on the options button,
     * telling them apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView mTitle;
        public final TextView mDateModified;
        public final TextView mSize;
        public ImageView mIcon;
        public FileInstanceContent.FileInstance mItem;
        public CheckBox mSelected;
        public TextView buttonViewOptions;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.item_title);
            mDateModified = view.findViewById(R.id.date_modified);
            mSize = view.findViewById(R.id.item_size);
            mIcon = view.findViewById(R.id.icon);
            mSelected = view.findViewById(R.id.selected);
            buttonViewOptions = view.findViewById(R.id.textViewOptions);
            mView.setOnClickListener(this);

            // findViewById returns null when the inflated layout has no such view, so the listener
            // is attached only when the button exists.
            if (buttonViewOptions != null)
                buttonViewOptions.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }


        public void onClick(View v) {
            // The row's file is captured at click time. The menu and interstitial callbacks run
            // later, and by then mValues may have been replaced by refreshData.
            final int pos = getLayoutPosition();
            final FileInstanceContent.FileInstance clicked = mItem;
            Log.d(TAG, "onClick pos = " + pos);

            // The options button opens a popup menu and returns early, so the purpose-based
            // handling below applies only to taps elsewhere on the row.
            if (v.getId() == R.id.textViewOptions) {
                Log.d(TAG, "textViewOptions Clicked");
                PopupMenu popup = new PopupMenu(mContext, buttonViewOptions);
                popup.inflate(R.menu.menu_file_instance);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();

                        if (itemId == R.id.action_delete_files) {

                            // The callback checks whether a file still exists at clicked.path and
                            // calls refreshData either way. The success snackbar needs
                            // ActivityFileList's frame_layout, so other hosts get no message.
                            StorageUtils.findAndDeleteFile(
                                    mContext, clicked.path, new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            File deleted_file = new File(clicked.path);
                                            if (deleted_file.exists())
                                                Log.e(TAG, "file exists still");
                                            else {
                                                Log.d(TAG, "file deleted successfully");
                                                if (mContext instanceof ActivityFileList) {
                                                    Snackbar.make(mContext.findViewById(R.id.frame_layout),
                                                            "File deleted successfully!", Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                            refreshData();
                                            return null;
                                        }
                                    });
                            return true;
                        } else if (itemId == R.id.action_open_file) {


                            // The open action and a plain tap in default mode both pass openFile
                            // to showInterstitial. They differ only in the tag string.
                            AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    openFile(clicked);
                                    return null;
                                }
                            }, true, "menuItemClick");

                            return true;
                        } else if (itemId == R.id.action_info_file) {
                            // The info dialog builds its File from the stored path. This branch
                            // returns false, unlike delete and open.
                            FileInfoDialog fileInfoDialog = new FileInfoDialog(mContext, new File(clicked.path));
                            fileInfoDialog.show();
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
                popup.show();
                return;
            }

            switch (mPurpose) {
                case PURPOSE_SELECTION:
                    // Without multi-select, mValues is first replaced by a fresh list that copies
                    // mValuesOriginal and holds the same item objects.
                    if (!mMultiSelect) {
                        mValues = new ArrayList<>();
                        mValues.addAll(mValuesOriginal);
                    }
                    clicked.toggleSelected();
                    // A full notifyDataSetChanged redraws every check box. A SelectFileActivity
                    // host is then told through onFileSelectEvent, after the rebind has been
                    // requested.
                    FileInstanceRecyclerViewAdapter.this.notifyDataSetChanged();

                    if (mContext instanceof SelectFileActivity) {
                        ((SelectFileActivity) mContext).onFileSelectEvent();
                    }
                    break;
                case PURPOSE_DEFAULT:
                    AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            openFile(clicked);
                            return null;
                        }
                    }, true, "fileinstancerecyclerview");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers a completion listener on the shared StorageDataHelper and then rescans. Only an
     * ActivityFileList host gets new values. setValues and notifyDataSetChanged are posted to the
     * UI thread together.
     */
    public void refreshData() {
        StorageDataHelper storageDataHelper = StorageDataHelper.getInstance(mContext);
        // The listener is set before findFiles is called, so it is in place when this scan
        // completes.
        storageDataHelper.setDataFetchListeners(new DataFetchListener() {
            @Override
            public void onPermissionGranted(String acceptedPermission) {

            }

            @Override
            public void onDataRefreshComplete() {
                Log.d(TAG, "onDataRefreshComplete");
                // Hosts other than ActivityFileList get no reload; for them, the completion
                // callback only logs.
                if (mContext instanceof ActivityFileList) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Paired extensions share one list. An unmatched or missing SHOW_TYPE (a
                            // folder list) keeps the current values but still triggers a redraw.
                            switch (String.valueOf(((ActivityFileList) mContext).SHOW_TYPE)) {
                                case ".pdf":
                                    setValues(DocReaderApplication.getInstance().pdfFiles);
                                    break;
                                case ".docx":
                                case ".doc":
                                    setValues(DocReaderApplication.getInstance().docxFiles);
                                    break;
                                case ".xlsx":
                                case ".xls":
                                    setValues(DocReaderApplication.getInstance().xlsFiles);
                                    break;
                                case ".txt":
                                    setValues(DocReaderApplication.getInstance().txtFiles);
                                    break;
                                case ".ppt":
                                case ".pptx":
                                    setValues(DocReaderApplication.getInstance().pptFiles);
                                    break;
                                case "all":
                                    setValues(DocReaderApplication.getInstance().getAllFiles());
                                    break;
                                default:
                                    break;
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        storageDataHelper.findFiles();
    }

    /**
     * Opens one entry by splitting its path into folder and title, then passing both to
     * ActivityFileList.handleFile with the adapter's activity.
     */
    void openFile(FileInstanceContent.FileInstance fileInstance) {
        String filePath = fileInstance.path;
        String title = fileInstance.title;

        String ext = title.toLowerCase();

        Log.d(Consts.TAG_INTENT_FILE_OPEN_NATIVE, "path = " + filePath);
        // The folder is the path with the trailing title removed, e.g. "/a/b/report.pdf" with title
        // "report.pdf" gives "/a/b/"; a path that is already the folder stays as it is.
        ActivityFileList.handleFile(mContext, filePath.endsWith(title) ? filePath.substring(0, filePath.length() - title.length()) : filePath, title);
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes alter what the adapter
     * shows, though only after the next notify.
     */
    public List<FileInstanceContent.FileInstance> getValues() {
        return mValues;
    }
}
