/**
 * Small replacement for the absent PDF-tools module of the app: renders every page of a PDF to a
 * PNG file with pdfbox-android, in the background.
 */
package com.pdftools.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pdftools.utils.interfaces.ExtractImagesListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the PDF from path, or from uri when path is not a readable file. The pages go to
 * "page_1.png", "page_2.png", ... in the cache folder "PdfToImages", emptied first.
 */
public class PdfToImages extends AsyncTask<Void, Void, ArrayList<String>> {

    private final Activity mActivity;
    private final String[] mPassword;
    private final String mPath;
    private final Uri mUri;
    private final ExtractImagesListener mListener;

    public PdfToImages(Activity activity, String[] password, String path, Uri uri, ExtractImagesListener listener) {
        mActivity = activity;
        mPassword = password;
        mPath = path;
        mUri = uri;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.extractionStarted();
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        PDFBoxResourceLoader.init(mActivity.getApplicationContext());
        String password = mPassword != null && mPassword.length > 0 && mPassword[0] != null ? mPassword[0] : "";
        File folder = new File(mActivity.getCacheDir(), "PdfToImages");
        folder.mkdirs();
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) file.delete();
        }
        PDDocument document = null;
        try {
            if (mPath != null && new File(mPath).canRead()) {
                document = PDDocument.load(new File(mPath), password);
            } else {
                InputStream in = mActivity.getContentResolver().openInputStream(mUri);
                try {
                    document = PDDocument.load(in, password);
                } finally {
                    in.close();
                }
            }
            PDFRenderer renderer = new PDFRenderer(document);
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImage(i, 2f);
                File file = new File(folder, "page_" + (i + 1) + ".png");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                bitmap.recycle();
                paths.add(file.getAbsolutePath());
            }
            return paths.isEmpty() ? null : paths;
        } catch (Exception e) {
            Log.e("PdfToImages", "pages not extracted", e);
            return null;
        } finally {
            try {
                if (document != null) document.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        if (paths != null) {
            mListener.updateView(paths.size(), paths);
        } else {
            mListener.resetView();
        }
    }
}
