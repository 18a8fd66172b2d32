/*
 * Holds an optional message, location and cause for a failed recognition step, and builds its text
 * only from Android string resources through a Context.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.content.Context;

import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * An OCRException is thrown if something goes wrong in the OCREngine
 * (by default a memory problem). 
 */
public class OCRException extends Exception {

	private static final long serialVersionUID = -4277023250306785807L;
	
	private String message;
	private String location;
	private Throwable cause;
	
	public OCRException(String message, String location, Throwable cause) {
		this.message = message;
		this.location = location;
		this.cause = cause;
	}
	
	public String getMessage(Context context) {
		// A null location becomes a resource string first, so the default memory message can
		// include it; both fields keep the filled-in values for later calls.
		location = (location == null) ? context.getString(R.string.ocr_exception_location) : location;
		message = (message == null) ? context.getString(R.string.ocr_exception_memory, location) : message;
		
		// With a cause, the cause's simple class name and message are appended in parentheses.
		return (cause == null) 
				? message 
				: message + " (caused by " + cause.getClass().getSimpleName() + ": " + cause.getMessage() + ").";
	}
	
	@Override
	public String getMessage() {
		// Always throws, so text must come from getMessage(Context).
		throw new IllegalArgumentException("Don't use this method but getMessage(Context)");
	}
}
