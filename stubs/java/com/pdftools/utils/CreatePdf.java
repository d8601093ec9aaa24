/**
 * Small replacement for the absent PDF-tools module of the app: writes one PDF page per image
 * with pdfbox-android, in the background.
 */
package com.pdftools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pdftools.utils.interfaces.OnPDFCreatedInterface;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Builds "PDF_yyyyMMdd_HHmmss.pdf" in the given folder. Every page is A4 wide and as tall as its
 * image's aspect ratio asks.
 */
public class CreatePdf extends AsyncTask<Void, Void, Boolean> {

    private final String mFolder;
    private final ArrayList<String> mImagePaths;
    private final OnPDFCreatedInterface mListener;
    private String mPath;

    public CreatePdf(String folder, ArrayList<String> imagePaths, OnPDFCreatedInterface listener) {
        mFolder = folder;
        mImagePaths = imagePaths;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onPDFCreationStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (mFolder == null || mImagePaths == null || mImagePaths.isEmpty()) return false;
        File folder = new File(mFolder);
        if (!folder.exists() && !folder.mkdirs()) return false;
        String name = "PDF_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf";
        File out = new File(folder, name);
        PDDocument document = new PDDocument();
        try {
            for (String imagePath : mImagePaths) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) continue;
                PDImageXObject image = LosslessFactory.createFromImage(document, bitmap);
                float width = PDRectangle.A4.getWidth();
                float height = width * bitmap.getHeight() / bitmap.getWidth();
                bitmap.recycle();
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                PDPageContentStream stream = new PDPageContentStream(document, page);
                stream.drawImage(image, 0, 0, width, height);
                stream.close();
            }
            if (document.getNumberOfPages() == 0) return false;
            document.save(out);
            mPath = out.getAbsolutePath();
            return true;
        } catch (Exception e) {
            Log.e("CreatePdf", "PDF not created", e);
            return false;
        } finally {
            try {
                document.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        mListener.onPDFCreated(success, mPath);
    }
}
