/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): PDF to image. Each page
 * is rendered and saved as a JPEG named after the PDF and the page number.
 */
package com.pdftools.activities;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfToJpegActivity extends BasePdfToolActivity {

    @Override
    String getToolTitle() {
        return "PDF To Image";
    }

    @Override
    String[] getMimeTypes() {
        return new String[]{"application/pdf"};
    }

    @Override
    String getOutputFolderName() {
        return "Pdf To Image";
    }

    /**
     * The images go straight into outputDir, so that folder is the result.
     */
    @Override
    File run(File input, File outputDir) throws IOException {
        pdfToImages(input, outputDir);
        return outputDir;
    }

    /**
     * Pages of "report.pdf" become report_1.jpg, report_2.jpg and so on.
     */
    public static List<File> pdfToImages(File input, File outputDir) throws IOException {
        List<File> images = new ArrayList<>();
        PDDocument document = PDDocument.load(input);
        try {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImage(i, 2f);
                File image = new File(outputDir, baseName(input) + "_" + (i + 1) + ".jpg");
                FileOutputStream out = new FileOutputStream(image);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                bitmap.recycle();
                images.add(image);
            }
        } finally {
            document.close();
        }
        return images;
    }
}
