/*
 * Opens each viewer the way the app does, through open, which calls ActivityFileList.handleFile on
 * a caller activity and builds whatever activity was started. waitFor here polls in 20 ms steps
 * while the viewers load in the background. The PDF tests swap the AsyncTask executor for a list,
 * so a decoding task is held rather than run. This lets a test inspect the viewer before the task
 * runs and count how many loads were started. Password handling is driven by calling PDFView's
 * private loadError and reading the queued task's password field, both by reflection through
 * field.
 */
package com.dalvonex.docreadermain.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Device;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;
import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfPasswordException;
import com.syviria.excelviewer.AppStartTest;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.wxiwei.office.officereader.AppActivity;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The PDF, HTML and office viewers and the menu's how-to: each viewer opened through ActivityFileList.handleFile on a
 * file the test writes. PDFView needs pdfium's Android-only native library, so under Robolectric
 * every PDF load ends in the viewer's error path (UnsatisfiedLinkError from nativeOpenDocument).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    static File file(String name) {
        // Test files sit at the root of the emulated external storage.
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Opens the file as a file row does and builds the viewer that handleFile started. */
    static Activity open(File file) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // handleFile takes the directory with a trailing slash and the file name as separate
        // arguments.
        ActivityFileList.handleFile(caller, file.getParent() + "/", file.getName());
        Intent next = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AppStartTest.classOf(next), next).setup().get();
    }

    /** Runs the main looper until done (the viewers load on background threads). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // There are at most 300 rounds of 20 ms, about 6 seconds, ending early once done is true.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // done is checked once more, so a result that arrives in the last round still passes.
        assertTrue(done.call());
    }

    @Test
    public void pdfViewerShowsProgressThenTheLoadError() throws Exception {
        File pdf = file("report.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        // The decoding task is held until the progress bar is checked, then let run.
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor sends every AsyncTask to held::add instead of running it, so nothing
        // decodes until the test starts the task itself.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivityPdfviewer_ viewer = (MainActivityPdfviewer_) open(pdf);
        assertEquals(Uri.fromFile(pdf), viewer.getIntent().getData());
        // The progress bar is visible while the decoding task waits in held.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The held task runs on its own thread, off the main thread; its result reaches the
        // activity only when waitFor idles the main looper.
        new Thread(held.get(0)).start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot open this PDF file", ShadowToast.getTextOfLatestToast());
        // After the error, the progress bar is hidden and the viewer stays open instead of
        // finishing.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        assertFalse(viewer.isFinishing());
    }

    /** Hands the viewer's error listener a PdfPasswordException, as pdfium reports a protected PDF. */
    static AlertDialog passwordError(PDFView pdfView) throws Exception {
        // loadError is private, so it is called through reflection; passing a PdfPasswordException
        // takes the path a protected PDF takes when it fails to open.
        Method loadError = PDFView.class.getDeclaredMethod("loadError", Throwable.class);
        loadError.setAccessible(true);
        loadError.invoke(pdfView, new PdfPasswordException());
        // Idling runs the posted work, so the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String title(AlertDialog dialog) {
        // The title view's id comes from the AppCompat library, because the dialog is an androidx
        // AlertDialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so callers pass the
        // declaring class; a null owner reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void protectedPdfAsksForThePasswordAndLoadsAgainWithIt() throws Exception {
        File pdf = file("locked.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // The owner password is "owner" and the user password is "secret"; the test later
            // types the user password.
            doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            doc.save(pdf);
        }
        // The decoding task is held back, so the error below is the only answer the load gets.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivityPdfviewer_ viewer = (MainActivityPdfviewer_) open(pdf);
        PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // Opening the file queued exactly one decoding task.
        assertEquals(1, held.size());

        AlertDialog dialog = passwordError(pdfView);
        // The first password error gets this title; after a password has been tried, the title
        // changes, as checked below.
        assertEquals("This PDF is password protected", title(dialog));
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText("secret");
        // Confirming with a typed password queues a second load, so held grows to 2 and the
        // progress bar shows again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, held.size());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The typed password must reach the new decoding task, read from PDFView's
        // decodingAsyncTask field and then from that task's password field.
        Object task = field(pdfView, PDFView.class, "decodingAsyncTask");
        assertEquals("secret", field(task, task.getClass(), "password"));

        // A second password error after a try brings the dialog back with the wrong-password
        // title.
        dialog = passwordError(pdfView);
        assertEquals("Wrong password, try again", title(dialog));
        // Cancelling the dialog makes the viewer finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void htmlViewerShowsTheFileWithItsNameAndSharesIt() throws Exception {
        // FileProvider keeps its roots in a static cache: drop those of an earlier test's storage
        ((java.util.Map<?, ?>) field(null, androidx.core.content.FileProvider.class, "sCache")).clear();
        File html = file("page.html");
        Files.write(html.toPath(), "<html><body>Hello</body></html>".getBytes("UTF-8"));
        AppCompatActivity viewer = (AppCompatActivity) open(html);
        // The WebView must load the file's own file URI.
        assertEquals(Uri.fromFile(html).toString(), shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("page.html", viewer.getSupportActionBar().getTitle());

        // Sharing must send the file as a content URI from a FileProvider whose authority is the
        // package name followed by ".provider".
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        // Reading through the content resolver proves that the URI resolves back to the same file
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals("<html><body>Hello</body></html>", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void officeViewerShowsTheNameAndTextOrTheReadError() throws Exception {
        // A Word file and an Excel file each get one known piece of text; a plain text file and a
        // non-document named .docx follow.
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file("letter.docx"))) {
            doc.createParagraph().createRun().setText("Dear reader");
            doc.write(out);
        }
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file("sheet.xlsx"))) {
            book.createSheet("Costs").createRow(0).createCell(0).setCellValue("Rent");
            book.write(out);
        }
        Files.write(file("notes.txt").toPath(), "plain notes".getBytes("UTF-8"));
        Files.write(file("broken.docx").toPath(), "not a document".getBytes("UTF-8"));

        // Each case pairs a file with text the viewer must show; for broken.docx that text is the
        // read-error message.
        String[][] cases = {{"letter.docx", "Dear reader"}, {"sheet.xlsx", "Rent"},
                {"notes.txt", "plain notes"}, {"broken.docx", "Unable to read this document"}};
        for (String[] c : cases) {
            // Each file is opened in its own viewer, and office_text is filled on a background
            // thread, hence the waitFor.
            AppActivity viewer = (AppActivity) open(file(c[0]));
            assertEquals(c[0], ((TextView) viewer.findViewById(R.id.office_file_name)).getText().toString());
            TextView text = viewer.findViewById(R.id.office_text);
            waitFor(() -> text.getText().length() > 0);
            assertTrue(text.getText().toString().contains(c[1]));
        }
    }

    @Test
    public void howToOpensTheBundledGuideInThePdfViewer() throws Exception {
        Device.setUp(true); // the shared storage a device has, with all-files access
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_how_to);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityPdfviewer_.class.getName(), next.getComponent().getClassName());
        // The intent's data path points to the guide file on storage that the viewer is asked to
        // open.
        File guide = new File(next.getData().getPath());
        assertEquals("howto.pdf", guide.getName());
        try (InputStream in = main.getAssets().open("howto.pdf")) {
            // The file must match the bundled asset byte for byte, so the whole guide was copied.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(guide.toPath()));
        }
    }
}
