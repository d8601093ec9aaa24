/*
 * Runs a three-step "select, split, done" screen that turns each chosen PDF into single-page PDF
 * files. The picker opens at once. onActivityResult then splits the chosen files one after another
 * on a background job, using splitPDF, which saves each page as a separate file and records it in
 * filesAfterSplit. After each file is split, showOutput runs on the main thread. It shows the step
 * 3 grid, backed by that shared list. If a split fails, an error is shown and the screen returns
 * to step 1.
 */
package com.dalvonex.docreadermain.app.tools.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.asyncjob.AsyncJob;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.SelectFileActivity;
import com.dalvonex.docreadermain.app.ui.main.FileInstanceRecyclerViewAdapter;
import com.shuhart.stepview.StepView;
import com.tom_roush.pdfbox.multipdf.Splitter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.utils.UtilsApp;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDF_SplitActivity extends AppCompatActivity {
    public static String TAG = "PDF_SplitActivity";
    /**
     * This is fixed at 2, so showOutput always uses a two-column grid. The linear layout is used
     * only for values of 1 or less.
     */
    int mColumnCount = 2;
    StepView stepView;
    FileInstanceRecyclerViewAdapter fileInstanceRecyclerViewAdapter;
    /**
     * The list is created once in onCreate and is only ever added to, so pages from every earlier
     * split during this activity's life stay in it and appear in the output grid.
     */
    public ArrayList<FileInstanceContent.FileInstance> filesAfterSplit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocReaderApplication.isDark)
            setTheme(R.style.DarkTheme);
        else setTheme(R.style.LightTheme);
        setContentView(R.layout.activity_pdf_split);

        stepView = findViewById(R.id.step_view);
        stepView.getState()
                .animationType(2)
                .steps(new ArrayList<String>() {{
                    add("Select files");
                    add("Split (Auto)");
                    add("Done");
                }})
                .stepsNumber(3)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .commit();
        // The step bar starts on "Select files". splitPDF moves it to index 1 and showOutput moves
        // it to index 2.
        stepView.go(0, true);
        this.filesAfterSplit = new ArrayList<>();
        findViewById(R.id.select_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiles();
            }
        });
        selectFiles();
    }

    private void selectFiles() {
        Intent fileSelectorIntent= new Intent(PDF_SplitActivity.this, SelectFileActivity.class);
        fileSelectorIntent.putExtra(Consts.KEY_FORMAT,".pdf");
        startActivityForResult(fileSelectorIntent, Consts.INTENT_FILE_SELECTION_REQUESTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (resultCode == Consts.INTENT_FILE_SELECTED){
            Log.d(TAG, "file selected");
            List<FileInstanceContent.FileInstance> files = (List<FileInstanceContent.FileInstance>) data.getSerializableExtra(Consts.KEY_SELECTED_FILES);
            // Each file is split in turn off the UI thread, and each one posts its own delayed
            // showOutput.
            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                @Override
                public void doOnBackground() {
                    // splitPDF catches IOException itself, so after one file fails to split the
                    // loop still goes on to the next file.
                    for (FileInstanceContent.FileInstance file: files) {
                        Log.d(TAG,"file selected = " + file.title +" ,path = "+ file.path);
                        splitPDF(file.path);
                    }
                }
            });
        }
    }

    /**
     * Runs on the background thread. It loads the whole source, splits it, and saves each part to
     * app-specific Documents/"Split Pdf". Each saved part is appended to filesAfterSplit.
     */
    void splitPDF(String path) {
        // Called off the UI thread, so the steps change on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepView.go(1,true);
                findViewById(R.id.step_1).setVisibility(View.GONE);
                findViewById(R.id.step_2).setVisibility(View.VISIBLE);
            }
        });
        Log.d(TAG, "splitPDF, path ="+path);
        PDDocument document = null;
        try {
            File input = new File(path);
            document = PDDocument.load(input);
            Splitter splitter = new Splitter();
            // PDFBox's Splitter with default settings starts a new document at every page, so a
            // 5-page source gives 5 documents.
            List<PDDocument> splitted = splitter.split(document);
            Iterator<PDDocument> iterator = splitted.listIterator();
            File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Split Pdf");
            // mkdirs returns false when the folder already exists, so this is logged on every run
            // after the first and the split carries on.
            if (!directory.mkdirs()) {
                Log.e(TAG, "Directory not created");
            }
            String directory_path = directory.getAbsolutePath() + File.separator;
            String inputFileName = input.getName();
            // The counter numbers the output files from 1. Each one is the source name with the
            // getFileExt text removed, followed by "_1.pdf", "_2.pdf", and so on.
            int i = 1;
            while (iterator.hasNext()) {
                String fileIndex = "_" + i + ".pdf";
                String fileName = inputFileName.replace(UtilsApp.getFileExt(inputFileName), "") + fileIndex;
                String path_to_save = directory_path + fileName;
                Log.d(TAG, "save path = " + path_to_save);
                PDDocument page = iterator.next();
                // Each page document is saved and closed straight away, before the iterator moves
                // on to the next page.
                page.save(path_to_save);
                page.close();

                final File finalFile = new File(path_to_save);
                // Integer division rounds down. For example, a 1,500-byte page gives 1, and
                // anything under 1,024 bytes gives 0.
                final long fileLengthInKB = finalFile.length() / 1024;
                int fileSize = Integer.parseInt(String.valueOf(fileLengthInKB));
                // The entry stores the folder path with its trailing separator, and it takes the
                // source file's modification time rather than the time of the new file.
                FileInstanceContent.FileInstance fileInstance = new FileInstanceContent.FileInstance(fileName, directory_path, fileSize, input.lastModified());
                filesAfterSplit.add(fileInstance);
                i++;
            }

            // Posted to the main looper with a 2,000 ms delay, so step 2 shows for at least two
            // seconds. If loading or saving throws, the error is shown and the screen goes back to
            // step 1.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOutput();
                }
            }, 2000);
        } catch (IOException e) {
            Log.e(TAG, "split failed", e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.error(PDF_SplitActivity.this, "Could not split " + new File(path).getName()).show();
                    findViewById(R.id.step_2).setVisibility(View.GONE);
                    findViewById(R.id.step_1).setVisibility(View.VISIBLE);
                }
            });
        } finally {
            // The source is closed only after every page is saved, because the page documents come
            // from it, or after a failure.
            try {
                if (document != null) {
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread through the Handler in splitPDF, once for each split that succeeds.
     * Each call builds a new adapter from the list as it stands at that moment.
     */
    void showOutput() {
        this.stepView.go(2,true);
        this.stepView.done(true);
        findViewById(R.id.step_2).setVisibility(View.GONE);
        findViewById(R.id.step_3).setVisibility(View.VISIBLE);
        findViewById(R.id.step_3_action).setVisibility(View.VISIBLE);
        // Here step_3_action only closes the activity.
        findViewById(R.id.step_3_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Log.d(TAG, "showOutput, final count = " + filesAfterSplit.size());
        RecyclerView recyclerViewOutputFiles = findViewById(R.id.list_files);
        if (mColumnCount <= 1) {
            recyclerViewOutputFiles.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        } else {
            recyclerViewOutputFiles.setLayoutManager(new GridLayoutManager(getApplicationContext(), mColumnCount));
        }

        // The adapter is constructed with FileInstanceContent.ITEMS, but setValues below replaces
        // those items with the split results before the list is drawn.
        fileInstanceRecyclerViewAdapter = new
                FileInstanceRecyclerViewAdapter(FileInstanceContent.ITEMS, PDF_SplitActivity.this, this.mColumnCount, FileInstanceRecyclerViewAdapter.PURPOSE_DEFAULT);
        recyclerViewOutputFiles.setAdapter(fileInstanceRecyclerViewAdapter);

        fileInstanceRecyclerViewAdapter.setValues(this.filesAfterSplit);
        fileInstanceRecyclerViewAdapter.notifyDataSetChanged();
    }
}
