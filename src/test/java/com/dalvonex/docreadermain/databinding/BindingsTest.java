/*
 * Checks the generated bindings. The tool-output folder screen must bind each of its rows through
 * DataBindingUtil, and DataBindingUtil must refuse a view tagged with an unknown layout. The PDF
 * viewer's view bindings must find their views by id and fail when one is missing.
 * PlaceholderFragment must reach resumed inside a plain host.
 */
package com.dalvonex.docreadermain.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.DefaultToolFoldersActivity;
import com.dalvonex.docreadermain.app.ui.main.PlaceholderFragment;
import com.dalvonex.pdfviewer.databinding.ActivityAboutBinding;
import com.dalvonex.pdfviewer.databinding.ActivityMainPdfviewerBinding;
import com.dalvonex.pdfviewer.databinding.PasswordDialogBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Data and view bindings, and the placeholder page. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void toolOutputFolderRowsAreBoundThroughDataBindingUtil() throws Exception {
        // This is the same folder path that ToolsTab.output("Merge Pdf") gives, created here
        // directly.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Merge Pdf");
        folder.mkdirs();
        Set<String> names = new HashSet<>(Arrays.asList("ab.pdf", "notes.docx"));
        for (String name : names) {
            // Empty files are enough, because the screen shows names and icons, not contents.
            new FileOutputStream(new File(folder, name)).close();
        }
        // The folder's absolute path goes in the "folder" extra, which tells the activity what to
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultToolFoldersActivity.class)
                .putExtra("folder", folder.getAbsolutePath());
        DefaultToolFoldersActivity activity = Robolectric.buildActivity(DefaultToolFoldersActivity.class, intent).setup().get();
        // Idling lets the list load and lay out, so the RecyclerView has child views to read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.rv_folder_files);
        // getChildCount counts laid-out rows, and both rows fit on the screen, so it equals the
        // number of files.
        assertEquals(2, rows.getChildCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // getBinding returns the binding attached when the row was bound through data binding;
            // the next line's dereference fails if there is none.
            ItemsFileViewBinding binding = DataBindingUtil.getBinding(rows.getChildAt(i));
            assertNotNull(binding.ivFileIcon.getDrawable());
            shown.add(binding.tvFileName.getText().toString());
        }
        // The names are compared as sets, since the test does not fix the row order.
        assertEquals(names, shown);

        // a view whose tag names no known layout is refused
        View row = LayoutInflater.from(activity).inflate(R.layout.items_file_view, null);
        // DataBindingUtil chooses the binding by the root view's tag, so an unknown tag makes bind
        // throw IllegalArgumentException.
        row.setTag("layout/other_0");
        try {
            DataBindingUtil.bind(row);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pdfViewerBindingsAndPlaceholderPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater();
        ActivityMainPdfviewerBinding main = ActivityMainPdfviewerBinding.inflate(inflater);
        // assertSame checks that the binding field is the very view inside the inflated tree, not
        // just an equal one.
        assertSame(main.pdfView, main.getRoot().findViewById(R.id.pdfView));
        assertEquals("passwordInput", host.getResources().getResourceEntryName(PasswordDialogBinding.inflate(inflater).passwordInput.getId()));
        assertNotNull(ActivityAboutBinding.inflate(inflater).versionTextView);
        try {
            // A childless LinearLayout has no passwordInput view, so bind throws a
            // NullPointerException whose message ends with the missing id's name.
            PasswordDialogBinding.bind(new LinearLayout(host));
            fail();
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().endsWith("id/passwordInput"));
        }

        PlaceholderFragment page = PlaceholderFragment.newInstance(2);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // commitNow moves the fragment to the host's state, which is resumed after setup.
        assertTrue(page.isResumed());
        assertNotNull(page.getView().findViewById(R.id.section_label));
    }
}
