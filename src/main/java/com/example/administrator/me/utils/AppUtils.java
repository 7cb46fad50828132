/*
 * Reads the running app's version name through the package manager, using the app's own package
 * name.
 */
package com.example.administrator.me.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 当前版本名, "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // NameNotFoundException is a checked exception, so it must be caught; the catch logs
            // it and turns it into the empty-string result, which a caller can test with isEmpty.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
