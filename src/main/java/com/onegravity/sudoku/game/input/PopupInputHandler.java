package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.widget.Button;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.PencilMarkMode;

import java.util.BitSet;

/**
 * Input goes through a popup dialog opened on cell selection. Keypad digit buttons are ignored.
 */
public final class PopupInputHandler extends KeypadInputBase {

	private DigitPopupDialog digitDialog;

	public PopupInputHandler(Activity activity, GameController controller, KeypadInputController inputController, SudokuGame board) {
		super(activity, controller, inputController, board);

		// initialize pop-up dialog
		digitDialog = new DigitPopupDialog(activity, this, gameState);
		// Back or a touch outside the dialog dismisses it.
		digitDialog.setCancelable(true);
		digitDialog.setCanceledOnTouchOutside(true);
	}

	final void onDigitSelected(Button button, boolean apply) {
		// first select the digit in the game state
		int digit = getButtonValue(button);
		// Only values 1..9 become the selected digit. Other values leave the selection unchanged,
		// but apply still runs.
		if (digit > 0 && digit <= 9) {
			inputController.setSelectedDigit((digit));
		}

		// then apply the button if requested
		if (apply) {
			applyKeypadInput();
		}
	}

	final void applyCandidates(BitSet candidates) {
		// first set the digits selected in multi mode in the game state
		inputController.setSelectedDigits(candidates);

		// then apply the digits (must be set in the game state for this to work)
		// (done from the popup dialog)
		applyKeypadInput();
	}

	/**
	 * Erasing is done by selecting digit 0 and applying it.
	 */
	final void eraseDigit() {
		inputController.setSelectedDigit(0);
		applyKeypadInput();
	}

	@Override
	public final void onDigitButtonClick(int id, KeypadDigitButton button) {
		// handled through popup dialog
	}

	@Override
	public final void onImageButtonClick(int id, KeypadImageButton button) {
		switch (id) {
		// Only HINT reaches the base class.
		case KeypadListener.KeypadAction.HINT:
			super.onImageButtonClick(id, button);
			break;

		default:
			// no other buttons handled by this input method
			break;
		}
	}

	@Override
	protected final void enterPencilMark(Cell cell, boolean isForce, boolean isAutomatic, PencilMarkMode pencilMarkMode, boolean digitOnly) {
		if (isForce) {
			BitSet digits = gameState.getSelectedDigits();
			if (digits.cardinality() > 0) {
				boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
				boolean isAutoErase = pencilMarkMode == PencilMarkMode.AUTO_ERASE;
				boolean isAutoSet = pencilMarkMode == PencilMarkMode.AUTO_SET;
				// With digitOnly, a filled cell is left unchanged.
				if (!cell.isEmpty() && digitOnly) {
					return;
				}
				// In AUTO_SET mode marks are not written from here.
				if (gameState.getAutoPencilMode() != PencilMarkMode.AUTO_SET) {
					board.applyLine(cell.getColumn(), cell.getRow(), isAutomatic, false, 0, isEditMode, true, digits, isAutoErase, isAutoSet);
					// mark all other cells with this digit as completed
					updateCompletedDigits();
				}
			} else {
				enterAutoDigit(cell, isAutomatic, pencilMarkMode);
			}
		} else {
			super.enterPencilMark(cell, isForce, isAutomatic, pencilMarkMode, digitOnly);
		}
	}

	@Override
	public final void onGamePaused() {
		super.onGamePaused();

		// Any exception from dismiss is ignored, so pausing is not interrupted.
		try {
			digitDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public final void onCellSelectionChanged(CellPosition position) {
		// The base handling runs first, then the popup is prepared for the new cell.
		super.onCellSelectionChanged(position);

		Cell cell = board.cellAt(position.getColumn(), position.getRow());

		if (!cell.isEmpty()) {
			inputController.setSelectedDigit((cell.getValue()));
		}

		// The popup opens for every cell except a given cell in play mode. It also stays closed
		// when pencil mode is on with AUTO_SET.
		if (!(gameState.getGameMode() == GameMode.PLAY && cell != null && cell.isGiven())
				&& !(gameState.isPencilChecked() && gameState.getAutoPencilMode() == PencilMarkMode.AUTO_SET)) {
			digitDialog.setCheckedDigits(cell.getCandidates(), gameState.isPencilChecked());
		}
	}

	@Override
	protected final boolean isFillMarksAllowed() {
		return true;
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
