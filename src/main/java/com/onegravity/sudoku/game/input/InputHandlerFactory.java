/*
 * Builds the keypad input handler that matches the input method stored in the controller's game
 * state.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.soltevik.engine.game.GameController;
import com.app.core.grid.SudokuGame;

public final class InputHandlerFactory {

	public static KeypadInputBase create(Activity activity, GameController controller,
			KeypadInputController inputController, SudokuGame board) {
		KeypadInputBase inputHandler = null;
		HandlerType inputMethod = controller.getState().getInputMethod();

		// Each of the six HandlerType constants has a case, so a non-null input method always
		// yields a handler; switching on a null value throws NullPointerException.
		switch (inputMethod) {
		case MIXED:
			inputHandler = new MixedInputHandler(activity, controller, inputController, board);
			break;

		case CELL_FIRST:
			inputHandler = new CellFirstInputHandler(activity, controller, inputController, board);
			break;

		case DIGIT_FIRST:
			inputHandler = new DigitFirstInputHandler(activity, controller, inputController, board);
			break;

		case POPUP:
			inputHandler = new PopupInputHandler(activity, controller, inputController, board);
			break;

		case ANDOKU_CELL_FIRST:
			// ANDOKU_CELL_FIRST is served by PencilMarkKeypadInput rather than an Andoku-named
			// class.
			inputHandler = new PencilMarkKeypadInput(activity, controller, inputController, board);
			break;

		case ANDOKU_DIGIT_FIRST:
			inputHandler = new AndokuDigitFirstInputHandler(activity, controller, inputController, board);
			break;
		}

		return inputHandler;
	}

}
