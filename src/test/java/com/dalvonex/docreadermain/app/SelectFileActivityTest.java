/*
 * Covers SelectFileActivity as a tool opens it: PDF_MergeActivity starts it for a result, the test
 * fills DocReaderApplication's lists by running StorageDataHelper.findFilesOld directly, then
 * builds SelectFileActivity from the captured Intent and taps rows. The action button reads
 * "Cancel" with nothing ticked and "Proceed" with a tick; tapRow idles the main looper first so
 * the rows are bound.
 */
package com.dalvonex.docreadermain.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.storagedata.StorageDataHelper;
import com.dalvonex.docreadermain.app.tools.pdf.PDF_MergeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Picking files for a tool. */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    /**
     * Read by tapRow and assertButton, so reassigning it moves them to the new activity.
     */
    SelectFileActivity select;

    void tapRow(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.list_files);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    void assertButton(String text) {
        assertEquals(text, ((Button) select.findViewById(R.id.action)).getText().toString());
    }

    @Test
    public void ticksFilesAndReturnsTheSelection() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        for (String name : new String[]{"a.pdf", "b.pdf", "c.docx"}) {
            // Empty files do: only names and extensions matter to the scan.
            new FileOutputStream(new File(dir, name)).close();
        }
        PDF_MergeActivity merge = Robolectric.buildActivity(PDF_MergeActivity.class).setup().get();
        // the storage scan, as the Home tab runs it
        DocReaderApplication app = DocReaderApplication.getInstance();
        // Emptied before the scan so only the three files above are counted.
        app.pdfFiles = new ArrayList<>();
        app.docxFiles = new ArrayList<>();
        app.fileNames = new ArrayList<>();
        new StorageDataHelper(merge).findFilesOld(Environment.getExternalStorageDirectory());

        Intent pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        select = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.list_files);
        // Two rows: a.pdf and b.pdf; the docx isn't listed.
        assertEquals(2, list.getAdapter().getItemCount());

        assertButton("Cancel");
        select.findViewById(R.id.action).performClick();
        // With nothing ticked the action shows a toast and finishes with RESULT_CANCELED.
        assertEquals("Please select a file to proceed", ShadowToast.getTextOfLatestToast());
        assertTrue("Cancel cancels the pick", select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        select = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
        // A tap toggles: ticking row 0 turns the label to "Proceed", tapping again turns it back,
        // and clear_selection unticks both rows.
        tapRow(0);
        assertButton("Proceed");
        tapRow(0);
        assertButton("Cancel");
        tapRow(0);
        tapRow(1);
        select.findViewById(R.id.clear_selection).performClick();
        assertButton("Cancel");

        tapRow(1);
        // The expected title is read from pdfFiles at the same index as the tapped row.
        String title = app.pdfFiles.get(1).title;
        select.findViewById(R.id.action).performClick();
        assertTrue(select.isFinishing());
        assertEquals(1001, shadowOf(select).getResultCode());
        List<FileInstanceContent.FileInstance> chosen = (List<FileInstanceContent.FileInstance>)
                shadowOf(select).getResultIntent().getSerializableExtra(Consts.KEY_SELECTED_FILES);
        // The returned list holds exactly the one ticked file.
        assertEquals(1, chosen.size());
        assertEquals(title, chosen.get(0).title);
    }
}
