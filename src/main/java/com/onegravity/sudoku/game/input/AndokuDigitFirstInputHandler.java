/*
 * Digit-first keypad handling for Andoku: key presses toggle digits in the game state's shared
 * selection set, and each entry into a cell acts on the whole set. Forced digit entries paint
 * matching candidates with the selected color. Pencil-mark entries toggle the selected digits in
 * the cell's marks, then write either a single value or the whole mark set.
 */
package com.onegravity.sudoku.game.input;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGame;
import com.soltevik.engine.game.ColorPair;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.PencilMarkMode;
import com.onegravity.sudoku.util.BitSetIterator;

import java.util.BitSet;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class AndokuDigitFirstInputHandler extends DigitFirstInputHandler {

	public AndokuDigitFirstInputHandler(Activity activity, GameController controller,
			KeypadInputController inputController, SudokuGame board) {
		super(activity, controller, inputController, board);
	}

	@Override
	protected final void enterDigit(Cell cell, boolean isForce, boolean isAutomatic) {
		if (isForce) {
			ColorPair colorPair = gameState.getSelectedColors();
			if (colorPair != null) {
				BitSet digits = gameState.getSelectedDigits();
				// Works on a copy, so the and below leaves the cell's own candidates intact. With
				// candidates {1,3,5} and selection {3,4,5} the result is {3,5}, and both digits
				// map to colorToSet.
				BitSet intersect = getCandidates(cell, false);
				intersect.and(digits);

				HashMap<Integer, CellColor> colors = new HashMap<>();
				CellColor colorToSet = colorPair.getSelectedColor();
				BitSetIterator iterator = new BitSetIterator(intersect);
				while (iterator.hasNext()) {
					int value = iterator.nextIndex();
					colors.put(value, colorToSet);
				}
				board.applyColorMap(isAutomatic, cell.getColumn(), cell.getRow(), colors);

				// With two different colors the pair flips after each forced entry and is
				// published again, so the next cell gets the other color.
				if (colorPair.hasDistinctColors()) {
					colorPair.toggleSelection();
					inputController.setSelectedColors(colorPair);
				}
			}
		} else {
			super.enterDigit(cell, isForce, isAutomatic);
		}
	}

	@Override
	protected final void enterPencilMark(Cell cell, boolean isForce, boolean isAutomatic, PencilMarkMode pencilMarkMode, boolean digitOnly) {
		BitSet digits = gameState.getSelectedDigits();
		BitSet marks = getCandidates(cell, true);
		// Toggles the selection as a whole: marks {2,7} with selection {7,8} share 7 and become
		// {2}, while with selection {4} they become {2,4,7}. A filled cell's value counts as a
		// mark here.
		if (marks.intersects(digits)) {
			// remove intersecting digits
			marks.andNot(digits);
		} else {
			// add all digits from the current selection to the pencil marks
			marks.or(digits);
		}

		// Skipped only for a digit-only entry into a filled cell that still has marks left.
		if (!digitOnly || cell.isEmpty() || marks.cardinality() <= 0) {
			int row = cell.getRow();
			int column = cell.getColumn();
			boolean isEditMode = gameState.getGameMode() == GameMode.EDIT;
			boolean isAutoErase = pencilMarkMode == PencilMarkMode.AUTO_ERASE;
			boolean isAutoSet = pencilMarkMode == PencilMarkMode.AUTO_SET;

			// One mark left without force becomes the cell's value, where nextSetBit(1) skips bit
			// 0; no marks falls back to enterAutoDigit.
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
		}
	}

	/**
	 * Returns a clone, so callers may change it freely; with addValue a filled cell's value bit is
	 * added too.
	 */
	private static BitSet getCandidates(Cell cell, boolean addValue) {
		BitSet candidates = (BitSet) cell.getCandidates().clone();
		if (addValue && !cell.isEmpty()) {
			candidates.set(cell.getValue());
		}
		return candidates;
	}

	@Override
	protected final boolean isMultiSelectMode() {
		return gameState.getGameMode() == GameMode.PLAY;
	}

	@Override
	public final void onDigitButtonClick(int id, KeypadDigitButton button) {
		int digit = getButtonValue(button);

		// toggle the digit
		BitSet digits = gameState.getSelectedDigits();
		if (digits.get(digit)) {
			digits.clear(digit);
		} else {
			digits.set(digit);
		}
		inputController.setSelectedDigits(digits);

		super.onDigitButtonClick(id, button);
	}

	@Override
	public final void onImageButtonClick(int id, KeypadImageButton button) {
		BitSet digits = gameState.getSelectedDigits();
		// ERASE empties the selection and COLOR_PENCIL toggles that pencil's index; any other id
		// leaves the set as it was, but it is still published.
		switch (id) {

		case KeypadListener.KeypadAction.ERASE:
			digits.clear();
			break;

		case KeypadListener.KeypadAction.COLOR_PENCIL:
			int digit = KeypadInputController.colorPencilIndex(button);

			// toggle the color pencil
			if (digits.get(digit)) {
				digits.clear(digit);
			} else {
				digits.set(digit);
			}
			break;
		}
		inputController.setSelectedDigits(digits);

		super.onImageButtonClick(id, button);
	}

}
