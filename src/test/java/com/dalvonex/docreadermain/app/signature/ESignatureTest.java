/*
 * Drives the e-signature tool end to end on Robolectric with native graphics, plus the drawing
 * screen on its own. A two-page PDF is made with PDFBox and served to the picker through a content
 * URI. The pages come back as images for AddESignatureActivity, and a signature drawn on
 * DrawSignatureActivity is returned through activity results. Saving must produce a two-page PDF
 * in the E-Signature folder and open the viewer. Helpers build activities from intents, pump the
 * main looper while background work runs, replay the draw screen's result into the pages screen,
 * and inject touch strokes whose midpoints ink() later samples.
 */
package com.dalvonex.docreadermain.app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.tools.ToolsTab;
import com.dalvonex.pdfviewer.MainActivityPdfviewer_;
import com.raodevs.touchdraw.TouchDrawView;
import com.syviria.excelviewer.AppStartTest;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * E-signature. The Confirm step (merge of the signature layer into the page) reads the
 * page back through GPUImageView.capture(), which waits for GL drawing that Robolectric does not
 * run, so the flow saves the page images without it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ESignatureTest {

    /**
     * The test application whose content resolver, activity manager and started-activity queue all
     * the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasGles2() {
        // As real devices report it; GPUImageView refuses to build without it.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void signsAPickedPdfAndSavesItInTheESignatureFolder() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "contract.pdf");
        try (PDDocument document = new PDDocument()) {
            // Both pages are 200 × 300 points, so each rendered page image must keep a 2:3 width
            // to height ratio.
            document.addPage(new PDPage(new PDRectangle(200, 300)));
            document.addPage(new PDPage(new PDRectangle(200, 300)));
            document.save(pdf);
        }
        ESignatureActivity pick = (ESignatureActivity) ToolsTab.tap("E-Signature");

        pick.findViewById(R.id.btn_signature_select).performClick();
        Intent chooser = shadowOf(pick).getNextStartedActivity();
        // The select button starts a chooser. The GET_CONTENT request it wraps travels in
        // EXTRA_INTENT and must ask for PDFs.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("application/pdf", getContent.getType());
        // The picker answers with a provider's URI; PickiT copies its stream.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        // The shadow resolver serves the real PDF's bytes for this URI, so the copy gets the
        // two-page document.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(pdf));
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        Intent pages = waitForNextStarted();
        assertEquals(AddESignatureActivity.class.getName(), pages.getComponent().getClassName());
        // Rendering runs in the background. Once the pages screen is started, the picking screen
        // must already be finishing, so back does not return to it.
        assertTrue(pick.isFinishing());
        ArrayList<String> images = pages.getStringArrayListExtra("files");
        assertEquals(2, images.size());
        Bitmap page1 = BitmapFactory.decodeFile(images.get(0));
        // For a page 200 wide and 300 high, 200/300 ≈ 0.667, within 0.01.
        assertEquals(2f / 3f, (float) page1.getWidth() / page1.getHeight(), 0.01f);

        AddESignatureActivity sign = (AddESignatureActivity) build(pages);
        RecyclerView thumbs = sign.findViewById(R.id.rv_signature_files);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        assertNotNull(((ImageView) thumbs.getChildAt(0).findViewById(R.id.iv_item_signature_file)).getDrawable());

        drawSignature(sign, draw -> draw.findViewById(R.id.iv_signature_tick).performClick());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.signature_view).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.btn_signature_confirm).getVisibility());
        // After the tick, the signature overlay and Confirm are shown and Next is hidden. The back
        // test expects the opposite.
        assertEquals(View.GONE, sign.findViewById(R.id.iv_signature_next).getVisibility());

        sign.findViewById(R.id.btn_add_signature_save).performClick();
        Intent viewer = waitForNextStarted();
        assertEquals(MainActivityPdfviewer_.class.getName(), viewer.getComponent().getClassName());
        assertTrue(sign.isFinishing());
        File saved = new File(viewer.getData().getPath());
        // The saved PDF must sit in a folder named "E Signature Pdf" and keep both pages.
        assertEquals("E Signature Pdf", saved.getParentFile().getName());
        try (PDDocument document = PDDocument.load(saved)) {
            assertEquals(2, document.getNumberOfPages());
        }

        Activity folder = ToolsTab.tap("E-Signature PDFs");
        RecyclerView files = folder.findViewById(R.id.rv_folder_files);
        // The folder tool must now list exactly that one file.
        assertEquals(1, files.getAdapter().getItemCount());
    }

    @Test
    public void aPickedFileThatIsNoPdfClosesTheWaitDialog() throws Exception {
        // The file has a .pdf name but holds plain text. It is sent as a file URI, so only the
        // failed PDF read closes the wait dialog.
        File notPdf = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("plain text".getBytes());
        }
        ESignatureActivity pick = (ESignatureActivity) build(new Intent(app, ESignatureActivity.class));
        pick.findViewById(R.id.btn_signature_select).performClick();
        Intent chooser = shadowOf(pick).getNextStartedActivity();
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPdf)));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Polls for up to 100 × 100 ms, idling the looper so the background failure can post its
        // dismissal.
        for (int i = 0; i < 100 && wait.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(wait.isShowing());
        // On failure the picking screen stays open and starts nothing.
        assertFalse(pick.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawScreenUndoRedoAndClear() {
        DrawSignatureActivity draw = Robolectric.buildActivity(DrawSignatureActivity.class).setup().get();
        TouchDrawView pad = draw.findViewById(R.id.touch);
        // Two horizontal strokes, at y 20 and y 120. Their midpoints, x 70, are where ink()
        // samples.
        stroke(pad, 20, 20, 120, 20);
        stroke(pad, 20, 120, 120, 120);

        // Undo removes only the last stroke. Redo brings it back.
        draw.findViewById(R.id.iv_signature_undo).performClick();
        assertTrue(ink(pad, 70, 20));
        assertFalse(ink(pad, 70, 120));
        draw.findViewById(R.id.iv_signature_redo).performClick();
        assertTrue(ink(pad, 70, 120));
        draw.findViewById(R.id.iv_signature_clear).performClick();
        // After Clear, Redo restores neither stroke, so a clear cannot be redone.
        draw.findViewById(R.id.iv_signature_redo).performClick();
        assertFalse(ink(pad, 70, 20));
        assertFalse(ink(pad, 70, 120));
    }

    /** The device's image store as insertImage writes to it: each image is one new row. */
    public static class Images extends ContentProvider {
        /**
         * Every insert returns this URI, and the test registers its output stream to capture what
         * the draw screen writes.
         */
        static final Uri ROW = Uri.parse("content://media/external/images/media/7");

        @Override public Uri insert(Uri uri, ContentValues values) { return ROW; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    @Test
    public void tickStoresACopyOnWhiteAndHandsTheSignatureBackWhenStorageIsFull() throws Exception {
        Robolectric.setupContentProvider(Images.class, "media");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Images.ROW, stored);
        DrawSignatureActivity draw = Robolectric.buildActivity(DrawSignatureActivity.class).setup().get();
        stroke(draw.findViewById(R.id.touch), 20, 20, 120, 20);
        draw.findViewById(R.id.iv_signature_tick).performClick();
        assertEquals(Images.ROW, shadowOf(draw).getResultIntent().getParcelableExtra(Consts.drawResult));
        Bitmap copy = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        // The middle of the bitmap, away from the stroke, must be near white, so the stored copy
        // is drawn on white rather than on transparency. The stroke itself must be dark.
        assertTrue("white background", Color.red(copy.getPixel(70, 100)) > 240);
        assertTrue("dark stroke", Color.red(copy.getPixel(70, 20)) < 100);

        // Here the stream fails on close with a full-storage error. The tick must still finish
        // with RESULT_OK, leave ink on the pad and set Consts.drawBitmap, so the signature is
        // handed back without the stored copy.
        shadowOf(app.getContentResolver()).registerOutputStream(Images.ROW, new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        DrawSignatureActivity full = Robolectric.buildActivity(DrawSignatureActivity.class).setup().get();
        stroke(full.findViewById(R.id.touch), 20, 20, 120, 20);
        full.findViewById(R.id.iv_signature_tick).performClick();
        assertTrue(full.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        assertTrue(ink(full.findViewById(R.id.touch), 70, 20) && Consts.drawBitmap != null);
    }

    @Test
    public void backFromDrawingAddsNoSignatureAndBackFromPagesReturnsToPicking() throws Exception {
        // A single 40 × 60 blank page image is enough for the pages screen to start without a PDF.
        File image = new File(app.getCacheDir(), "page_1.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> files = new ArrayList<>();
        files.add(image.getAbsolutePath());
        AddESignatureActivity sign = (AddESignatureActivity) build(
                new Intent(app, AddESignatureActivity.class).putExtra("files", files));

        // Backing out of drawing must add no signature: Confirm stays hidden and Next stays
        // visible.
        drawSignature(sign, ESignatureTest::pressBack);
        assertEquals(View.GONE, sign.findViewById(R.id.btn_signature_confirm).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.iv_signature_next).getVisibility());

        // Back on the pages screen must finish it and start the picking screen again.
        pressBack(sign);
        assertTrue(sign.isFinishing());
        assertEquals(ESignatureActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity build(Intent intent) {
        // The activity class is chosen from the intent by AppStartTest.classOf. Idling afterwards
        // runs any work the new screen posted during setup.
        Activity activity = Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper while background work goes on, until a screen is started. */
    private Intent waitForNextStarted() throws InterruptedException {
        // Gives background work up to 300 rounds of 100 ms. Each round idles the looper first,
        // because the start is posted from the background to the main thread.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen was started");
    }

    /**
     * Taps Add signature on the pages screen, draws a stroke on the screen it opens, leaves that
     * screen as given and hands its result back to the pages screen.
     */
    private static void drawSignature(AddESignatureActivity sign, Consumer<Activity> leave) {
        // The request intent is kept so the draw screen's result can be delivered against it, as
        // the platform would.
        sign.findViewById(R.id.btn_add_signature).performClick();
        Intent drawRequest = shadowOf(sign).getNextStartedActivity();
        DrawSignatureActivity draw = (DrawSignatureActivity) build(drawRequest);
        stroke(draw.findViewById(R.id.touch), 20, 20, 120, 60);
        leave.accept(draw);
        // Whatever leave does, the draw screen must be finishing before its result code and intent
        // are passed to the pages screen.
        assertTrue(draw.isFinishing());
        shadowOf(sign).receiveResult(drawRequest, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
    }

    private static void stroke(View pad, float x1, float y1, float x2, float y2) {
        // All four events share the down time t and are 10 ms apart: down, a move to the midpoint,
        // a move to the end, then up. A stroke from (20,20) to (120,20) therefore passes (70,20).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static boolean ink(TouchDrawView pad, int x, int y) {
        // A pixel value of 0 is fully transparent, so any other value counts as ink on the pad's
        // bitmap.
        return pad.getFile().getPixel(x, y) != 0;
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, as a key press produces both. The looper is then idled so the
        // back handling that was posted has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
