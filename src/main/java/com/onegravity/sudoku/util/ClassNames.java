package com.onegravity.sudoku.util;

public final class ClassNames {
	
	/**
	 * Gets the simple name of the object's class; the result is not used.
	 */
	public static void logSimpleName(final Object object) {
		// A null object throws NullPointerException here.
		final String classname = object.getClass().getSimpleName();
	}

}
