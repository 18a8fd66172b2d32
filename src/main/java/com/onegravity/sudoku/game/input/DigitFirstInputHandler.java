package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.GameController;
import com.app.core.grid.SudokuGame;

/**
 * A digit is chosen first and applied to each cell as it is selected. This class is not final
 * because the Andoku variant extends it.
 */
public class DigitFirstInputHandler extends KeypadInputBase {

	public DigitFirstInputHandler(Activity activity, GameController controller,
			KeypadInputController inputController, SudokuGame board) {
		super(activity, controller, inputController, board);
	}

	@Override
	public final void onCellSelectionChanged(CellPosition position) {
		// as soon as a new cell is selected and a digit was selected on the
		// keypad the selected digit is entered into that cell
		applyKeypadInput();

		// Pending input is applied before the base handling runs.
		super.onCellSelectionChanged(position);
	}

	@Override
	protected final boolean isFillMarksAllowed() {
		return false;
	}

	@Override
	protected final boolean isInputLocked() {
		return false;
	}

	@Override
	protected boolean isMultiSelectMode() {
		return false;
	}

}
