/*
 * Picks black or white as a contrasting color for any color.
 */
package com.peltemex.utilities.notification.utils;

import android.graphics.Color;

public class Utils {
    public static int getBlackWhiteColor(int color){

        // Weighted brightness gives darkness a, e.g. white gives 0, so black is returned.
        double a = 1 - ( 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return (a < 0.5)? Color.BLACK : Color.WHITE;
    }
}
