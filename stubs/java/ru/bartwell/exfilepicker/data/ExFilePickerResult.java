/**
 * Small replacement for the ExFilePicker library (not served here): the folder and names the
 * picker screen returns.
 */
package ru.bartwell.exfilepicker.data;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExFilePickerResult implements Serializable {

    public static final String EXTRA_RESULT = "ru.bartwell.exfilepicker.RESULT";

    private final String path;
    private final ArrayList<String> names;

    public ExFilePickerResult(String path, List<String> names) {
        this.path = path.endsWith("/") ? path : path + "/";
        this.names = new ArrayList<>(names);
    }

    public static ExFilePickerResult getFromIntent(Intent intent) {
        return intent == null ? null : (ExFilePickerResult) intent.getSerializableExtra(EXTRA_RESULT);
    }

    /** The folder of the chosen items, ending with "/". */
    public String getPath() {
        return path;
    }

    public List<String> getNames() {
        return names;
    }

    public int getCount() {
        return names.size();
    }
}
