/*
 * Lists the entries of one folder in a RecyclerView and opens whichever file is tapped. onCreate
 * applies the theme, reads the folder path from the "folder" extra, styles the toolbar from a
 * separate "isDark" extra, and fills the list. Taps come back through getPosition, because this
 * activity is the adapter's click interface, and are passed to ActivityFileList.handleFile.
 */
package com.dalvonex.docreadermain.app;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.DefaultFileListAdapter;
import com.dalvonex.docreadermain.utils.FileListClickInterface;

import java.io.File;
import java.util.ArrayList;

public class DefaultToolFoldersActivity extends AppCompatActivity implements FileListClickInterface {

    private RecyclerView rvFiles;
    private ArrayList<File> fileArrayList;
    private DefaultFileListAdapter fileListAdapter;
    private String folder;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_default_tool_folders);

        // The activity must be started with extras that contain "folder" as a path. The full path
        // also becomes the toolbar title.
        folder = getIntent().getExtras().getString("folder");

        rvFiles = findViewById(R.id.rv_folder_files);

        // The toolbar id and the dark colours come from com.pdftools resources, while the light
        // colours come from this app's R.
        Toolbar  toolbar = findViewById(com.pdftools.R.id.toolbar);
        toolbar.setTitle(folder);
        // The toolbar colours follow this extra, not the static isDark flag used for the theme
        // above. When the extra is absent, the toolbar is light.
        if (getIntent().getBooleanExtra("isDark", false)) {
            toolbar.setBackgroundColor(getResources().getColor(com.pdftools.R.color.window_background_dark));
            toolbar.setTitleTextColor(getResources().getColor(com.pdftools.R.color.colorWhite));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.window_background));
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        }

        getAllFiles();

    }

    /**
     * Rebuilds the list from scratch on each call, in whatever order listFiles returns. listFiles
     * gives null when the path is not a readable directory; in that case no adapter is set.
     */
    private void getAllFiles() {

        fileArrayList = new ArrayList<>();
        File[] files = new File(folder).listFiles();

        if(files != null) {
            for (File file : files) {
                // Only the folder of this name is limited to .pdf files. Every other folder lists
                // all entries, including subfolders.
                if (new File(folder).getName().equals("E Signature Pdf")) {
                    // The match is case-sensitive, so "scan.pdf" is listed and "SCAN.PDF" is not.
                    if(file.getName().endsWith(".pdf")) {
                        fileArrayList.add(file);
                    }
                } else {
                    fileArrayList.add(file);
                }
            }
            // The adapter is created only after the list is complete.
            fileListAdapter = new DefaultFileListAdapter(this, fileArrayList, this);
            rvFiles.setAdapter(fileListAdapter);

        }
    }

    @Override
    public void getPosition(int pos, File file) {
        String path = file.getAbsolutePath();
        String fileName = file.getName();
        Log.d(Consts.TAG_INTENT_FILE_OPEN_NATIVE, "path = "+path);

        // The parent path with its trailing separator, e.g. "/storage/Docs/a.pdf" gives
        // "/storage/Docs/".
        ActivityFileList.handleFile(DefaultToolFoldersActivity.this, file.getParent() + "/", fileName);


    }
}
