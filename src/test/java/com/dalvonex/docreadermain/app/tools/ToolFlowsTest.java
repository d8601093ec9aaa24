/*
 * Drives the merge, split and document-conversion tools end to end under Robolectric. Each test
 * taps a tile through ToolsTab.tap and answers the tool's pending SelectFileActivity request with
 * select. It then polls with ToolsTab.waitFor until the step or output-name views show that the
 * background work has finished. Results are checked on disk under the folder ToolsTab.output
 * names, with PDFs read back through text and DOCX files through POI. Because select pops the
 * request the tool made on start, it must always follow the tap that built that tool.
 */
package com.dalvonex.docreadermain.app.tools;

import static com.dalvonex.docreadermain.app.tools.ToolsTab.output;
import static com.dalvonex.docreadermain.app.tools.ToolsTab.pdf;
import static com.dalvonex.docreadermain.app.tools.ToolsTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.FileInstanceContent.FileInstance;
import com.dalvonex.docreadermain.app.adapters.ToolInstance;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Merge, split and the two conversions from their tiles with a SelectFileActivity selection, and the output-folder tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolFlowsTest {

    /** Answers the tool's SelectFileActivity request (format given) as that screen does after Proceed. */
    static void select(Activity tool, String format, File... files) {
        // getNextStartedActivityForResult pops the request the tool made while it was set up, and
        // the format check proves the tool asked for the right file type before any answer is
        // sent.
        Intent request = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(format, request.getStringExtra(Consts.KEY_FORMAT));
        ArrayList<FileInstance> selected = new ArrayList<>();
        for (File file : files) {
            // Each FileInstance takes its name, path, length and modification time from the real
            // file. The list keeps the argument order, and the merge test expects a.pdf then b.pdf
            // to give the name ab.pdf.
            selected.add(new FileInstance(file.getName(), file.getPath(), file.length(), file.lastModified()));
        }
        // The list goes back on the same request intent with Consts.INTENT_FILE_SELECTED as the
        // result code, so the tool's result handler can match it.
        shadowOf(tool).receiveResult(request, Consts.INTENT_FILE_SELECTED, new Intent().putExtra(Consts.KEY_SELECTED_FILES, selected));
    }

    /**
     * Returns the page count, a space, then the extracted text, so one startsWith check tests the
     * page count; a merged 2-page and 3-page file gives a string starting with "5 ".
     */
    static String text(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages() + " " + new PDFTextStripper().getText(document);
        }
    }

    @Test
    public void mergeWritesOnePdfThatItsFolderTileListsAndOpens() throws Exception {
        Activity merge = tap(ToolInstance.TOOL_MERGE_PDF);
        // a.pdf has 2 pages and b.pdf has 3, so the merged file must have 5.
        select(merge, ".pdf", pdf("a.pdf", 2, false), pdf("b.pdf", 3, false));
        // the selection returns at once; the merge goes on in the background
        assertEquals(View.VISIBLE, merge.findViewById(R.id.step_2).getVisibility());
        // step_3 becoming visible marks the end of the merge; waitFor keeps idling the main looper
        // so the background result can post to the views.
        ToolsTab.waitFor(() -> merge.findViewById(R.id.step_3).getVisibility() == View.VISIBLE);
        assertEquals("ab.pdf", ((TextView) merge.findViewById(R.id.output_name)).getText().toString());
        // The output name joins the input base names without their extensions, so a plus b gives
        // ab.pdf.
        assertTrue(text(new File(output("Merge Pdf"), "ab.pdf")).startsWith("5 "));

        Activity folder = tap(ToolInstance.FOLDER_MERGE_PDF);
        // Idling lets the folder screen fill its list before the adapter count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = folder.findViewById(R.id.rv_folder_files);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView row = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_fileName);
        assertEquals("ab.pdf", row.getText().toString());
        // Clicking the row must start the PDF viewer with a file URI for the merged output, as the
        // next two checks show.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(MainActivityPdfviewer_.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(output("Merge Pdf"), "ab.pdf")), open.getData());
    }

    @Test
    public void mergeCutsALongNameAndReportsADamagedFile() throws Exception {
        String name = "Quarterly report of the northern region sales department for the financial year ending in December";
        Activity merge = tap(ToolInstance.TOOL_MERGE_PDF);
        // Three one-page files whose joined base names would be far longer than 80 characters.
        select(merge, ".pdf", pdf(name + " 1.pdf", 1, false), pdf(name + " 2.pdf", 1, false), pdf(name + " 3.pdf", 1, false));
        ToolsTab.waitFor(() -> merge.findViewById(R.id.step_3).getVisibility() == View.VISIBLE);
        // name alone is longer than 80 characters, so the first 80 characters of the joined base
        // names equal name.substring(0, 80), and .pdf is added after the cut.
        String output = name.substring(0, 80) + ".pdf";
        assertEquals(output, ((TextView) merge.findViewById(R.id.output_name)).getText().toString());
        assertTrue(text(new File(output("Merge Pdf"), output)).startsWith("3 "));

        File damaged = ToolsTab.input("damaged.pdf");
        // These bytes are not a PDF, so loading this input fails inside the merge.
        Files.write(damaged.toPath(), "not a pdf".getBytes());
        Activity again = tap(ToolInstance.TOOL_MERGE_PDF);
        select(again, ".pdf", damaged, pdf("fine.pdf", 1, false));
        // On failure the tool returns to step_1 instead of reaching step_3, so the wait watches
        // step_1.
        ToolsTab.waitFor(() -> again.findViewById(R.id.step_1).getVisibility() == View.VISIBLE);
        assertEquals("Could not merge the selected files", ShadowToast.getTextOfLatestToast());
        // step_2 being hidden shows that the progress step was left as well.
        assertEquals(View.GONE, again.findViewById(R.id.step_2).getVisibility());
    }

    @Test
    public void splitWritesOnePdfPerPageAndListsThem() throws Exception {
        Activity split = tap(ToolInstance.TOOL_SPLIT_PDF);
        select(split, ".pdf", pdf("report.pdf", 3, false));
        // the selection returns at once, before the split changes the steps
        assertEquals(View.VISIBLE, split.findViewById(R.id.step_1).getVisibility());
        ToolsTab.waitFor(() -> split.findViewById(R.id.step_3).getVisibility() == View.VISIBLE);
        // The list holds one row per written page.
        assertEquals(3, ((RecyclerView) split.findViewById(R.id.list_files)).getAdapter().getItemCount());
        for (int page = 1; page <= 3; page++) {
            // Each output is named base_n.pdf and holds one page saying "Page n", so text gives "1
            // Page n" after trim; for example, report_2.pdf gives "1 Page 2".
            assertEquals("1 Page " + page, text(new File(output("Split Pdf"), "report_" + page + ".pdf")).trim());
        }
    }

    @Test
    public void docxToPdfAndPdfToDocxCarryTheText() throws Exception {
        XWPFDocument docx = new XWPFDocument();
        docx.createParagraph().createRun().setText("Minutes of the meeting");
        docx.createParagraph().createRun().setText("Budget approved");
        Activity toPdf = tap(ToolInstance.TOOL_DOCX_TO_PDF);
        // ToolsTab.write saves and closes the document and returns the file, so its result can go
        // straight to select.
        select(toPdf, ".docx", ToolsTab.write(ToolsTab.input("minutes.docx"), docx));
        File pdf = new File(output("Docx To Pdf"), "minutes.pdf");
        TextView name = toPdf.findViewById(R.id.output_name);
        // This tool is not checked through its steps here; a non-empty output name is taken to
        // mean the conversion has finished.
        ToolsTab.waitFor(() -> name.getText().length() > 0);
        assertEquals("minutes.pdf", name.getText().toString());
        // The extracted text is the failure message, so a failed check shows what the PDF did
        // contain.
        assertTrue(text(pdf), text(pdf).contains("Minutes of the meeting") && text(pdf).contains("Budget approved"));

        Activity toDocx = tap(ToolInstance.TOOL_PDF_TO_DOCX);
        // The PDF written by the first conversion is the input here, so this half depends on the
        // first half having succeeded.
        select(toDocx, ".pdf", pdf);
        TextView docxName = toDocx.findViewById(R.id.output_name);
        ToolsTab.waitFor(() -> docxName.getText().length() > 0);
        try (FileInputStream in = new FileInputStream(new File(output("Pdf To Docx"), "minutes.docx"))) {
            // XWPFWordExtractor gathers the text of every paragraph, so both lines must survive
            // the round trip through PDF.
            String text = new XWPFWordExtractor(new XWPFDocument(in)).getText();
            assertTrue(text, text.contains("Minutes of the meeting") && text.contains("Budget approved"));
        }
    }
}
