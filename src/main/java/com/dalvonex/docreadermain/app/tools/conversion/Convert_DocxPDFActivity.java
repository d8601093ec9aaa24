/*
 * Opens the file picker on create, filtered to the source extension, and hands the returned list
 * to convert. convert switches the step panels, creates the output folder and converts each file
 * on a background thread. Each file is converted on its own and failures are only logged; the last
 * successful output is posted back to the main thread for showOutput. docxToPdf and pdfToDocx are
 * static: each takes a source file and a target folder and returns the file it wrote.
 */
package com.dalvonex.docreadermain.app.tools.conversion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.FileInstanceContent;
import com.dalvonex.docreadermain.app.SelectFileActivity;
import com.dalvonex.docreadermain.app.adapters.ToolInstance;
import com.pdftools.activities.BasePdfToolActivity;
import com.shuhart.stepview.StepView;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Three-step flow shared by both conversion tiles: pick documents, convert each one (DOCX to PDF
 * or PDF to DOCX, chosen by KEY_TOOL_TYPE) into the app's external Documents folder, then show the
 * last result. Only the text is carried over.
 */
public class Convert_DocxPDFActivity extends AppCompatActivity {
    public static String TAG = "Convert_DocxPDFActivity";
    public static final String KEY_TOOL_TYPE = "tool_type";
    /**
     * Fixed in onCreate from the intent extra; any value other than TOOL_DOCX_TO_PDF selects PDF
     * to DOCX.
     */
    boolean toPdf;
    /**
     * Set by showOutput and read by the preview click; the path keeps a trailing separator.
     */
    String final_file_path = null, final_file_name = null;
    StepView stepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocReaderApplication.isDark)
            setTheme(R.style.DarkTheme);
        else setTheme(R.style.LightTheme);
        setContentView(R.layout.activity_pdf_merge);
        // PDFBox on Android needs this before loading or stripping a PDF.
        PDFBoxResourceLoader.init(getApplicationContext());
        toPdf = ToolInstance.TOOL_DOCX_TO_PDF.equals(getIntent().getStringExtra(KEY_TOOL_TYPE));

        stepView = findViewById(R.id.step_view);
        stepView.getState()
                .animationType(2)
                .steps(new ArrayList<String>() {{
                    add("Select files");
                    add("Convert (Auto)");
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
        // The picker opens straight away; the button reopens it if the user backs out.
        selectFiles();
    }

    void selectFiles() {
        Intent fileSelectorIntent = new Intent(Convert_DocxPDFActivity.this, SelectFileActivity.class);
        // The picker is told the source format, e.g. .docx when converting to PDF.
        fileSelectorIntent.putExtra(Consts.KEY_FORMAT, toPdf ? Consts.EXT_DOCX : Consts.EXT_PDF);
        startActivityForResult(fileSelectorIntent, Consts.INTENT_FILE_SELECTION_REQUESTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the INTENT_FILE_SELECTED result code starts a conversion; any other result, such as
        // backing out, leaves step 1 showing.
        if (resultCode == Consts.INTENT_FILE_SELECTED) {
            List<FileInstanceContent.FileInstance> files = (List<FileInstanceContent.FileInstance>) data.getSerializableExtra(Consts.KEY_SELECTED_FILES);
            convert(files);
        }
    }

    private void convert(final List<FileInstanceContent.FileInstance> files) {
        // Step 2 is shown before the thread starts, so the user sees progress during the
        // conversion.
        stepView.go(1, true);
        findViewById(R.id.step_1).setVisibility(View.GONE);
        findViewById(R.id.step_2).setVisibility(View.VISIBLE);
        // App-specific external storage, so no storage permission is needed; the subfolder name
        // depends on the direction.
        final File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), toPdf ? "Docx To Pdf" : "Pdf To Docx");
        // The result is ignored: an existing folder is fine, and a folder that could not be made
        // shows up as a per-file write failure caught below.
        directory.mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the latest success; a failed file leaves the previous value, so if A
                // converts and B fails, the result is A's output.
                File output = null;
                for (FileInstanceContent.FileInstance file : files) {
                    try {
                        File input = new File(file.path);
                        output = toPdf ? docxToPdf(input, directory) : pdfToDocx(input, directory);
                    } catch (Exception e) {
                        Log.e(TAG, "conversion failed: " + file.path, e);
                    }
                }
                final File result = output;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOutput(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the text of a .docx (or .doc) file into a PDF of the same name in directory.
     */
    public static File docxToPdf(File input, File directory) throws IOException {
        String text;
        InputStream in = new FileInputStream(input);
        try {
            // Old binary .doc goes through HWPF's WordExtractor; any other file is read as an
            // OOXML .docx.
            if (input.getName().toLowerCase().endsWith(Consts.EXT_DOC)) {
                text = new WordExtractor(in).getText();
            } else {
                text = new XWPFWordExtractor(new XWPFDocument(in)).getText();
            }
        } finally {
            // Closed in finally so the stream is released even when parsing throws.
            in.close();
        }
        File output = new File(directory, BasePdfToolActivity.baseName(input) + Consts.EXT_PDF);
        // Splits on CRLF, LF or a lone CR so each source line becomes one list entry; e.g.
        // "a\r\nb" gives ["a", "b"].
        BasePdfToolActivity.writeTextPdf(Arrays.asList(text.split("\r?\n|\r")), output);
        return output;
    }

    /**
     * Writes the text of a PDF into a .docx of the same name in directory, one paragraph per line.
     */
    public static File pdfToDocx(File input, File directory) throws IOException {
        String text;
        // PDDocument holds the loaded file and must be closed, hence the try/finally.
        PDDocument pdf = PDDocument.load(input);
        try {
            text = new PDFTextStripper().getText(pdf);
        } finally {
            pdf.close();
        }
        XWPFDocument docx = new XWPFDocument();
        // Empty lines inside the text give empty paragraphs; trailing empty lines are dropped by
        // String.split.
        for (String line : text.split("\r?\n|\r")) {
            docx.createParagraph().createRun().setText(line);
        }
        // Same base name with .docx, so a second run over the same PDF overwrites the earlier
        // output.
        File output = new File(directory, BasePdfToolActivity.baseName(input) + Consts.EXT_DOCX);
        OutputStream out = new FileOutputStream(output);
        try {
            docx.write(out);
        } finally {
            // Both are closed in finally so a failed write does not leave the output file open.
            out.close();
            docx.close();
        }
        return output;
    }

    /**
     * A null output means every conversion failed; the screen then says so on step 3.
     */
    void showOutput(File output) {
        stepView.go(2, true);
        stepView.done(true);
        findViewById(R.id.step_2).setVisibility(View.GONE);
        findViewById(R.id.step_3).setVisibility(View.VISIBLE);
        ImageView outputIcon = findViewById(R.id.output_icon);
        TextView outputTitle = findViewById(R.id.output_name);
        outputIcon.setImageResource(toPdf ? R.drawable.pdf_96 : R.drawable.docx_96);
        if (output != null) {
            // Split into folder and name because handleFile takes them separately; the folder
            // keeps a trailing separator.
            final_file_path = output.getParent() + File.separator;
            final_file_name = output.getName();
            outputTitle.setText(final_file_name);
            findViewById(R.id.output_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFileList.handleFile(Convert_DocxPDFActivity.this, final_file_path, final_file_name);
                }
            });
        } else {
            outputTitle.setText("Could not convert the selected file");
        }
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
