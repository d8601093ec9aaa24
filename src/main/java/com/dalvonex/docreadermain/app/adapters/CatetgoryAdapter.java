/*
 * Backs a grid of category tiles from a list that setData replaces. Each getView inflates a new
 * cell, fills it from the CategoryItem at that position and wires a click that opens the file list
 * with the ACTION_SHOW_FILES action and the item's type extra. The list starts empty, so the grid
 * shows nothing until setData and notifyDataSetChanged are called.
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

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;

import java.util.ArrayList;

/**
 * Grid of document categories with their counts. A tap opens ActivityFileList for that type.
 */
public class CatetgoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<CategoryItem> categoryItems = new ArrayList<>();

    public CatetgoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoryItems.size();
    }

    @Override
    public Object getItem(int i) {
        return categoryItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids match items only while the list is not reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The category cell has the same parts as a folder cell: icon, name and "(count)".
        View v = inflater.inflate(R.layout.item_folder_layout_grid, null);
        ImageView icon = (ImageView) v.findViewById(R.id.folder_icon);
        TextView name = (TextView) v.findViewById(R.id.folder_name);
        TextView count = (TextView) v.findViewById(R.id.file_count);

        // Final so the click listener below can capture this item.
        final CategoryItem categoryItem = categoryItems.get(i);
        icon.setImageDrawable(categoryItem.icon);
        name.setText(categoryItem.title);
        count.setText("(" + categoryItem.count + ")");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityFileList.class);
                intent.setAction(Consts.ACTION_SHOW_FILES);
                intent.putExtra("type", categoryItem.type);
                // The context may be an application context, which needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Keeps the given list; the caller calls notifyDataSetChanged.
     */
    public void setData(ArrayList<CategoryItem> categoryItems) {
        // Held by reference, so later changes the caller makes to this list appear after the next
        // notifyDataSetChanged.
        this.categoryItems = categoryItems;
    }
}
