/*
 * Binds a caller-owned list of Files to data-bound rows. onCreateViewHolder inflates the binding,
 * onBindViewHolder sets the name and an icon chosen by type, and a click forwards the row's
 * current position and File to the callback. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.dalvonex.docreadermain.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.databinding.ItemsFileViewBinding;
import com.dalvonex.docreadermain.utils.FileListClickInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files of a tool output folder, one items_file_view row each. A tap is reported to the
 * FileListClickInterface with the row position and its File.
 */
public class DefaultFileListAdapter extends RecyclerView.Adapter<DefaultFileListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<File> files;
    private FileListClickInterface fileListClickInterface;

    public DefaultFileListAdapter(Context context, ArrayList<File> files, FileListClickInterface fileListClickInterface) {
        this.context = context;
        this.files = files;
        this.fileListClickInterface = fileListClickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved.
        ItemsFileViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.items_file_view, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final File file = files.get(position);
        holder.binding.tvFileName.setText(file.getName());

        // Lower-cased so extensions match in any case, e.g. "Report.PDF" gets the PDF icon.
        String name = file.getName().toLowerCase();
        // Directories are tested first, so a folder named "x.pdf" still gets the folder icon.
        if (file.isDirectory()) {
            holder.binding.ivFileIcon.setImageResource(R.drawable.folder_96);
        } else if (name.endsWith(".pdf")) {
            holder.binding.ivFileIcon.setImageResource(R.drawable.pdf_96);
        } else if (name.endsWith(".docx") || name.endsWith(".doc")) {
            holder.binding.ivFileIcon.setImageResource(R.drawable.docx_96);
        } else {
            holder.binding.ivFileIcon.setImageResource(R.drawable.all_96);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because the bound position goes stale once items move;
                // NO_POSITION means the row is being removed or updates are pending.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    fileListClickInterface.getPosition(pos, files.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemsFileViewBinding binding;

        ViewHolder(ItemsFileViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
