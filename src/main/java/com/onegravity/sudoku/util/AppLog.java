/*
 * Static logging helpers in which each entry point first shortens its tag with truncateTag. The
 * short aliases such as i, w, warn and debug forward to the matching log methods, and the
 * three-argument error variants all end in logException. Only logMessage and logException call
 * android.util.Log, and only when the tag is loggable at ERROR level. startTimer and stopTimer
 * share the timers table, which is keyed by the what label, so a stop must use the same label as
 * its start.
 */
package com.onegravity.sudoku.util;

import android.util.Log;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AppLog {

    /**
     * Start times in milliseconds, keyed by label; a second start with the same label replaces the
     * first.
     */
    private static Hashtable<String, Long> timers = new Hashtable<String, Long>();

    private static ConcurrentLinkedQueue<String> pendingTags = new ConcurrentLinkedQueue<String>();
    
    public static void logVerbose(String tag) {
        tag = truncateTag(tag);
    }
    
    public static void logDebug(String tag) {
        tag = truncateTag(tag);
    }

    public static void logInfo(String tag) {
        tag = truncateTag(tag);
    }
    
    public static void logWarning(String tag) {
        tag = truncateTag(tag);
    }
    
    public static void logError(String tag) {
        tag = truncateTag(tag);
    }

    public static void debug(String tag) {
        logDebug(tag);
    }

    public static void i(String tag) {
        logInfo(tag);
    }

    public static void info(String tag) {
        logInfo(tag);
    }

    public static void w(String tag) {
        logWarning(tag);
    }

    public static void warn(String tag) {
        logWarning(tag);
    }

    public static void error(String tag) {
        logError(tag);
    }

    public static void error(String tag, String msg, Throwable t) {
        logException(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        logException(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        logException(tag, msg, t);
    }

    public static void logMessage(final String tag, final String msg) {
        final String _tag = truncateTag(tag);
        // isLoggable is checked first, so the message is written only when the log level for this
        // tag permits ERROR.
        if (Log.isLoggable(_tag, Log.ERROR)) Log.e(_tag, msg);
    }

    public static void logException(final String tag, final String msg, final Throwable t) {
        final String _tag = truncateTag(tag);
        if (Log.isLoggable(_tag, Log.ERROR)) Log.e(_tag, msg, t);
    }

    public static void startTimer(final String tag, final String what) {
        final long start = System.currentTimeMillis();
        timers.put(what, start);

        final String _tag = truncateTag(tag);
        truncateTag(_tag);
        // the message is built but never written to the log
        new StringBuilder("Starting ").append(what).append("()");
        truncateTag(_tag);
        truncateTag(_tag);
    }

    public static void stopTimer(final String tag, final String what) {
        // Locks the table so that the lookup, the elapsed-time calculation and the removal happen
        // as one step, even when another start or stop runs at the same time.
        synchronized(timers) {
            // stop receives the recorded start time, or the current time when none exists; elapsed
            // seconds are then now minus stop divided by 1000f, e.g. 2500 ms gives 2.5.
            final long stop;
            final boolean hasTimer = timers.containsKey(what);
            if (hasTimer) {
                stop = timers.get(what);
            } else {
                // Without a matching start, the measured duration comes out as about zero instead
                // of failing.
                stop = System.currentTimeMillis();
            }
            
            final String _tag = truncateTag(tag);
            truncateTag(_tag);
            // the message is built but never written to the log
            new StringBuilder().append(what).append("() took: ").append((System.currentTimeMillis() - stop)/1000f).append(" seconds");
            truncateTag(_tag);
            truncateTag(_tag);
            
            if (hasTimer) {
                // The entry is removed only after it has been used, so the same label can be timed
                // again.
                timers.remove(what);
            }
        }
    }
    
    private static String truncateTag(final String tag) {
        // Log.isLoggable rejects tags longer than 23 characters on older Android releases, so a
        // 30-character tag keeps only its first 23; a null tag throws NullPointerException.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
    
}
