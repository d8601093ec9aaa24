/*
 * Runs a three-step "select, merge, done" screen that joins several chosen PDF files into one. The
 * picker opens right away, and onActivityResult passes the chosen files to mergePDF. mergePDF
 * names and places the output, then runs the PDFBox merge on a background job. When the merge
 * succeeds, showOutput shows the result, and the final_file_path and final_file_name fields carry
 * the output location from mergePDF to it and to its preview button. When the merge fails, the
 * screen goes back to the selection step.
 */
package com.dalvonex.docreadermain.app.tools.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arasthel.asyncjob.AsyncJob;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.SelectFileActivity;
import com.shuhart.stepview.StepView;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.utils.UtilsApp;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDF_MergeActivity extends AppCompatActivity {
    public static String TAG = "PDF_MergeActivity";
    /**
     * Both are set in mergePDF before the background merge starts and are read later by showOutput
     * and the preview click, so they always describe the most recent merge. The path part ends
     * with the file separator.
     */
    String final_file_path = null, final_file_name = null;
    StepView stepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated layout takes its colours
        // from it.
        if (DocReaderApplication.isDark)
            setTheme(R.style.DarkTheme);
        else setTheme(R.style.LightTheme);
        setContentView(R.layout.activity_pdf_merge);

        stepView = findViewById(R.id.step_view);
        // The step bar is set up once here and is moved forward only in showOutput, by jumping
        // straight to its third step.
        stepView.getState()
                .animationType(2)
                .steps(new ArrayList<String>() {{
                    add("Select files");
                    add("Merge (Auto)");
                    add("Done");
                }})
                .stepsNumber(3)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .commit();
        findViewById(R.id.select_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiles();
            }
        });
        // The picker opens as soon as the screen is created. If the user cancels, the result code
        // does not match and the screen stays on step 1, where the select_files button opens the
        // picker again.
        selectFiles();
    }


    void selectFiles() {
        Intent fileSelectorIntent= new Intent(PDF_MergeActivity.this, SelectFileActivity.class);
        fileSelectorIntent.putExtra(Consts.KEY_FORMAT,".pdf");
        startActivityForResult(fileSelectorIntent, Consts.INTENT_FILE_SELECTION_REQUESTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // Only the file-selected result code is acted on, and the request code is not checked. The extra is
        // cast unchecked to a list of FileInstance.
        if (resultCode == Consts.INTENT_FILE_SELECTED){
            Log.d(TAG, "file selected");
            List<FileInstanceContent.FileInstance> files = (List<FileInstanceContent.FileInstance>) data.getSerializableExtra(Consts.KEY_SELECTED_FILES);
            mergePDF(files);
        }
    }

    /**
     * Builds the output name from the sources, queues every source, sets the destination, and only
     * then starts the merge. The merge order is the order of the list returned by the picker.
     */
    private void mergePDF(List<FileInstanceContent.FileInstance> files) {
        PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
        findViewById(R.id.step_1).setVisibility(View.GONE);
        findViewById(R.id.step_2).setVisibility(View.VISIBLE);
        // The output goes to the app-specific external Documents folder, in a "Merge Pdf"
        // subfolder.
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Merge Pdf");
        // mkdirs also returns false when the folder already exists, so this error is logged on
        // every merge after the first one and the code carries on regardless.
        if (!directory.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        // Each source name is appended with the text returned by UtilsApp.getFileExt removed, and
        // there is no separator between names. An empty selection leaves the name empty, which
        // gives a file called ".pdf".
        String final_name = "";
        for (FileInstanceContent.FileInstance file : files) {
            Log.d(TAG, "adding soruce");
            try {
                File sourceFile = new File(file.path);
                // addSource only records the file; a missing or unreadable source makes the whole
                // merge fail below.
                final_name += sourceFile.getName().replace(UtilsApp.getFileExt(sourceFile.getName()), "");
                pdfMergerUtility.addSource(sourceFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // At most 80 characters, so the name with ".pdf" stays within the file system's 255 bytes.
        if (final_name.length() > 80) {
            final_name = final_name.substring(0, 80);
        }
        // The folder and the name are kept separately because ActivityFileList.handleFile takes
        // them as two arguments. Here they are joined only to form the destination.
        this.final_file_path = directory.getAbsolutePath() + File.separator;
        this.final_file_name = final_name + ".pdf";
        String final_path = final_file_path + final_file_name;
        Log.d(TAG, "final_path = " + final_path);
        pdfMergerUtility.setDestinationFileName(final_path);

        // The merge runs off the UI thread. If it throws, the error is shown and the screen goes
        // back to step 1, where other files can be selected.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // mergeDocuments reads every queued source and writes the destination set
                    // above. The UI work is posted back with doOnMainThread because views may only
                    // be changed on the main thread.
                    pdfMergerUtility.mergeDocuments();
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            showOutput();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            Toasty.error(PDF_MergeActivity.this, "Could not merge the selected files").show();
                            findViewById(R.id.step_2).setVisibility(View.GONE);
                            findViewById(R.id.step_1).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the main thread after a successful merge. It moves the step bar to "Done", shows
     * step 3 with the output name, and wires the preview and finish buttons.
     */
    void showOutput() {
        Log.d(TAG, "showOutput");
        Log.d(TAG, "final_file_path = " + this.final_file_path + ", final_file_name = " + this.final_file_name);
        // go(2) selects the third step (index 2), and done(true) marks it as completed.
        stepView.go(2, true);
        stepView.done(true);
        ImageView outputIcon = findViewById(R.id.output_icon);
        TextView outputTitle = findViewById(R.id.output_name);
        outputTitle.setText(this.final_file_name);
        findViewById(R.id.step_2).setVisibility(View.GONE);
        findViewById(R.id.step_3).setVisibility(View.VISIBLE);
        findViewById(R.id.output_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the fields when it is clicked, not when it is created.
                ActivityFileList.handleFile(PDF_MergeActivity.this, final_file_path, final_file_name);
            }
        });
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
