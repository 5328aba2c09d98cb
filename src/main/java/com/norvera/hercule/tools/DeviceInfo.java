package com.norvera.hercule.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device and app details joined to the messages sent to the developer.
 */
public class DeviceInfo {

    /** The app version and the device's model and Android version. */
    public static String getDeviceSummary(Context context) {
        PackageInfo app = AppUtils.getAppPackageInfo(context);
        return "App: " + (app != null ? app.versionName + " (" + app.versionCode + ")" : "?")
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The summary, with the language and the screen. */
    public static String getDeviceDetails(Context context) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        return getDeviceSummary(context)
                + "\nLanguage: " + Locale.getDefault()
                + "\nScreen: " + screen.widthPixels + "x" + screen.heightPixels + " (" + screen.densityDpi + " dpi)";
    }
}
