/*
 * Keypad variant in which digit taps in play mode build a set of selected digits and apply it to
 * the selected cell at once; EDIT mode falls back to the base behaviour. It keeps the keypad
 * selection in step with the selected cell: on cell change, game start, mode, hint or highlight
 * change it preselects the cell's value or candidates. Candidate mode is fixed to true, so colour
 * buttons never show as checked.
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

public final class PencilMarkKeypadInput extends KeypadInputBase {	
		
	public PencilMarkKeypadInput(Activity activity, GameController inputController, KeypadInputController keypadViews, SudokuGame game) {
		super(activity, inputController, keypadViews, game);
		
		// At construction the cell is preselected only for a new game; later events do it through
		// selectDigitsOfSelectedCell.
		if (gameState.isNew()) {
	    	selectDigitsOfSelectedCell();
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
		return true;
	}
	
	@Override
	protected final boolean isMultiSelectMode() {
		// multi select only in play mode
		return gameState.getGameMode() == GameMode.PLAY;
		
	}

    @Override
    protected final void enterPencilMark(Cell cell, boolean pencil, boolean play, PencilMarkMode autoPencil, boolean protectCells) {
    	// Outside play the base single-digit behaviour is used.
    	if (play) {
	    	BitSet digits = gameState.getSelectedDigits();
	    	
	        int col = cell.getColumn();
	        int row = cell.getRow();
	        boolean edit = gameState.getGameMode() == GameMode.EDIT;
			boolean erase = autoPencil == PencilMarkMode.AUTO_ERASE;
			boolean fill  = autoPencil == PencilMarkMode.AUTO_SET;
	
			// For example, selecting {3,7} writes both as candidates through applyLine, {5} with
			// pencil off sets value 5, and an empty set goes to enterAutoDigit.
			if (digits.cardinality() > 1 || pencil) {
				if (gameState.getAutoPencilMode() != PencilMarkMode.AUTO_SET) {
	        		board.applyLine(col, row, play, false, 0, edit, true, digits, erase, fill);
	        		updateCompletedDigits();
	        	}
		    } else if (digits.cardinality() == 1) {
	        	// Starting at bit 1 skips bit 0, so the first digit 1 to 9 is returned.
	        	int digit = digits.nextSetBit(1);
	        	board.applyLine(col, row, play, true, digit, edit, false, null, erase, fill);
	        	updateCompletedDigits();
	        } else {
	        	enterAutoDigit(cell, play, autoPencil);
	        }
    	} else {
    		super.enterPencilMark(cell, pencil, play, autoPencil, protectCells);
    	}
   	}

	/******************************************************************************************
	 *** KeypadListener 
	 ******************************************************************************************/
	
	/**
	 * Handling of all number button clicks (pencil or normal) where 1 ... 9 == buttonId
	 * @param action KeypadAction
	 */	
	@Override
	public final void onDigitButtonClick(int action, KeypadDigitButton button) {
		if (gameState.getGameMode() != GameMode.EDIT) {
			CellPosition position = gameState.getSelectedCells();
	    	Cell cell = position == null ? null : board.cellAt(position.getColumn(), position.getRow());
	    	// Tapping a digit on a given cell changes only the selection, never the board.
	    	if (cell != null && cell.isGiven()) {
	    		super.onDigitButtonClick(action, button);
    		} else {
				int digit = getButtonValue(button);
				BitSet selectedDigits = gameState.getSelectedDigits();
				// If the tapped digit is the cell's only candidate, the set is cleared so the
				// toggle below leaves just that digit: with candidates {4}, selected {4} and a tap
				// on 4, the result is {4}, and 4 is set as the value instead of being deselected.
				if (cell != null && cell.isEmpty() && !gameState.isPencilChecked()) {
					BitSet cellDigits = cell.getCandidates();
					int nextDigit = cellDigits.nextSetBit(1);
					if (cellDigits.cardinality() == 1 && nextDigit == digit) {
						// the digit clicked is the only candidate: go back to "don't show candidates"  
						selectedDigits.clear();
					}
				}
				if (selectedDigits.get(digit)) {
					selectedDigits.clear(digit);
				} else {
					selectedDigits.set(digit);
				}
				// The set is stored before the base call sets the single digit, so
				// applyKeypadInput sees both.
				inputController.setSelectedDigits(selectedDigits);
				super.onDigitButtonClick(action, button);
				applyKeypadInput();
	    	}
		} else {
    		super.onDigitButtonClick(action, button);
    		applyKeypadInput();
		}
	}
	
	/**
	 * Handling of non digit button clicks 
	 * @param action KeypadAction without PENCIL_DIGIT
	 */
	@Override
	public final void onImageButtonClick(int action, KeypadImageButton button) {
		// The base class updates the selection first; in play mode only colour and erase actions
		// then touch the board, and erase re-reads the cell afterwards.
		super.onImageButtonClick(action, button);
		if (gameState.getGameMode() != GameMode.EDIT) {
			switch (action) {
			case KeypadAction.COLOR_PENCIL:
			case KeypadAction.COLOR: applyKeypadInput(); break; 
			case KeypadAction.ERASE: applyKeypadInput(); selectDigitsOfSelectedCell(); break;
			}
		} else {
			applyKeypadInput();
		}
	}
	
	
	/******************************************************************************************
	 *** GameListener 
	 ******************************************************************************************/
	

	@Override
	public final void onGameStarted() {
		// The cell's digits are selected before the base handler refreshes the keypad, so the
		// buttons reflect them.
		selectDigitsOfSelectedCell();
		super.onGameStarted();
	}

	@Override 
	public final void onGameModeChanged(GameMode gameMode) {
		selectDigitsOfSelectedCell();
		super.onGameModeChanged(gameMode);
	}

	@Override
	public final void onCellSelectionChanged(CellPosition cellPosition) {
		// A filled cell's value becomes the selected digit; selectDigitsOfSelectedCell then also
		// sets the matching digit set.
		Cell cell = board.cellAt(cellPosition.getColumn(), cellPosition.getRow());
		if (!cell.isEmpty()) {
			inputController.setSelectedDigit(cell.getValue());
		}
		selectDigitsOfSelectedCell();
	}

	@Override
	public final void onHintModeChanged(boolean hintMode) {
		selectDigitsOfSelectedCell();
		super.onHintModeChanged(hintMode);
	}
	
	@Override
	public final void onHighlightChanged() {
		selectDigitsOfSelectedCell();
		super.onHighlightChanged();
	}

	/**
	 * Outside EDIT mode this copies the selected cell into the keypad selection: a value becomes a
	 * one-digit set, candidates become the set, and an empty cell clears both.
	 */
	private void selectDigitsOfSelectedCell() {
		if (gameState.getGameMode() != GameMode.EDIT) {
			CellPosition position = gameState.getSelectedCells();
	    	if (position != null) {
				Cell cell = board.cellAt(position.getColumn(), position.getRow());
				if (!cell.isEmpty()) {
					int digit = cell.getValue();
					BitSet digits = new BitSet();  digits.set(digit);
					inputController.setSelectedDigit(digit);
					inputController.setSelectedDigits(digits);
				} else if (cell.hasCandidates()) {
					// pre select candidates in a cell
					BitSet digits = (BitSet) cell.getCandidates().clone();
					if (gameState.getSelectedDigit() == 0) {
						// -1 marks "no single digit", which leaves the erase button unchecked and
						// which enterPencilMark ignores.
						inputController.setSelectedDigit(-1);
					}
					inputController.setSelectedDigits(digits);
				} else {
					// deselect all
					inputController.setSelectedDigit(-1);
					inputController.setSelectedDigits(new BitSet());
				}
	    	}
		}
	}
	
}
