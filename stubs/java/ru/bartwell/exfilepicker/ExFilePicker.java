/**
 * Small replacement for the ExFilePicker library (not served here with the support libraries it
 * needs): the picker settings the app makes, handed to a small folder-browsing screen.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

import ru.bartwell.exfilepicker.ui.ExFilePickerActivity;

public class ExFilePicker {

    private String[] showOnlyExtensions;
    private boolean quitButtonEnabled;
    private SortingType sortingType = SortingType.NAME_DESC;
    private String startDirectory;

    /** Only files with these extensions are listed (folders always are). */
    public void setShowOnlyExtensions(String... extensions) {
        showOnlyExtensions = extensions;
    }

    /** The screen returns the first file tapped, so one item is all it ever gives. */
    public void setCanChooseOnlyOneItem(boolean canChooseOnlyOneItem) {
    }

    /** The screen has no new-folder button, so there is none to disable. */
    public void setNewFolderButtonDisabled(boolean disabled) {
    }

    public void setQuitButtonEnabled(boolean enabled) {
        quitButtonEnabled = enabled;
    }

    public void setSortingType(SortingType sortingType) {
        this.sortingType = sortingType;
    }

    public void setStartDirectory(String startDirectory) {
        this.startDirectory = startDirectory;
    }

    /** FILES is the screen's only mode. */
    public void setChoiceType(ChoiceType choiceType) {
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra(ExFilePickerActivity.EXTRA_EXTENSIONS, showOnlyExtensions);
        intent.putExtra(ExFilePickerActivity.EXTRA_QUIT_BUTTON, quitButtonEnabled);
        intent.putExtra(ExFilePickerActivity.EXTRA_SORTING, sortingType);
        intent.putExtra(ExFilePickerActivity.EXTRA_START_DIRECTORY, startDirectory);
        activity.startActivityForResult(intent, requestCode);
    }

    public enum SortingType {
        /** Folders first, each group by name from Z to A. */
        NAME_DESC
    }

    public enum ChoiceType {
        /** Tapping a file returns it; tapping a folder opens it. */
        FILES
    }
}
