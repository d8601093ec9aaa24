/*
 * Checks and requests storage access by one of two routes. On Android 11 and later, when the
 * manage_ext_storage_enabled resource is true, access means all-files access, and the request goes
 * through a bottom sheet whose proceed button asks for MANAGE_EXTERNAL_STORAGE. Otherwise access
 * means WRITE_EXTERNAL_STORAGE, and the storage group is requested directly. The sheet lives in a
 * static field, so a second request while it is showing returns early. The success and failed
 * callables may be null, and any exception they throw is printed rather than propagated.
 */
package com.dalvonex.docreadermain.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.MainActivity;
import com.utils.MsgHandler;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.Callable;

public class PermissionUtils {

    /**
     * Request code passed to ActivityCompat.requestPermissions on the route that does not use the
     * sheet.
     */
    public static final int PERMISSION_STORAGE_CODE = 99;


    public final static String TAG = "PermissionUtils";
    /**
     * Static so that a later call can see a sheet still on screen; it keeps a reference to its
     * creating activity until it is replaced.
     */
    public static BottomSheetDialog bottomSheetDialogPermission = null;

    public static boolean checkPermission(Activity activity) {
        // When the resource flag is false, Android 11 devices fall back to the same
        // WRITE_EXTERNAL_STORAGE check as older ones.
        if (isAndroid11() && activity.getResources().getBoolean(R.bool.manage_ext_storage_enabled)) {
            if (!Environment.isExternalStorageManager()) {
                return false;
            } else {
                return true;
            }
        } else return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String src, Activity activity, Callable<Void> success, Callable<Void> failed) {

        Log.d(TAG, "requestPermission, src = " + src);

        // A sheet that is still showing while access is missing means a request is already open,
        // so this call returns. If access was granted in the meantime, the stale sheet is
        // dismissed and the flow continues.
        if (bottomSheetDialogPermission != null && bottomSheetDialogPermission.isShowing()) {
            if (!checkPermission(activity)) {
                Log.d(TAG, "permission sheet already showing");
                return;
            } else
                bottomSheetDialogPermission.dismiss();
        }

        if (isAndroid11() && activity.getResources().getBoolean(R.bool.manage_ext_storage_enabled)) {
            // If access is already held, nothing is shown and success is not called on this route.
            if (!checkPermission(activity)) {
                bottomSheetDialogPermission = new BottomSheetDialog(activity);
                bottomSheetDialogPermission.setContentView(R.layout.bottom_sheet_dialog_permission);


                TextView proceed = bottomSheetDialogPermission.findViewById(R.id.proceed);
                TextView cancel = bottomSheetDialogPermission.findViewById(R.id.cancel);
                // Cancel acts only when the activity is a MainActivity; in any other activity the
                // click leaves the sheet open and calls nothing.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (activity instanceof MainActivity) {
                                if (bottomSheetDialogPermission != null && bottomSheetDialogPermission.isShowing())
                                    bottomSheetDialogPermission.dismiss();
                                if (failed != null) {
                                    try {
                                        failed.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                });

                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet stays open while this request runs and is dismissed only on a
                        // full grant.
                        XXPermissions.with(activity)
                                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // A partial grant (all false) does nothing here: no
                                        // message, no dismissal and no callback.
                                        if (all) {

                                            MsgHandler.showMessage("Storage access granted \nGreat! You can now use this app to browse files on your phone"
                                                    , MsgHandler.TYPE_SUCCESS, activity, null, null, true);


                                            Log.d(TAG, "onGranted");
                                            if (bottomSheetDialogPermission != null && bottomSheetDialogPermission.isShowing())
                                                bottomSheetDialogPermission.dismiss();
                                            Toasty.info(activity, " Successfully obtained storage permissions ").show();
                                            if (success != null) {
                                                try {
                                                    success.call();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        Log.d(TAG, "onDenied, never = " + never);

                                        Toasty.error(activity, "Failed to obtain storage permission ").show();
                                        if (failed != null) {
                                            try {
                                                failed.call();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                    }
                });
                bottomSheetDialogPermission.show();
            }
        } else {
            XXPermissions.setScopedStorage(true);
            XXPermissions.with(activity)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            Log.d(TAG, "onGranted");
                            // Success requires every requested permission to be granted and the
                            // list to hold more than one entry, e.g. read and write both granted;
                            // a single-entry grant list never calls success.
                            if (all && permissions != null && permissions.size() > 1) {
                                Log.d(TAG, "onGranted - all");

                                for (String permission : permissions) {
                                    Log.d(TAG, "permission granted = " + permission);
                                }
                                if (success != null) {
                                    try {
                                        success.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never is true when the system will no longer show the dialog, so the
                            // settings screen is opened instead, and failed is not called in that
                            // case.
                            if (never) {
                                Log.d(TAG, "onDenied - never");
                                Toasty.error(activity, " Authorization is permanently denied, please manually grant storage permissions ").show();

                                // 如果权限被永久拒绝，那么就提示用户去设置页面手动开启
                                XXPermissions.startPermissionActivity(activity, permissions);
                            } else {
                                Log.d(TAG, "onDenied");
                                Toasty.error(activity, " Failed to obtain storage permission ").show();
                                if (failed != null) {
                                    try {
                                        failed.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });
            // Also issues the read and write request directly under PERMISSION_STORAGE_CODE, right
            // after the XXPermissions request, so the outcome reaches the activity's own
            // permission-result handling as well.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE_CODE);
        }
    }

    public static boolean isAndroid11() {

        // SDK_INT at or above R (API 30) means Android 11 or later; both checkPermission and
        // requestPermission call this, so each call logs.
        boolean version = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        Log.d(TAG, "isandroid11 = " + version);
        return version;
    }
}
