/**
 * Small replacement for the absent PDF-tools module of the app: listener of CreatePdf.
 */
package com.pdftools.utils.interfaces;

public interface OnPDFCreatedInterface {

    void onPDFCreationStarted();

    void onPDFCreated(boolean success, String path);
}
