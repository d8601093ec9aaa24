/**
 * Small replacement for the absent PDF-tools module of the app: listener of PdfToImages.
 */
package com.pdftools.utils.interfaces;

import java.util.ArrayList;

public interface ExtractImagesListener {

    void resetView();

    void extractionStarted();

    void updateView(int pages, ArrayList<String> imagePaths);
}
