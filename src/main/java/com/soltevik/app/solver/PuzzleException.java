package com.soltevik.app.solver;

/**
 * Thrown when a puzzle can't be checked or solved.
 */
public class PuzzleException extends Exception {

	private static final long serialVersionUID = -6441370417474787125L;

	public PuzzleException(final String message) {
		super(message);
	}
}
