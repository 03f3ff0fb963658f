package com.quarolor.hdvideoplayer.Utils;

import java.util.Locale;

public class TheUtility {
    /**
     * Steps of 1000 when si, else 1024; below one step the plain bytes, for example 1536 gives
     * "1.5 KB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        // Divides until the value is under one step, with exp counting the steps, so exp 1 picks
        // K. For example, 1048576 gives "1.0 MB".
        while (value >= unit) {
            value /= unit;
            exp++;
        }
        return String.format(Locale.US, "%.1f %cB", value, "KMGTPE".charAt(exp - 1));
    }

    /** For example 65000 ms gives "1:05", and 3723000 ms "1:02:03". */
    public static String stringForTime(long millis) {
        // Fractions of a second are dropped, so 59999 ms gives "0:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
