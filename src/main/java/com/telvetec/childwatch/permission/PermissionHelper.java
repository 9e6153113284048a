package com.telvetec.childwatch.permission;

import android.app.Activity;

import kr.co.namee.permissiongen.PermissionGen;

public class PermissionHelper {

    /**
     * Asks for the permissions; the activity's @PermissionSuccess / @PermissionFail method of the
     * request code gets the answer.
     */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        PermissionGen.with(activity).addRequestCode(requestCode).permissions(permissions).request();
    }
}
