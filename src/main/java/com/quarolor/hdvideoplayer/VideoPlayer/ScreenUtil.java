/*
 * Reads the display's width or height from the resource display metrics, in pixels or in
 * density-independent units.
 */
package com.quarolor.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /** The screen's width in pixels for "pixel", else in dp. */
    public static int getDeviceWidth(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Any unit other than "pixel" divides by density and truncates; for example, 1080 px at
        // density 2.625 gives 411.
        return "pixel".equals(unit) ? metrics.widthPixels : (int) (metrics.widthPixels / metrics.density);
    }

    public static int getDeviceHeight(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? metrics.heightPixels : (int) (metrics.heightPixels / metrics.density);
    }
}
