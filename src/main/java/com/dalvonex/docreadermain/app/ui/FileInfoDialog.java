/*
 * Shows a dialog with no title bar that lists a file's name, absolute path and content URI, and
 * closes when OK is tapped. The constructor only stores the activity and the file. The views are
 * found and filled in onCreate, which runs when the dialog is first shown. The background drawable
 * follows the global dark-mode flag. The URI comes from FileProvider, using an authority made of
 * the package name plus ".provider".
 */
package com.dalvonex.docreadermain.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.DocReaderApplication;

import java.io.File;

public class FileInfoDialog extends Dialog implements
        android.view.View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    public Button ok;
    public File file;
    public static String TAG = FileInfoDialog.class.getSimpleName();

    public FileInfoDialog(Activity a, File file) {
        super(a);
        this.activity = a;
        this.file = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects it
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_info_dialog);
        ok = findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);


        if(DocReaderApplication.isDark)
            findViewById(R.id.ll_file_info_dialog).setBackground(activity.getResources().getDrawable(R.drawable.layout_bg_round_dark));
        else
            findViewById(R.id.ll_file_info_dialog).setBackground(activity.getResources().getDrawable(R.drawable.layout_bg_round));

        TextView fileName = findViewById(R.id.file_name);
        TextView filePath = findViewById(R.id.file_path);
        TextView fileUri = findViewById(R.id.file_uri);
        TextView fileType = findViewById(R.id.file_type);

        fileName.setText(file.getName());
        filePath.setText(file.getAbsolutePath());

        // getUriForFile only gives a URI for a file inside a path the provider is set up to share.
        // The "-" fallback below covers a null result.
        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileUri.setText(uriForFile != null ? uriForFile.toString() : "-");
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
