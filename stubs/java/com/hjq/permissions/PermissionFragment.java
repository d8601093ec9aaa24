/**
 * Small replacement for the XXPermissions library (not served here): the headless fragment that
 * asks for the missing permissions and reports the outcome to the callback.
 */
package com.hjq.permissions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private boolean settingsOpened;
    private boolean runtimeAsked;
    /** The system dropped the request (another one was showing), so no denial is final. */
    private boolean unanswered;

    static void launch(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (callback == null) {
            // Brought back after the process died: nobody is waiting for the answer.
            remove();
            return;
        }
        next();
    }

    private void next() {
        boolean manageDenied = permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && !XXPermissions.isGranted(requireContext(), Permission.MANAGE_EXTERNAL_STORAGE);
        if (manageDenied && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !settingsOpened) {
            settingsOpened = true;
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())), REQUEST_CODE);
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (manageDenied && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (!XXPermissions.isGranted(requireContext(), permission)) {
                runtime.add(permission);
            }
        }
        if (!runtime.isEmpty() && !runtimeAsked) {
            runtimeAsked = true;
            requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
            return;
        }
        report();
    }

    private void report() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            String asked = permission;
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // All-files access has no "don't ask again"; below Android 11 it stands for read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    continue;
                }
                asked = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (!unanswered && !shouldShowRequestPermissionRationale(asked)) {
                never = true;
            }
        }
        OnPermissionCallback callback = this.callback;
        remove();
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    private void remove() {
        callback = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && callback != null) {
            unanswered = permissions.length == 0;
            next();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && callback != null) {
            next();
        }
    }
}
