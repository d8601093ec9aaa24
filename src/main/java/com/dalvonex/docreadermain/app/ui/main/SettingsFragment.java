/*
 * Loads the preference screen from root_preferences and attaches behaviour once the view exists.
 * The dark-mode switch mirrors DocReaderApplication.isDark. Changing it flips the night mode,
 * stores the choice and restarts MainActivity so the new theme applies. The notification switch
 * mirrors whether FileSystemObserverService is running and starts or stops it. The share and about
 * entries open outside actions, and the version entry shows the package's versionName.
 */
package com.dalvonex.docreadermain.app.ui.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.MainActivity;
import com.dalvonex.docreadermain.app.services.FileSystemObserverService;
import com.dalvonex.docreadermain.app.services.ServiceUtils;
import com.utils.UtilsApp;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listeners are attached here because findPreference needs the hierarchy that
        // onCreatePreferences has already loaded.
        super.onViewCreated(view, savedInstanceState);
        //dark mode options
        SwitchPreferenceCompat preference = getPreferenceManager().findPreference(getResources().getString(R.string.setting_dark_mode));
        // The initial checked state comes from the static isDark flag rather than the saved
        // preference value, so the switch shows the mode that is actually applied.
        if (DocReaderApplication.isDark)
            preference.setChecked(true);
        else
            preference.setChecked(false);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch decides from the current isDark and ignores newValue. For example, if
                // isDark is true, it sets MODE_NIGHT_NO and stores false. Returning true lets the
                // switch save its new state.
                if (DocReaderApplication.isDark) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    DocReaderApplication.getInstance().setIsDarkModeEnabled(false);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    DocReaderApplication.getInstance().setIsDarkModeEnabled(true);
                }
                // Starting MainActivity again and finishing the current one rebuilds the UI under
                // the new night mode.
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                return true;
            }
        });

        //notification service
        SwitchPreferenceCompat prefsNoti = getPreferenceManager().findPreference("setting_download_notification");
        // Checked only if the service is running right now, which may differ from any stored
        // setting.
        if (ServiceUtils.isMyServiceRunning(getContext(), FileSystemObserverService.class))
            prefsNoti.setChecked(true);
        else
            prefsNoti.setChecked(false);

        prefsNoti.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DocReaderApplication application = DocReaderApplication.getInstance();
                // Toggles based on whether the service runs, not on newValue. Starting sets both
                // the static flag and the stored setting to true before starting the service.
                // Stopping clears both and sends the service an intent with the
                // ACTION.STOPFOREGROUND_ACTION action through startForegroundService.
                if (!ServiceUtils.isMyServiceRunning(getActivity(), FileSystemObserverService.class)) {
                    DocReaderApplication.isNoty = true;
                    application.setIsNotify(true);
                    ServiceUtils.startService(getActivity(), FileSystemObserverService.class);
                } else {
                    DocReaderApplication.isNoty = false;
                    application.setIsNotify(false);
                    Intent stopIntent = new Intent(getActivity(), FileSystemObserverService.class);
                    stopIntent.setAction("ACTION.STOPFOREGROUND_ACTION");
                    getActivity().startForegroundService(stopIntent);
                }
                return true;
            }
        });

        Preference sharePreference = getPreferenceManager().findPreference(getResources().getString(R.string.setting_share_app));

        sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UtilsApp.shareApp(getActivity());
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs after the share action.
                return false;
            }
        });

        Preference versionPreference = getPreferenceManager().findPreference(getResources().getString(R.string.setting_app_version));
        // If the package lookup throws NameNotFoundException, the trace is printed and the version
        // summary stays unset.
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionPreference.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Preference aboutPreference = getPreferenceManager().findPreference(getResources().getString(R.string.setting_about_us));
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UtilsApp.openURL(getActivity(), getResources().getString(R.string.dev_url), true);
                return false;
            }
        });
    }
}
