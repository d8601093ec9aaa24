/*
 * Holds the shared helpers for the tool tests. tap hosts ToolsFragment in a bare FragmentActivity,
 * finds a tile in one of three grids and builds the activity that tile starts. input and pdf write
 * test documents into the emulated public Downloads directory, and output names a tool's folder
 * under the app's external Documents directory. waitFor alternates real sleeping with main-looper
 * time, so background threads and their main-thread callbacks both advance. Tests call tap first,
 * then answer the started tool's request, then call waitFor.
 */
package com.dalvonex.docreadermain.app.tools;

import static com.syviria.excelviewer.AppStartTest.classOf;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.ToolsAdapter;
import com.dalvonex.docreadermain.app.ui.main.ToolsFragment;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper: the Tools tab's tiles, input documents made on the emulated storage, and waiting for the tools' work. */
public class ToolsTab {

    /** Taps the tile with this key (or this shown name) on the Tools tab and starts the activity it asks for. */
    public static Activity tap(String key) {
        // setup runs the host through create, start and resume, so a fragment can be committed to
        // it at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its grids can be found on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFragment()).commitNow();
        // The grids are searched in this order, and the first tile that matches in any of them
        // wins.
        for (int grid : new int[]{R.id.pdf_tools_grid, R.id.pdf_tools_folders_grid, R.id.conversion_tools_grid}) {
            GridView view = host.findViewById(grid);
            ToolsAdapter adapter = (ToolsAdapter) view.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // getView with a null convertView inflates a fresh tile, and that tile's click
                // listener is what starts the tool.
                View tile = adapter.getView(i, null, view);
                // A key matches either the ToolInstance name or the tile's shown label, so callers
                // may pass either one.
                if (adapter.toolInstances.get(i).name.equals(key)
                        || ((TextView) tile.findViewById(R.id.tool_name)).getText().toString().equals(key)) {
                    tile.performClick();
                    // The click only records the intent on the host; building an activity from it
                    // with setup runs the tool up to resumed.
                    Intent intent = shadowOf(host).getNextStartedActivity();
                    return Robolectric.buildActivity(classOf(intent), intent).setup().get();
                }
            }
        }
        // No tile in any grid matched the key, which fails the test.
        throw new AssertionError("no tile " + key);
    }

    /** Runs the main looper while background work goes on, until done says true (at most 30 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // There are at most 300 rounds of 100 ms, about 30 seconds, and the loop stops as soon as
        // done returns true.
        for (int i = 0; i < 300 && !done.call(); i++) {
            // Sleeping gives background threads real time; idleFor then runs the main-looper tasks
            // due within the next 100 ms of looper time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // done is asked once more, so a result reached in the last round still passes.
        assertTrue("the tool did not finish", done.call());
    }

    public static File output(String folder) {
        // Tools write under the app's external Documents directory, one subfolder per tool, for
        // example output("Merge Pdf").
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), folder);
    }

    public static File input(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes the Downloads directory exist so that later writes to the returned path
        // succeed; the file itself is not created here.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A PDF whose pages each say "Page n", the first one with a photo-like image when image is set. */
    public static File pdf(String name, int pages, boolean image) throws Exception {
        // PDFBox on Android needs its resource loader set up with a Context before fonts such as
        // Helvetica are used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File file = input(name);
        try (PDDocument document = new PDDocument()) {
            for (int n = 1; n <= pages; n++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    if (image && n == 1) {
                        // The 300 by 300 bitmap gets a colour that varies with each pixel's
                        // position, giving the compress test a large image to shrink.
                        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        for (int x = 0; x < 300; x++) {
                            for (int y = 0; y < 300; y++) {
                                bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 37));
                            }
                        }
                        // The image is drawn at (50, 300) and is 300 points square, so it sits
                        // below the text line at y 700.
                        stream.drawImage(LosslessFactory.createFromImage(document, bitmap), 50, 300, 300, 300);
                    }
                    stream.beginText();
                    stream.setFont(PDType1Font.HELVETICA, 12);
                    // The text starts 50 points from the left and 700 from the bottom of the
                    // default page size.
                    stream.newLineAtOffset(50, 700);
                    stream.showText("Page " + n);
                    stream.endText();
                }
            }
            // The file is saved once all pages are added, and try-with-resources closes the
            // document afterwards.
            document.save(file);
        }
        return file;
    }

    /**
     * Writes any POI OOXML document, such as an XWPFDocument or XSSFWorkbook, and then closes it,
     * so the caller must not use the document after this call.
     */
    public static File write(File file, org.apache.poi.ooxml.POIXMLDocument document) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            document.write(out);
        }
        document.close();
        return file;
    }
}
