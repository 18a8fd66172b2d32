package com.soltevik.bitset;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A logger class that centralizes logging.
 * 
 * Messages can be logged via Logger.debug, Logger.warn, and Logger.error, and
 * are written to Android's log via android.util.Log if the tag is loggable
 * at the message's level.
 * 
 * All messages are also written to a circular buffer holding the most recent 50 lines.
 */
public final class Logger {
	/**
	 * Holds the most recent 50 lines, and the oldest is dropped first.
	 */
	private static ConcurrentLinkedQueue<String> recentLines = new ConcurrentLinkedQueue<String>();
	
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss-SSS");
	
	public static void debug(final String tag, final String message) {
		// Log.isLoggable can throw for tags over 23 characters, so every tag passes through toTag
		// first.
		final String debugTag = toTag(tag);

		// Recorded before the level check, so the buffer keeps messages even when Android logging
		// is off for the tag.
		record(debugTag, message);
		
		if (Log.isLoggable(debugTag, Log.DEBUG)) {
			Log.d(debugTag, message);
		}
	}
	
	public static void warn(final String tag, final String message) {
		final String debugTag = toTag(tag);
		
		record(debugTag, message);
		
		if (Log.isLoggable(debugTag, Log.WARN)) {
			Log.w(debugTag, message);
		}
	}
	
	public static void error(final String tag, final String message, final Throwable throwable) {
		final String debugTag = toTag(tag);
		
		record(debugTag, message);
		
		if (Log.isLoggable(debugTag, Log.ERROR)) {
			Log.e(debugTag, message, throwable);
		}
	}

	/**
	 * Truncates the tag to at most 23 characters.
	 */
	private static String toTag(final String tag) {
		return tag.length() > 23 ? tag.substring(0, 23) : tag;
	}

	private static synchronized void record(final String tag, final String message) {
		// Drops the oldest line once 50 are held, so adding the new line keeps the count at 50.
		if (recentLines.size() == 50) {
			recentLines.poll();
		}
		
		// Each line is the timestamp, two spaces, the tag, a colon and the message.
		recentLines.add(timestampFormat.format(Calendar.getInstance().getTime()) + "  " + tag + ": " + message);
	}
}
