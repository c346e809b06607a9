/*
 * Checks for and asks for the storage write permission. checkPermission is true when every listed
 * permission is granted, and requestPermission issues the system request under REQUEST_CODE. After
 * a denial, postRequestPermission shows a Yes/No prompt that requests the denied names again only
 * on Yes.
 */
package com.landavio.dictionary;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

public class Perm {
    public static final int REQUEST_CODE = 1;

    public static String[] getPermissionStartArray() {
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean checkPermission(Activity act) {
        // Runtime permissions start with Android 6 (M); earlier versions grant them at install
        // time, so true is returned without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        for (String p : getPermissionStartArray()) {
            if (act.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(Activity act, String[] perms, int code) {
        act.requestPermissions(perms, code);
    }

    /** After a denial: Yes asks again for the denied permissions, No leaves them. */
    public static void postRequestPermission(final Activity act, final String[] denied) {
        Dlg.yesNoDialog(act, act.getString(R.string.perm_storage), new st.UniObserver() {
            @Override
            public int OnObserver(Object param1, Object param2) {
                // param1 is the boxed button code from Dlg; unboxing compares it with
                // BUTTON_POSITIVE, which is -1.
                if ((Integer) param1 == DialogInterface.BUTTON_POSITIVE)
                    requestPermission(act, denied, REQUEST_CODE);
                return 0;
            }
        });
    }
}
