/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): file helper bound to an
 * activity. The callers only construct it, so it holds nothing else.
 */
package com.pdftools.utils;

import android.app.Activity;

public class FileUtils {

    public FileUtils(Activity context) {
    }
}
