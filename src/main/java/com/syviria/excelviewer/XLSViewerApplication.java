/*
 * Sets the ad network order before the inherited application startup runs.
 */
package com.syviria.excelviewer;

import android.util.Log;

import com.ads.control.AdHelpMain;
import com.dalvonex.docreadermain.app.DocReaderApplication;

import java.util.Arrays;

public class XLSViewerApplication extends DocReaderApplication {

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate XLSViewerApplication");
        // Set before super.onCreate(), so startup code that reads it sees this list.
        AdHelpMain.ordering = Arrays.asList("MOPUB", "ADMANAGER", "ADMOB");
        super.onCreate();
    }
}
