/*
 * Lets the user pick a PDF and turns its pages into images for signing. The button opens a system
 * chooser filtered to PDFs, and onActivityResult hands the chosen URI to PickiT to resolve a file
 * path. PickiT reports back through its callbacks, and on success pdfToImage starts PdfToImages
 * with both the path and the URI. Extraction reports back through extractionStarted, updateView
 * and resetView; on completion the image paths go to AddESignatureActivity and this activity
 * closes. Any temporary copy PickiT made is deleted on back press and on final destroy.
 */
package com.dalvonex.docreadermain.app.signature;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.pdftools.R;
import com.pdftools.utils.DialogUtils;
import com.pdftools.utils.PdfToImages;
import com.pdftools.utils.StringUtils;
import com.pdftools.utils.interfaces.ExtractImagesListener;
import com.dalvonex.docreadermain.app.DocReaderApplication;

import java.util.ArrayList;

public class ESignatureActivity extends AppCompatActivity implements PickiTCallbacks, ExtractImagesListener {

    private AppCompatButton btnSelectPdf;
    /**
     * Request code that onActivityResult checks to recognise the chooser's result.
     */
    private int SELECT_FILE_CODE = 101;

    /**
     * Static, so these outlive this instance; mPath is reset to null in onCreate and resetView,
     * while uri keeps the last picked content URI.
     */
    public static String mPath = "";
    public static Uri uri;

    private PickiT pickiT;

    private ProgressDialog progressBar;
    private String[] mInputPassword;
    private Activity mActivity;
    private MaterialDialog mMaterialDialog;
    private ArrayList<String> mOutputFilePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        if(DocReaderApplication.isDark) setTheme(R.style.DarkTheme); else setTheme(R.style.LightTheme);
        setContentView(com.dalvonex.docreadermain.R.layout.activity_e_signature);
        btnSelectPdf = findViewById(com.dalvonex.docreadermain.R.id.btn_signature_select);

        Toolbar toolbar = findViewById(com.pdftools.R.id.toolbar);
        // Toolbar colours follow the "isDark" intent extra, separate from the theme taken from
        // DocReaderApplication.isDark; without the extra the light colours are used.
        boolean isDark = getIntent().getBooleanExtra("isDark", false);
        if (isDark) {
            toolbar.setBackgroundColor(getResources().getColor(com.pdftools.R.color.window_background_dark));
            toolbar.setTitleTextColor(getResources().getColor(com.pdftools.R.color.colorWhite));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(com.dalvonex.docreadermain.R.color.window_background));
            toolbar.setTitleTextColor(getResources().getColor(com.dalvonex.docreadermain.R.color.black));
        }

        mActivity = this;
        pickiT = new PickiT(this, this, this);
        // Clears any path left in the static field by an earlier instance.
        mPath = null;

        btnSelectPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = Environment.getExternalStorageDirectory() + "/";
                Uri uri = Uri.parse(filePath);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The "application/pdf" type limits the picker to PDFs; the storage-root URI goes
                // in as the intent's data alongside it.
                intent.setDataAndType(uri, "application/pdf");
                intent.putExtra("return-data", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, "Select PDF file"), SELECT_FILE_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == SELECT_FILE_CODE && resultCode == RESULT_OK) {
            // The raw content URI is stored before PickiT resolves it, because PdfToImages is
            // given both the URI and the path.
            uri = data.getData();
            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
    }

    @Override
    public void PickiTonStartListener() {
        // Cancels the wait dialog opened in PickiTonUriReturned if it is still on screen.
        if (progressBar.isShowing()) {
            progressBar.cancel();
        }
    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonUriReturned() {
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Waiting to receive file...");
        // Not cancellable, so the user waits until PickiT starts or finishes.
        progressBar.setCancelable(false);
        progressBar.show();
    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // The snackbar only reports where the file came from; extraction goes ahead only when
        // wasSuccessful is true.
        if (wasDriveFile)
            StringUtils.getInstance().showSnackbar(this, "Drive file was selected");
        else if (wasUnknownProvider)
            StringUtils.getInstance().showSnackbar(this, "File was selected from unknown provider");
        else
            StringUtils.getInstance().showSnackbar(this, "Local file was selected");

        if (wasSuccessful) {
            // mPath must be set first, because pdfToImage passes it into the PdfToImages
            // constructor.
            mPath = path;
            pdfToImage(mInputPassword);
        } else StringUtils.getInstance().showSnackbar(this, "Error, please see the log..");
    }

    @Override
    public void onBackPressed() {
        // Removes any temporary copy PickiT made of the picked file.
        pickiT.deleteTemporaryFile(this);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped during a configuration change, so the recreated activity can still use the
        // copied file.
        if (!isChangingConfigurations()) {
            pickiT.deleteTemporaryFile(ESignatureActivity.this);
        }
    }

    private void pdfToImage(String[] inputPassword) {
        PdfToImages pdfToImages = new PdfToImages(mActivity, inputPassword, mPath, uri, this);
        // Passing this as the listener routes extraction progress back into extractionStarted,
        // updateView and resetView.
        pdfToImages.execute();
    }


    @Override
    public void resetView() {
        mPath = null;
        // Also called when extraction fails; the wait dialog cannot be cancelled by the user.
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) mMaterialDialog.dismiss();
    }

    @Override
    public void extractionStarted() {
        // Kept in a field so updateView and resetView can dismiss it later.
        mMaterialDialog = DialogUtils.getInstance().createAnimationDialog(mActivity);
        mMaterialDialog.show();
    }

    @Override
    public void updateView(int totalPages, ArrayList<String> mOutputFilePaths) {
        mMaterialDialog.dismiss();
        // The dialog is already dismissed, so resetView's isShowing check skips a second dismiss
        // and only clears mPath.
        resetView();
        this.mOutputFilePaths = mOutputFilePaths;
        // The image paths travel as the "files" extra; finish() removes this screen so Back does
        // not return to it.
        startActivity(new Intent(this, AddESignatureActivity.class).putExtra("files", this.mOutputFilePaths));
        finish();
    }
}
