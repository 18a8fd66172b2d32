package com.onegravity.sudoku.game.input;

/**
 * Receives the keypad actions that KeypadInputController dispatches: digit and pencil buttons as
 * digit clicks, all other buttons as image clicks.
 */
public interface KeypadListener {

	/**
	 * The actions a keypad button or key stands for. Aliases share the value of the action they
	 * name.
	 */
	final class KeypadAction {
		public static final int PLACEHOLDER = 0;
		public static final int DIGIT = 1;
		public static final int PENCIL_DIGIT = 2;
		public static final int COLOR = 3;
		public static final int COLOR_PENCIL = 4;
		public static final int ERASE = 5;
		public static final int PENCIL_TOGGLE = 6;
		public static final int PENCIL = PENCIL_TOGGLE;
		public static final int COLOR_TOGGLE = 7;
		public static final int COLORING = COLOR_TOGGLE;
		public static final int PAUSE = 8;
		public static final int MENU = 9;
		public static final int CHECK = 10;
		public static final int SOLVE = CHECK;
		public static final int HINT = 11;
		public static final int UNDO = 12;
		public static final int REDO = 13;
		public static final int SAVE = 14;
		public static final int CANCEL = 15;
		public static final int COLOR_ERASE_ALL = 16;
		public static final int RESET = COLOR_ERASE_ALL;

		private KeypadAction() {}
	}

	void onDigitButtonClick(int action, KeypadDigitButton button);

	void onImageButtonClick(int action, KeypadImageButton button);
}
