package com.dalvonex.docreadermain.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.services.FileSystemObserverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;

/** The controls screen and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ControlsAndSettingsTest {

    /** All-files access, as the user gives it on the system screen (Android 11+). */
    @Before
    public void storageAccess() {
        Device.setUp(true);
    }

    @After
    public void lightAgain() throws Exception {
        DocReaderApplication.isDark = false;
        forgetLiveActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * A night mode change makes AppCompat recreate every live AppCompat activity of the process,
     * those left by earlier tests too (Robolectric does not destroy them): forget them.
     */
    static void forgetLiveActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    public static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    static String tab(MainActivity main) {
        return main.sectionsPagerAdapter.getPageTitle(main.viewPager.getCurrentItem()).toString();
    }

    @Test
    public void shortcutButtonsOpenTheirSectionAndBackAsksToExit() {
        ControlsActivity controls = Robolectric.buildActivity(ControlsActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertNull("a launcher start stays on the controls", shadowOf(controls).getNextStartedActivity());
        int[] buttons = {R.id.control_show_all, R.id.control_home, R.id.control_tools,
                R.id.control_settings, R.id.control_recents};
        int[] tabs = {R.string.tab_all_pdf_files, R.string.tab_home, R.string.tab_tools,
                R.string.tab_settings, R.string.tab_recents};
        for (int i = 0; i < buttons.length; i++) {
            controls.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(controls).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(controls.getString(tabs[i]), tab(open(next)));
        }

        controls.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controls.isFinishing());
    }

    @Test
    public void otherLaunchesGoOnToMainActivity() {
        Uri data = Uri.parse("content://docs/a.pdf");
        Intent view = new Intent(RuntimeEnvironment.getApplication(), ControlsActivity.class)
                .setAction("open_file").setData(data).putExtra("type", ".pdf");
        ControlsActivity controls = Robolectric.buildActivity(ControlsActivity.class, view).setup().get();
        Intent next = shadowOf(controls).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("open_file", next.getAction());
        assertEquals(data, next.getData());
        assertEquals(".pdf", next.getStringExtra("type"));

        // a start without an action has nothing to pass on: the screen stays
        ControlsActivity plain = Robolectric.buildActivity(ControlsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ControlsActivity.class)).setup().get();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertFalse(plain.isFinishing());
    }

    public static <T extends Preference> T preference(MainActivity main, String key) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return ((PreferenceFragmentCompat) fragment).findPreference(key);
            }
        }
        throw new AssertionError("no settings tab");
    }

    @Test
    public void settingsTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = open(new Intent(app, MainActivity.class).setAction("show_settings"));
        assertEquals(main.getString(R.string.tab_settings), tab(main));

        // app version, share, about
        assertEquals("xlsviewer-7.0", preference(main, main.getString(R.string.setting_app_version)).getSummary());
        preference(main, main.getString(R.string.setting_share_app)).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        preference(main, main.getString(R.string.setting_about_us)).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(main.getString(R.string.dev_url)), about.getData());

        // download notifications: off -> the service starts; on -> it is told to stop
        SwitchPreferenceCompat noti = preference(main, "setting_download_notification");
        DocReaderApplication.isNoty = false;
        shadowOf(main.getApplication()).clearStartedServices();
        noti.performClick();
        assertTrue(DocReaderApplication.isNoty);
        assertEquals(FileSystemObserverService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FileSystemObserverService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        noti.performClick();
        assertFalse(DocReaderApplication.isNoty);
        assertEquals("ACTION.STOPFOREGROUND_ACTION",
                shadowOf(main.getApplication()).getNextStartedService().getAction());

        // dark mode: MainActivity starts again in the dark theme
        forgetLiveActivities();
        preference(main, main.getString(R.string.setting_dark_mode)).performClick();
        assertTrue(main.isFinishing());
        MainActivity dark = open(shadowOf(main).getNextStartedActivity());
        TypedValue background = new TypedValue();
        dark.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(dark.getColor(R.color.window_background_dark), background.data);
    }
}
