/*
 * Formats ratings to one decimal place and tests whether a service class is among the running
 * services.
 */
package com.lannedor.kino.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class Utils {

    /**
     * One decimal place, for example 4.25 gives "4.3".
     */
    public static String parseDouble(double value) {
        // Locale.US keeps a dot as the separator whatever the device locale is.
        return String.format(Locale.US, "%.1f", value);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, and a match is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
