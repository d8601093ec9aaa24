/**
 * Small replacement for the XXPermissions library (not served here): the result of a request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all permissions are granted; all is true when none was denied. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; never is true when one of them can no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
