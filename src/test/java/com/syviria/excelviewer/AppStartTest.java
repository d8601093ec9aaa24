/*
 * Builds the activity named by an intent's component, takes it through setup, and advances the
 * main looper's virtual clock, so delayed tasks posted by the splash run before the test inspects
 * the result. next reads the intent the splash started from Robolectric's record and brings that
 * activity up the same way, with a shorter idle. classOf turns the component name into the class
 * both helpers need, so every intent passed in must be explicit. One test follows the manifest's
 * launcher entry and the other follows a VIEW intent for a spreadsheet file; printTexts walks the
 * resulting view tree.
 */
package com.syviria.excelviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.docreadermain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start and the README's start command: the launcher intent of the manifest goes through the real
 * XLSViewerApplication and SplashActivity to the screen that opens next. It prints that screen's
 * class and texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the activity that the intent names and runs the main looper past the splash timers. */
    public static Activity start(Intent intent) throws Exception {
        // setup runs create, start, resume and makes the window visible, so views are laid out
        // before the looper is advanced.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // Only tasks due within ten seconds of virtual time run; a splash delay longer than that
        // leaves the splash unfinished and fails the isFinishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }

    /** Opens the screen that the splash hands on to, as Android would. */
    public static Activity next(Activity splash) {
        // Robolectric removes the intent from its record when it is read, so a second call would
        // give the intent started after it, or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Two seconds lets tasks that the new screen posts during startup run before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An intent without a component throws NullPointerException here, which is why the
            // VIEW test sets the component explicitly.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception turns an unknown class name into a plain test
            // failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherStartReachesTheNextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XLSViewerApplication);
        // Robolectric reads the merged manifest, so this resolves the MAIN/LAUNCHER activity that
        // a real launcher would start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        assertTrue(splash.isFinishing());
        Activity screen = next(splash);
        // The expected screen follows the bool resource, so the test holds whichever way the build
        // sets it.
        boolean controls = app.getResources().getBoolean(R.bool.control_screen_enabled);
        assertEquals(controls ? "ControlsActivity" : "MainActivity", screen.getClass().getSimpleName());

        System.out.println("On top: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The width and height come from the layout done by setup; a zero size would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void fileFromAnotherAppGoesOnAsOpenFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file need not exist, because only its Uri travels through the intents.
        Uri file = Uri.fromFile(new File(app.getCacheDir(), "sheet.xlsx"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/vnd.ms-excel");
        view.setPackage(app.getPackageName());
        // Picks the activity whose intent filter accepts VIEW for this MIME type; if nothing
        // matches, resolveActivity returns null and this line throws.
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        Activity splash = start(view);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash passes the file on under the action "open_file", keeping the same data Uri.
        assertEquals("open_file", next.getAction());
        assertEquals(file, next.getData());
    }

    static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
