/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): Invert PDF. Each page
 * is rendered, its colours are inverted and the new PDF holds those page images.
 */
package com.pdftools.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class InvertPdfActivity extends BasePdfToolActivity {

    private static final float SCALE = 2f;

    @Override
    String getToolTitle() {
        return "Invert PDF";
    }

    @Override
    String[] getMimeTypes() {
        return new String[]{"application/pdf"};
    }

    @Override
    String getOutputFolderName() {
        return "Invert Pdf";
    }

    @Override
    File run(File input, File outputDir) throws IOException {
        File output = new File(outputDir, baseName(input) + "_inverted.pdf");
        invertPdf(input, output);
        return output;
    }

    public static void invertPdf(File input, File output) throws IOException {
        PDDocument source = PDDocument.load(input);
        PDDocument inverted = new PDDocument();
        try {
            PDFRenderer renderer = new PDFRenderer(source);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0})));
            for (int i = 0; i < source.getNumberOfPages(); i++) {
                Bitmap rendered = renderer.renderImage(i, SCALE);
                Bitmap image = Bitmap.createBitmap(rendered.getWidth(), rendered.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(image).drawBitmap(rendered, 0, 0, paint);
                rendered.recycle();

                float width = image.getWidth() / SCALE, height = image.getHeight() / SCALE;
                PDPage page = new PDPage(new PDRectangle(width, height));
                inverted.addPage(page);
                PDPageContentStream stream = new PDPageContentStream(inverted, page);
                stream.drawImage(LosslessFactory.createFromImage(inverted, image), 0, 0, width, height);
                stream.close();
                image.recycle();
            }
            inverted.save(output);
        } finally {
            inverted.close();
            source.close();
        }
    }
}
