/*
 * Loads a named HTML asset through HintType into a string. If no stream is returned, or an
 * IOException occurs (which is logged through Logger), it falls back to a small HTML error page
 * naming the file. It also fills numbered placeholders and joins lists using a localized "and"
 * word taken from HintType resources.
 */
package com.soltevik.bitset;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TextUtil {
	/**
	 * This single static buffer is shared by all calls, so reading is synchronized on it to keep
	 * concurrent loads from mixing chunks.
	 */
	private static char[] readBuffer = new char[4096];

	public static String readResource(final String resourceFileName) {
		String resourceText;
		
		try {
			final InputStream in = HintType.openHtmlAsset(resourceFileName);
			
			if (in != null) { 
				final InputStreamReader priceList = new InputStreamReader(in, "utf-8");
				
				final BufferedReader bufferedReader = new BufferedReader(priceList, readBuffer.length);
				
				final StringBuilder sb = new StringBuilder();
				
				try {
				synchronized(readBuffer) {
					int c = bufferedReader.read(readBuffer);
				
					// read returns -1 at the end of the stream, which ends the loop.
					while (c > 0) {
						sb.append(readBuffer, 0, c);
						
						c = bufferedReader.read(readBuffer);
					}					
				}				
								
				} finally {
					// Closing the BufferedReader in finally also closes the wrapped stream, even
					// if a read fails.
					bufferedReader.close();
				}
				
				resourceText = sb.toString();
			}
			else {
				// "{0}" is replaced by the requested file name.
				resourceText = ("<html><body>Error while loading resource: {0}</body></html>").replace("{0}", resourceFileName);
			}
		} 
		catch (IOException e) {
			Logger.error(TextUtil.class.getSimpleName(), e.getMessage(), e);
						
			resourceText = ("<html><body>Error while loading resource: {0}</body></html>").replace("{0}", resourceFileName);
		}
				
		return resourceText;
	}
	
	public static String format(String s, Object ... args) {
		for (int i = 0; i < args.length; ++i) {
			// Placeholders are replaced in index order. For example, format("{0} in {1}", 5,
			// "row") gives "5 in row". Text inserted for an earlier index that contains a later
			// placeholder is replaced too, and a null argument throws NullPointerException.
			s = s.replace("{" + i + "}", args[i].toString());
		}
		
		return s;
	}
	
	public static String fillPlaceholder(final String text, final List<String> values) {
		final StringBuffer buf = new StringBuffer();
		
		for (String val : values) {
			buf.append(val);
		}
		
		// All values are concatenated with no separator, and the result replaces every "{0}".
		return text.replace("{0}", buf);
	}
	
	public static String joinWithAnd(final Object[] arr) {
		// The localized "and" word is fetched again on each call.
		final String and = HintType.getFormattedString(ResourceIds.StringIds.and, new Object[0]);
		
		final StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < arr.length; ++i) {
			if (i > 0 ) {
				// ", " goes between items and " and " before the last. For example, three items
				// give "a, b and c"; one item gives just itself, and an empty array gives "".
				sb.append(i < (arr.length - 1) ? ", " : " " + and + " ");
			}
			
			sb.append(arr[i].toString());
		}
		
		return sb.toString();
	}
	
	public static String joinWithAnd(final int[] arr) {
		final String and = HintType.getFormattedString(ResourceIds.StringIds.and, new Object[0]);
		
		final StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < arr.length; ++i) {
			if (i > 0 ) {
				// Same joining rule as the Object version, applied to ints.
				sb.append(i < (arr.length - 1) ? ", " : " " + and + " ");
			}
			
			sb.append(Integer.toString(arr[i]));
		}
		
		return sb.toString();
	}
}
