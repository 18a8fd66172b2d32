/*
 * Input methods that InputHandlerFactory maps to keypad handler classes.
 */
package com.onegravity.sudoku.game.input;

public enum HandlerType {
	MIXED, DIGIT_FIRST, CELL_FIRST, POPUP, ANDOKU_DIGIT_FIRST, ANDOKU_CELL_FIRST;
}
