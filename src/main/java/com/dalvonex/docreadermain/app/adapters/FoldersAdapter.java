/*
 * Fills a list or grid of folder rows from folderItems, each showing the folder title, an icon
 * chosen from the lowercased title, and its file count in parentheses. The caller picks the layout
 * style once, in the constructor, and supplies the rows with setData. Tapping a row calls
 * AdHelpMain.showInterstitial, and the Callable passed to it opens ActivityFileList on that
 * folder's path with the show-files action.
 */
package com.dalvonex.docreadermain.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.control.AdHelpMain;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.wxiwei.office.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FoldersAdapter extends BaseAdapter {

    /**
     * Values for type. type must not be null, because getView switches on it and a switch on a
     * null String throws NullPointerException.
     */
    public static final String TYPE_FULL = "full";
    public static final String TYPE_GRID = "grid";
    LayoutInflater inflater;
    Context context;
    String type = TYPE_FULL;

    public static List<String> mainFolders = Arrays.asList(new String[]{"download", "downloads", "whatsapp", "whatsapp"
            , "whatsapp documents", "documents", "document"});

    /**
     * Lowercase keys compared against title.toLowerCase() in getView, so case is ignored. For
     * example, "WhatsApp Documents" gets the WhatsApp icon.
     */
    public static final String FOLDER_DOWNLOAD = "download";
    public static final String FOLDER_DOWNLOADS = "downloads";
    public static final String FOLDER_WHATSAPP = "whatsapp";
    public static final String FOLDER_WHATSAPP_DOCS = "whatsapp documents";
    public static final String FOLDER_DOCUMENT = "document";
    public static final String FOLDER_DOCUMENTS = "documents";

    /**
     * Rows in display order. Position i in getView is folderItems.get(i).
     */
    public ArrayList<FolderInstance> folderItems = new ArrayList<>();

    public FoldersAdapter(Context applicationContext, String type) {
        this.context = applicationContext;
        this.type = type;
        inflater = LayoutInflater.from(applicationContext);
    }


    @Override
    public int getCount() {
        return folderItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = null;

        // Only the "full" type uses the list layout; any other type falls back to the grid layout
        switch (type) {
            case FoldersAdapter.TYPE_FULL: {
                v = inflater.inflate(R.layout.item_folder_layout, null);
                break;
            }

            default:
            case FoldersAdapter.TYPE_GRID: {
                v = inflater.inflate(R.layout.item_folder_layout_grid, null);

                break;
            }


        }
        ImageView icon = v.findViewById(R.id.folder_icon);
        TextView names = v.findViewById(R.id.folder_name);
        TextView counts = v.findViewById(R.id.file_count);

        FolderInstance folderInstance = folderItems.get(i);

        names.setText(folderInstance.title);

        // A title outside the six keys, such as "Camera", falls through to the default folder_96
        // icon.
        switch (folderInstance.title.toLowerCase()) {
            case FOLDER_DOCUMENTS:
            case FOLDER_DOCUMENT:
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.documents48));
                break;

            case FOLDER_DOWNLOADS:
            case FOLDER_DOWNLOAD:
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.downloads48));
                break;

            case FOLDER_WHATSAPP:
            case FOLDER_WHATSAPP_DOCS:
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.whatsapp48));
                break;

            default:
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
        }
        // The count is shown in brackets, so a count of 12 reads "(12)".
        counts.setText("(" + folderInstance.count + ")");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built inside the Callable, so ActivityFileList opens only when
                // showInterstitial calls it. The true flag and the "foldersadapter" tag are handed
                // to AdHelpMain as they are.
                AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Intent intent = new Intent(context, ActivityFileList.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", folderInstance.path);
                        // NEW_TASK lets startActivity work when context is not an Activity, as
                        // with the application context this constructor takes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return null;
                    }
                }, true, "foldersadapter");
            }
        });

        return v;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show up in the
     * rows. The view redraws only once it is told, for example through notifyDataSetChanged().
     */
    public void setData(ArrayList<FolderInstance> folderItems) {
        this.folderItems = folderItems;
    }
}
