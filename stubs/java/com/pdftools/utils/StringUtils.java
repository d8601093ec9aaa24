/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): string and preference
 * helpers that the signature and home screens call.
 */
package com.pdftools.utils;

import android.app.Activity;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class StringUtils {

    public static final String FOLDER_LOCATION = "pdftools_folder_location";

    private static StringUtils sInstance;
    private final Activity mActivity;

    public StringUtils(Activity activity) {
        mActivity = activity;
    }

    public static StringUtils getInstance() {
        if (sInstance == null) {
            sInstance = new StringUtils(null);
        }
        return sInstance;
    }

    public void SavePreferences(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(key, value).apply();
    }

    /**
     * The folder saved under FOLDER_LOCATION, else the app's external Documents folder.
     */
    public String getDefaultStorageLocation(Activity activity) {
        File documents = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(FOLDER_LOCATION, documents == null ? null : documents.getAbsolutePath());
    }

    public void showSnackbar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
