/*
 * Keypad handling that acts like digit-first input when pencil mode is off and like a multi-digit
 * candidate editor when it is on. With pencil mode on in play mode, findButtonForCurrentValue
 * keeps the keypad's selected digit and digit set in step with the selected cell; it runs on cell
 * selection and on game, mode, hint and highlight events. Digit presses then toggle digits in that
 * set and apply it to the cell at once.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.PencilMarkMode;

import java.util.BitSet;

public final class MixedInputHandler extends KeypadInputBase {

	public MixedInputHandler(Activity activity, GameController controller,
			KeypadInputController inputController, SudokuGame board) {
		super(activity, controller, inputController, board);

		// initialize the keypad if appropriate
		if (gameState.isPencilChecked() && gameState.isNew()) {
			findButtonForCurrentValue();
		}
	}

	@Override
	protected final void enterPencilMark(Cell cell, boolean isForce, boolean isAutomatic, PencilMarkMode pencilMarkMode, boolean digitOnly) {
		// A forced automatic entry writes the whole selected set as the cell's pencil marks
		// through applyLine, unless the auto pencil mode is AUTO_SET; every other entry gets the
		// base handling.
		if (isForce && isAutomatic) {
			BitSet marks = gameState.getSelectedDigits();

			int row = cell.getRow();
			int column = cell.getColumn();
			boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
			boolean isAutoErase = pencilMarkMode == PencilMarkMode.AUTO_ERASE;
			boolean isAutoSet = pencilMarkMode == PencilMarkMode.AUTO_SET;

			if (marks.cardinality() <= 1 && !isForce) {
				if (marks.cardinality() == 1) {
					int digit = marks.nextSetBit(1);
					board.applyLine(column, row, isAutomatic, true, digit, isEditMode, false, null, isAutoErase, isAutoSet);
					// mark all other cells with this digit as completed
					updateCompletedDigits();
				} else {
					enterAutoDigit(cell, isAutomatic, pencilMarkMode);
				}
			} else {
				if (gameState.getAutoPencilMode() != PencilMarkMode.AUTO_SET) {
					board.applyLine(column, row, isAutomatic, false, 0, isEditMode, true, marks, isAutoErase, isAutoSet);
					// mark all other cells with this digit as completed
					updateCompletedDigits();
				}
			}
		} else {
			super.enterPencilMark(cell, isForce, isAutomatic, pencilMarkMode, digitOnly);
		}
	}

	@Override
	public final void onDigitButtonClick(int id, KeypadDigitButton button) {
		boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
		// The pencil flag follows the button pressed: it is on only for PENCIL_DIGIT.
		inputController.setPencilChecked((id == KeypadListener.KeypadAction.PENCIL_DIGIT));
		if (!isEditMode & gameState.isPencilChecked()) {
			findButtonForCurrentValue();

			Cell cell = null;
			CellPosition position = gameState.getSelectedCells();
			if (position != null) {
				cell = board.cellAt(position.getColumn(), position.getRow());
			}

			// A given cell gets only the base handling, and the selection set is left untouched.
			if (cell != null && cell.isGiven()) {
				super.onDigitButtonClick(id, button);
			} else {
				int digit = getButtonValue(button);

				BitSet digits = gameState.getSelectedDigits();
				if (cell != null && cell.isEmpty() && !gameState.isPencilChecked()) {
					BitSet cellDigits = cell.getCandidates();
					// If the cell's only candidate is the pressed digit, the selection is emptied
					// first, so the toggle below leaves just that digit. For example, candidates
					// {5} and selection {5,7} with 5 pressed give {5}.
					int bit = cellDigits.nextSetBit(1);
					if (cellDigits.cardinality() == 1 && bit == digit) {
						digits.clear();
					}
				}
				if (digits.get(digit)) {
					digits.clear(digit);
				} else {
					digits.set(digit);
				}
				inputController.setSelectedDigits(digits);

				// The set is published and the base handling runs before the input is applied to
				// the cell.
				super.onDigitButtonClick(id, button);

				applyKeypadInput();
			}
		} else {
			super.onDigitButtonClick(id, button);
		}
	}

	@Override
	public final void onImageButtonClick(int id, KeypadImageButton button) {
		super.onImageButtonClick(id, button);

		if (id != KeypadListener.KeypadAction.PLACEHOLDER) {
			boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
			if (!isEditMode & gameState.isPencilChecked()) {
				// These three actions are applied to the cell at once; every id in this block then
				// resyncs the keypad from the cell.
				switch (id) {
				case KeypadListener.KeypadAction.ERASE:
				case KeypadListener.KeypadAction.COLOR_PENCIL:
				case KeypadListener.KeypadAction.PENCIL_TOGGLE:
					applyKeypadInput();
				default:
					break;
				}

				findButtonForCurrentValue();
			}
		}
	}

	@Override
	public final void onGameStarted() {
		if (gameState.isPencilChecked()) {
			findButtonForCurrentValue();
		}

		super.onGameStarted();
	}

	@Override
	public final void onGameModeChanged(GameMode gameMode) {
		if (gameState.isPencilChecked()) {
			findButtonForCurrentValue();
		}

		super.onGameModeChanged(gameMode);
	}

	@Override
	public final void onHintModeChanged(boolean isHintModeActive) {
		if (gameState.isPencilChecked()) {
			findButtonForCurrentValue();
		}

		super.onHintModeChanged(isHintModeActive);
	}

	@Override
	public final void onHighlightChanged() {
		if (gameState.isPencilChecked()) {
			findButtonForCurrentValue();
		}

		super.onHighlightChanged();
	}

	@Override
	public final void onCellSelectionChanged(CellPosition position) {
		// With pencil mode on the keypad is resynced from the newly selected cell. With it off,
		// the selected digit is first entered into that cell, as in digit-first input.
		if (gameState.isPencilChecked()) {
			super.onCellSelectionChanged(position);

			findButtonForCurrentValue();
		} else {
			applyKeypadInput();

			super.onCellSelectionChanged(position);
		}
	}

	/**
	 * Does nothing in edit mode or with no selected cell. A filled cell with value 6 gives digit 6
	 * and set {6}. A cell with candidates gives a copy of them as the set and turns a selected
	 * digit of 0 into -1. A cell with neither gives -1 and an empty set.
	 */
	private void findButtonForCurrentValue() {
		boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
		if (!isEditMode) {
			CellPosition position = gameState.getSelectedCells();
			if (position != null) {
				Cell cell = board.cellAt(position.getColumn(), position.getRow());
				if (!cell.isEmpty()) {
					int digit = cell.getValue();
					BitSet digits = new BitSet();
					digits.set(digit);

					inputController.setSelectedDigit(digit);
					inputController.setSelectedDigits(digits);
				} else if (cell.hasCandidates()) {
					// Cloned, so the set handed to the input controller is separate from the
					// cell's own candidates.
					BitSet digits = (BitSet)cell.getCandidates().clone();

					if (gameState.getSelectedDigit() == 0) {
						inputController.setSelectedDigit(-1);
					}
					inputController.setSelectedDigits(digits);
				} else {
					inputController.setSelectedDigit(-1);
					inputController.setSelectedDigits(new BitSet());
				}
			}
		}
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
	protected final boolean isCandidateMode() {
		return gameState.isPencilChecked();
	}

	@Override
	protected final boolean isMultiSelectMode() {
		return gameState.isPencilChecked() && gameState.getGameMode() == GameMode.PLAY;
	}

}
