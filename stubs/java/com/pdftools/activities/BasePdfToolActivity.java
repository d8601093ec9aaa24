/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): the shared screen of
 * its single-file tools. It picks the input, runs the tool on a background thread behind the wait
 * dialog and shows where the output was written (a folder under the app's Documents folder that
 * the Tools tab's folder tiles list).
 */
package com.pdftools.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvonex.docreadermain.utils.CommonsWareFileUtils;
import com.dalvonex.docreadermain.utils.PathUtils;
import com.pdftools.R;
import com.pdftools.utils.DialogUtils;
import com.pdftools.utils.StringUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BasePdfToolActivity extends AppCompatActivity {

    private static final String TAG = "BasePdfToolActivity";
    private static final int PICK_FILE_CODE = 4201;

    private TextView mStatus;
    private MaterialDialog mMaterialDialog;

    abstract String getToolTitle();

    abstract String[] getMimeTypes();

    /**
     * Folder under the app's external Documents folder; the output-folder tile reads the same name.
     */
    abstract String getOutputFolderName();

    /**
     * Runs the tool on input and returns what it wrote into outputDir.
     */
    abstract File run(File input, File outputDir) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isDark", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.pdftools_activity_tool);
        PDFBoxResourceLoader.init(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getToolTitle());
        mStatus = findViewById(R.id.pdftools_status);
        findViewById(R.id.pdftools_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });
        pickFile();
    }

    void pickFile() {
        String[] mimeTypes = getMimeTypes();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Select file"), PICK_FILE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            process(data.getData());
        }
    }

    void process(Uri uri) {
        String path = CommonsWareFileUtils.getFilePathFromURI(this, uri, PathUtils.getFileName(this, uri));
        if (path == null) {
            StringUtils.getInstance().showSnackbar(this, "Could not read the selected file");
            return;
        }
        final File input = new File(path);
        final File outputDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), getOutputFolderName());
        outputDir.mkdirs();
        mStatus.setText(input.getName());
        mMaterialDialog = DialogUtils.getInstance().createAnimationDialog(this);
        mMaterialDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File output = null;
                try {
                    output = BasePdfToolActivity.this.run(input, outputDir);
                } catch (Exception e) {
                    Log.e(TAG, "tool failed on " + input, e);
                }
                final File result = output;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result);
                    }
                });
            }
        }).start();
    }

    void showResult(File output) {
        mMaterialDialog.dismiss();
        String message = output == null ? "Could not convert the selected file" : "Saved to " + output.getAbsolutePath();
        mStatus.setText(message);
        StringUtils.getInstance().showSnackbar(this, message);
    }

    /**
     * The file name without its extension: "report.pdf" gives "report".
     */
    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Writes the lines as Helvetica text on A4 pages, wrapping long lines at spaces and starting a
     * new page when one is full. Characters Helvetica cannot encode become '?'.
     */
    public static void writeTextPdf(List<String> lines, File output) throws IOException {
        PDFont font = PDType1Font.HELVETICA;
        float fontSize = 11, leading = 14, margin = 50;
        float width = PDRectangle.A4.getWidth() - 2 * margin;
        PDDocument document = new PDDocument();
        try {
            PDPageContentStream stream = null;
            float y = 0;
            for (String line : lines) {
                StringBuilder clean = new StringBuilder();
                for (char c : line.toCharArray()) {
                    if (Character.isISOControl(c)) {
                        c = ' ';
                    }
                    try {
                        font.encode(String.valueOf(c));
                        clean.append(c);
                    } catch (IllegalArgumentException e) {
                        clean.append('?');
                    }
                }
                String text = clean.toString();
                do {
                    int end = 0;
                    float lineWidth = 0;
                    while (end < text.length()) {
                        lineWidth += font.getStringWidth(text.substring(end, end + 1)) / 1000 * fontSize;
                        if (lineWidth > width && end > 0) {
                            break;
                        }
                        end++;
                    }
                    if (end < text.length() && text.lastIndexOf(' ', end) > 0) {
                        end = text.lastIndexOf(' ', end) + 1;
                    }
                    if (stream == null || y < margin) {
                        if (stream != null) {
                            stream.endText();
                            stream.close();
                        }
                        PDPage page = new PDPage(PDRectangle.A4);
                        document.addPage(page);
                        stream = new PDPageContentStream(document, page);
                        stream.beginText();
                        stream.setFont(font, fontSize);
                        y = PDRectangle.A4.getHeight() - margin;
                        stream.newLineAtOffset(margin, y);
                    }
                    stream.showText(text.substring(0, end));
                    stream.newLineAtOffset(0, -leading);
                    y -= leading;
                    text = text.substring(end);
                } while (!text.isEmpty());
            }
            if (stream == null) {
                document.addPage(new PDPage(PDRectangle.A4));
            } else {
                stream.endText();
                stream.close();
            }
            document.save(output);
        } finally {
            document.close();
        }
    }
}
