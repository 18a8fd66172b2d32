/*
 * Reuses one static StringBuilder and Formatter on every call and clears the builder first, so
 * toString copies out each result before the next call overwrites it.
 */
package com.onegravity.sudoku.util;

import java.util.Formatter;

/**
 * Formats timer durations as mm:ss or h:mm:ss
 */
public final class TimeFormatter {

    private static StringBuilder builder = new StringBuilder();

    private static Formatter formatter = new Formatter(builder);

    public static String formatDuration(final long duration) {
        builder.setLength(0);
        // Example: 3,725,000 ms gives s = 5, m = 62 % 60 = 2 and h = 1, so "1:02:05"; 65,000 ms
        // gives "01:05".
        final long s = duration / 1000 % 60;
        final long m = duration / (60 * 1000) % 60;
        final long h = duration / (60 * 60 * 1000);
        if (h == 0) {
            formatter.format("%02d:%02d", m, s);
        } else {
            formatter.format("%d:%02d:%02d", h, m, s);
        }
        return builder.toString();
    }

}
