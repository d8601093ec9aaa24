/**
 * Small replacement for the app's absent PDF-tools module (com.pdftools): the "please wait"
 * dialog shown while a PDF is being made.
 */
package com.pdftools.utils;

import android.app.Activity;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

public class DialogUtils {

    private static DialogUtils sInstance;

    public static DialogUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DialogUtils();
        }
        return sInstance;
    }

    /**
     * A non-cancelable dialog with a spinning progress bar; the caller shows and dismisses it.
     */
    public MaterialDialog createAnimationDialog(Activity activity) {
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(null, "Please wait...");
        DialogCustomViewExtKt.customView(dialog, null, new ProgressBar(activity), false, false, true, false);
        dialog.cancelable(false);
        return dialog;
    }
}
