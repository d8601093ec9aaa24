/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): Compress PDF. Every
 * image on the pages is stored again as a lower-quality JPEG; pages and text stay as they are.
 */
package com.pdftools.activities;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompressPdfActivity extends BasePdfToolActivity {

    @Override
    String getToolTitle() {
        return "Compress PDF";
    }

    @Override
    String[] getMimeTypes() {
        return new String[]{"application/pdf"};
    }

    @Override
    String getOutputFolderName() {
        return "Compress Pdf";
    }

    @Override
    File run(File input, File outputDir) throws IOException {
        File output = new File(outputDir, baseName(input) + "_compressed.pdf");
        compressPdf(input, output);
        return output;
    }

    public static void compressPdf(File input, File output) throws IOException {
        PDDocument document = PDDocument.load(input);
        try {
            for (PDPage page : document.getPages()) {
                PDResources resources = page.getResources();
                if (resources == null) {
                    continue;
                }
                List<COSName> names = new ArrayList<>();
                for (COSName name : resources.getXObjectNames()) {
                    names.add(name);
                }
                for (COSName name : names) {
                    PDXObject xObject = resources.getXObject(name);
                    if (xObject instanceof PDImageXObject) {
                        resources.put(name, JPEGFactory.createFromImage(document, ((PDImageXObject) xObject).getImage(), 0.5f));
                    }
                }
            }
            document.save(output);
        } finally {
            document.close();
        }
    }
}
