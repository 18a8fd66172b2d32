/*
 * Cell-first keypad handling: the cell is chosen first, and each digit press, and each ERASE,
 * PENCIL_TOGGLE or COLOR_PENCIL press, is applied at once to the selected cell. Selecting a filled
 * cell makes its value the keypad's selected digit.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.app.core.grid.Cell;
import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.GameController;
import com.app.core.grid.SudokuGame;

public final class CellFirstInputHandler extends KeypadInputBase {

	public CellFirstInputHandler(Activity activity, GameController controller,
			KeypadInputController inputController, SudokuGame board) {
		super(activity, controller, inputController, board);
	}

	@Override
	public final void onDigitButtonClick(int id, KeypadDigitButton button) {
		super.onDigitButtonClick(id, button);

		applyKeypadInput();
	}

	@Override
	public final void onImageButtonClick(int id, KeypadImageButton button) {
		super.onImageButtonClick(id, button);

		// Other image buttons only get the base handling; nothing is applied to the cell for them.
		if (id != KeypadListener.KeypadAction.PLACEHOLDER) {
			// apply the keypad input
			if (id == KeypadListener.KeypadAction.ERASE
					|| id == KeypadListener.KeypadAction.PENCIL_TOGGLE
							|| id == KeypadListener.KeypadAction.COLOR_PENCIL) {
				applyKeypadInput();
			}
		}
	}

	@Override
	public final void onCellSelectionChanged(CellPosition position) {
		// as soon as a new cell is selected we set the selected digit from the
		// cell if it has a value
		Cell cell = board.cellAt(position.getColumn(), position.getRow());
		// An empty cell leaves the previously selected digit unchanged.
		if (!cell.isEmpty()) {
			inputController.setSelectedDigit(cell.getValue());
		}
	}

	@Override
	protected final boolean isFillMarksAllowed() {
		return false;
	}

	@Override
	protected final boolean isInputLocked() {
		return true;
	}

	@Override
	protected final boolean isMultiSelectMode() {
		return false;
	}

}
