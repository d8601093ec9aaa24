/*
 * Lets the user mark files of one format and returns them to the calling activity. The format
 * comes from the starting intent, and getData uses it to choose one of the application's cached
 * file lists. Selection is kept in the isSelected flag on those shared FileInstance objects, so
 * getData clears every flag each time it builds the list. The action button reports the selection
 * back with the INTENT_FILE_SELECTED result code, and onFileSelectEvent keeps its label in step
 * with the current selection.
 */
package com.dalvonex.docreadermain.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ui.main.FileInstanceRecyclerViewAdapter;

import es.dmoral.toasty.Toasty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectFileActivity extends AppCompatActivity {

    public static String TAG = "SelectFileActivity";

    FileInstanceRecyclerViewAdapter fileInstanceRecyclerViewAdapter;
    Button action, clear;
    /**
     * Static and set from the intent's KEY_FORMAT extra; the starting intent must carry extras,
     * and the value must be non-null because getData switches on it.
     */
    public static String format;
    /**
     * With 2 columns, the branch below always uses a grid layout.
     */
    int mColumnCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        format = getIntent().getExtras().getString(Consts.KEY_FORMAT);
        if(DocReaderApplication.isDark){
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_file_selector);


        RecyclerView recyclerView = findViewById(R.id.list_files);

        // Set the layout manager
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), mColumnCount));
        }


        // The adapter is built around FileInstanceContent.ITEMS, but setValues replaces those
        // values right away with a fresh copy of getData.
        fileInstanceRecyclerViewAdapter =
                new FileInstanceRecyclerViewAdapter(FileInstanceContent.ITEMS, SelectFileActivity.this, mColumnCount, FileInstanceRecyclerViewAdapter.PURPOSE_SELECTION);
        recyclerView.setAdapter(fileInstanceRecyclerViewAdapter);

        ArrayList<FileInstanceContent.FileInstance> list = new ArrayList<>();
        list.addAll(getData());
        fileInstanceRecyclerViewAdapter.setValues(list);
        fileInstanceRecyclerViewAdapter.notifyDataSetChanged();

        action = findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick");

                List<FileInstanceContent.FileInstance> selectedFiles = getSelectedFiles();

                if(selectedFiles.size() > 0) {
                    Intent intent = new Intent();
                    // The selected list goes out as a Serializable extra, and the result code is
                    // the app's own INTENT_FILE_SELECTED constant rather than RESULT_OK.
                    intent.putExtra(Consts.KEY_SELECTED_FILES, (Serializable) selectedFiles);
                    setResult(Consts.INTENT_FILE_SELECTED, intent);

                    // Clearing before finishing resets the isSelected flags on the shared file
                    // objects, so the next selection screen starts with nothing marked.
                    clearSelection();

                    finish();
                } else {
                    Toasty.error(SelectFileActivity.this, "Please select a file to proceed").show();
                    // With nothing selected the button reads Cancel, so the tap cancels the pick.
                    finish();
                }

            }
        });

        clear = findViewById(R.id.clear_selection);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });

    }

    private void clearSelection() {
        // Resetting comes from getData, which sets isSelected false on each shared instance, and
        // onFileSelectEvent then returns the button to its no-selection state.
        fileInstanceRecyclerViewAdapter.setValues(getData());
        fileInstanceRecyclerViewAdapter.notifyDataSetChanged();
        onFileSelectEvent();
    }

    ArrayList<FileInstanceContent.FileInstance> getData() {
        ArrayList<FileInstanceContent.FileInstance> list = new ArrayList<>();

        // Only ".pdf", ".docx" and ".doc" yield files, with the latter two sharing the docx list;
        // any other format gives an empty list.
        switch (format) {

            case ".pdf":
                ArrayList<FileInstanceContent.FileInstance> pdfFiles = DocReaderApplication.getInstance().pdfFiles;
                Iterator<FileInstanceContent.FileInstance> pdfIterator = pdfFiles.iterator();
                while (pdfIterator.hasNext()) {
                    FileInstanceContent.FileInstance fileInstance = pdfIterator.next();
                    fileInstance.isSelected = false;
                    list.add(fileInstance);
                }
                break;
            case ".docx":
            case ".doc":
                ArrayList<FileInstanceContent.FileInstance> docxFiles = DocReaderApplication.getInstance().docxFiles;
                Iterator<FileInstanceContent.FileInstance> docxIterator = docxFiles.iterator();
                while (docxIterator.hasNext()) {
                    FileInstanceContent.FileInstance fileInstance = docxIterator.next();
                    fileInstance.isSelected = false;
                    list.add(fileInstance);
                }
                break;

            default:
                break;
        }
        return list;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The button reflects the current selection: with one or more files marked it reads Proceed on
     * green, and with none it reads Cancel on red, which is what the action click handler relies
     * on.
     */
    public void onFileSelectEvent() {
        List<FileInstanceContent.FileInstance> selectedFiles = getSelectedFiles();

        if(selectedFiles.size() > 0) {
            action.setText("Proceed");
            action.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            action.setText("Cancel");
            action.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Scans the adapter's current values and keeps the marked ones in list order; the result is
     * empty when nothing is marked.
     */
    List<FileInstanceContent.FileInstance> getSelectedFiles(){
        List<FileInstanceContent.FileInstance> list = new ArrayList<>();
        for (FileInstanceContent.FileInstance file :
                fileInstanceRecyclerViewAdapter.getValues()) {
            if(file.isSelected) {
                list.add(file);
            }
        }
        return list;
    }

}
