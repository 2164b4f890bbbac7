package com.peltemex.utilities;

import android.content.pm.PackageManager;

public class Utils {

    public static class PermissionUtils {

        /**
         * True only when there is at least one result and every result is PERMISSION_GRANTED. An
         * empty array means the request was cancelled.
         */
        public static boolean verifyPermissions(int[] grantResults) {
            if (grantResults.length < 1) {
                return false;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
