/*
 * Shows one image per file path in a RecyclerView. Each row inflates item_signature_files and
 * binds a rounded bitmap that ImageUtils builds from that row's path.
 */
package com.dalvonex.docreadermain.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pdftools.utils.ImageUtils;
import com.dalvonex.docreadermain.R;

import java.util.ArrayList;

public class ViewFilesAdapter extends RecyclerView.Adapter<ViewFilesAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is shared rather than copied. A null list makes
     * getItemCount throw NullPointerException.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private Context context;

    public ViewFilesAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent still supplies
        // the row's layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signature_files, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bitmap is decoded from the path during binding, on the calling thread. On null, the
        // ImageView is cleared so a reused row shows no other page.
        Bitmap roundBitmap = ImageUtils.getInstance().getRoundBitmapFromPath(arrayList.get(position));
        if (roundBitmap != null) {
            holder.ivFile.setImageBitmap(roundBitmap);
        } else {
            holder.ivFile.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the ImageView once per holder, so binding a recycled row skips findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivFile;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_item_signature_file);
        }
    }
}
