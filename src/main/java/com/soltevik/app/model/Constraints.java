package com.soltevik.app.model;

/**
 * The variants of a sudoku; each but NONE adds extra regions (see {@link Regions}).
 */
public enum Constraints {
	NONE, X, HYPER, PERCENT, CENTERDOT, ASTERISK, COLOR
}
