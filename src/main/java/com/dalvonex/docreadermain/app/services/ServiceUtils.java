/*
 * Two static helpers for services: one starts a service and swallows refusals, the other checks
 * whether a service class is currently running.
 */
package com.dalvonex.docreadermain.app.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceUtils {

    private static final String TAG = "ServiceUtils";

    /**
     * Starts the service. A start the system refuses (IllegalStateException when the app may not
     * start services from the background, SecurityException) is only logged.
     */
    public static void startService(Context context, Class<?> serviceClass) {
        try {
            // An explicit intent naming the class, so only that service of this app is started.
            context.startService(new Intent(context, serviceClass));
        } catch (RuntimeException e) {
            Log.e(TAG, "unable to start " + serviceClass.getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * True when the system lists the service among the app's running services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // No limit on the count; on newer Android versions the system reports only the caller's
        // own services, which is enough because the match is by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
