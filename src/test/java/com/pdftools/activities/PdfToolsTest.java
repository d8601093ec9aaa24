/*
 * Runs the single-file PDF tools through run. run taps a tile, answers the tool's chooser request
 * with a file URI as an ACTION_GET_CONTENT pick would, and waits until the status text starts with
 * "Saved to" or "Could not". Each test then reads the tool's output folder, given by
 * ToolsTab.output, with PDFBox or BitmapFactory. The last test covers a cancelled pick and an
 * empty file, and checks that the merge tool stays on its first step when its selection is
 * cancelled.
 */
package com.pdftools.activities;

import static com.dalvonex.docreadermain.app.tools.ToolsTab.output;
import static com.dalvonex.docreadermain.app.tools.ToolsTab.pdf;
import static com.dalvonex.docreadermain.app.tools.ToolsTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.docreadermain.app.adapters.ToolInstance;
import com.dalvonex.docreadermain.app.tools.ToolsTab;
import com.pdftools.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** The four single-file tools, each from its Tools tile, on a file picked through ACTION_GET_CONTENT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfToolsTest {

    /** Taps the tile, answers the tool's file request with input and returns the tool's status text once it is done. */
    static String run(String tile, File input) throws Exception {
        Activity tool = tap(tile);
        // The tool asks for a result as it starts, and its request wraps the GET_CONTENT intent
        // inside EXTRA_INTENT.
        IntentForResult pick = shadowOf(tool).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // RESULT_OK with the file URI as data is what the tool reads as the chosen file.
        shadowOf(tool).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(input)));
        TextView status = tool.findViewById(R.id.pdftools_status);
        // The pattern matches both the success and the failure messages, so a failure also ends
        // the wait instead of timing out, and each caller checks the outcome.
        ToolsTab.waitFor(() -> status.getText().toString().matches("(Saved to|Could not).*"));
        return status.getText().toString();
    }

    @Test
    public void pdfToImageWritesOneImagePerPage() throws Exception {
        assertTrue(run(ToolInstance.TOOL_PDF_TO_IMAGE, pdf("pages.pdf", 3, false)).startsWith("Saved to"));
        // The 3-page input must give exactly three files, so the folder must hold nothing else.
        File[] images = output("Pdf To Image").listFiles();
        assertEquals(3, images.length);
        for (File image : images) {
            // decodeFile yields a bitmap with a positive width only when the file is a readable
            // image.
            assertTrue(BitmapFactory.decodeFile(image.getPath()).getWidth() > 0);
        }
    }

    @Test
    public void excelToPdfWritesTheSheetsCells() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFRow row = workbook.createSheet("Stock").createRow(0);
        row.createCell(0).setCellValue("Apples");
        // The numeric cell must appear in the PDF text as 42, next to the sheet name and the text
        // cell.
        row.createCell(1).setCellValue(42);
        ToolsTab.write(ToolsTab.input("stock.xlsx"), workbook);
        run(ToolInstance.TOOL_EXCEL_TO_PDF, ToolsTab.input("stock.xlsx"));
        try (PDDocument out = PDDocument.load(new File(output("Excel To Pdf"), "stock.pdf"))) {
            String text = new PDFTextStripper().getText(out);
            assertTrue(text, text.contains("Stock") && text.contains("Apples") && text.contains("42"));
        }
    }

    @Test
    public void invertPdfKeepsThePagesWithInvertedColours() throws Exception {
        run(ToolInstance.TOOL_INVERT_PDF, pdf("white.pdf", 2, false));
        try (PDDocument out = PDDocument.load(new File(output("Invert Pdf"), "white_inverted.pdf"))) {
            assertEquals(2, out.getNumberOfPages());
            // Pixel (5, 5) of the second page, at index 1, is blank white in the input, so after
            // inversion it must read black.
            assertEquals(Color.BLACK, new PDFRenderer(out).renderImage(1).getPixel(5, 5));
        }
    }

    @Test
    public void compressPdfWritesASmallerPdfWithTheSamePages() throws Exception {
        // The image on the first page gives compression something to shrink.
        File input = pdf("photo.pdf", 2, true);
        run(ToolInstance.TOOL_COMPRESS_PDF, input);
        File compressed = new File(output("Compress Pdf"), "photo_compressed.pdf");
        // When the check fails, the message shows both sizes.
        assertTrue(compressed.length() + " < " + input.length(), compressed.length() < input.length());
        try (PDDocument out = PDDocument.load(compressed)) {
            assertEquals(2, out.getNumberOfPages());
            // The second page's text must survive compression.
            assertTrue(new PDFTextStripper().getText(out).contains("Page 2"));
        }
    }

    /** A cancelled pick writes nothing and leaves the tool open for another pick; an empty file is reported. */
    @Test
    public void cancelledOrEmptyPick() throws Exception {
        Activity tool = tap(ToolInstance.TOOL_INVERT_PDF);
        // A cancelled result carries no data intent.
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The status stays empty, so no conversion was attempted.
        assertEquals("", ((TextView) tool.findViewById(R.id.pdftools_status)).getText().toString());
        assertFalse(tool.isFinishing());
        tool.findViewById(R.id.pdftools_select).performClick();
        // The select button asks again, this time as a chooser request.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tool).getNextStartedActivityForResult().intent.getAction());

        File empty = ToolsTab.input("empty.pdf");
        // A zero-byte file, which the tool must report as a failure.
        empty.createNewFile();
        assertEquals("Could not convert the selected file", run(ToolInstance.TOOL_INVERT_PDF, empty));
        // No output file is left behind when the conversion fails.
        assertFalse(new File(output("Invert Pdf"), "empty_inverted.pdf").exists());

        Activity merge = tap(ToolInstance.TOOL_MERGE_PDF);
        shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // After a cancelled selection, merge stays on step_1.
        assertEquals(View.VISIBLE, merge.findViewById(com.dalvonex.docreadermain.R.id.step_1).getVisibility());
    }
}
