/*
 * Connects the keypad buttons to the game: it receives keypad clicks as a KeypadListener and
 * game-state changes as a game listener. Clicks become selection changes on the GameController or
 * edits on the SudokuGrid, and state changes become enabled, checked, visible and completed flags
 * on every button through updateKeypad. The constructor registers with both the controller and the
 * keypad views, so each instance must later be released with unregister. Subclasses supply the
 * mode flags and decide when applyKeypadInput runs; that method reads the current selection from
 * GameState and dispatches to enterDigit, enterAutoDigit or enterPencilMark.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.ColorPair;
import com.soltevik.engine.game.ColoringMode;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.GameState;
import com.soltevik.engine.game.PencilMarkMode;
import com.onegravity.sudoku.game.ColoringButtonDrawable;
import com.onegravity.sudoku.game.input.KeypadInputController.KeypadButtonId;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.BitSet;

public abstract class KeypadInputBase extends AbstractGameListener implements KeypadListener {	
		
	/**
	 * Changes to the selection go through the controller, while reads go through gameState.
	 */
	protected GameController inputController;
	protected KeypadInputController keypadViews;
	
	protected SudokuGame game;
	protected SudokuGrid board;
	/**
	 * Fetched once from the controller in the constructor and read for every decision afterwards.
	 */
	protected GameState gameState;

	public KeypadInputBase(final Activity activity, GameController inputController, KeypadInputController keypadViews, SudokuGame game) {
		this.inputController = inputController;
		this.keypadViews = keypadViews;
		this.game = game;
		this.board = game.getGrid();
		this.gameState = inputController.getState();
		
		// Both registrations stay in place until unregister removes them.
		inputController.addListener(this);
		
		keypadViews.addListener(this);

        // The colour drawables are built only outside EDIT mode.
        if (gameState.getGameMode() != GameMode.EDIT) {
            // The drawables are created on a background thread, and only setImageDrawable is
            // posted back, because views may be changed only on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final KeypadImageButton button : keypadViews.getColorButtons()) {
                        KeypadButtonId buttonId = (KeypadButtonId) button.getTag();
                        // The color7 button keeps its layout image; applyKeypadInput also gives
                        // color7 its own branch, applyCellValue.
                        if (buttonId != KeypadButtonId.color7) {
                            ColorPair pair = KeypadInputController.colorPairFor(buttonId);
                            final ColoringButtonDrawable drawable = new ColoringButtonDrawable(pair, activity);
                            // The drawable is bounded to its intrinsic size and shown with CENTER,
                            // so it is drawn without scaling.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    button.setScaleType(ImageView.ScaleType.CENTER);
                                    button.setImageDrawable(drawable);
                                }
                            });
                        }
                    }

                    for (final KeypadImageButton button : keypadViews.getColorPencilButtons()) {
                        final int colorIndex = KeypadInputController.colorPencilIndex(button);
                        // The pencil drawables start with whatever colour pair is selected when
                        // this thread runs; onSelectedColorsChanged later changes their colour
                        // source.
                        ColorPair pair = KeypadInputBase.this.gameState.getSelectedColors();
                        final ColoringButtonDrawable drawable = new ColoringButtonDrawable(pair, activity, colorIndex);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                button.setScaleType(ImageView.ScaleType.CENTER);
                                button.setImageDrawable(drawable);
                            }
                        });
                    }
                }
            }).start();
        }

		// Synchronises all buttons with the starting state, including the completed digits.
		updateKeypad(true);
	}


    public final void refresh() {
    	updateKeypad(true);
    }

    public final void unregister() {
        inputController.removeListener(this);
        keypadViews.removeListener(this);
    }


	protected abstract boolean isFillMarksAllowed();
	
	protected abstract boolean isInputLocked();
	
	protected abstract boolean isMultiSelectMode();
	
	/**
	 * By default candidate mode follows the input lock; PencilMarkKeypadInput overrides this to
	 * return true.
	 */
	protected boolean isCandidateMode() {
		return isInputLocked();
	}

	
    protected final void applyKeypadInput() {
		boolean play = (gameState.getGameMode() != GameMode.EDIT);

		// In play with ColoringMode.COLORS a tap applies the selected colour instead of a digit.
		boolean copy = (play && gameState.getColoringMode() == ColoringMode.COLORS);
			
    	CellPosition position = gameState.getSelectedCells();
    	PencilMarkMode autoPencil = gameState.getAutoPencilMode();
    	boolean pencil = gameState.isPencilChecked();
    	boolean autoProtectCells = gameState.isProtectCells();
		    	
    	// With no selected position the cell is null and the input is dropped.
    	Cell cell = position == null ? null : board.cellAt(position.getColumn(), position.getRow());
    	
    	if (cell != null) {
    		if (copy) {
    			// If no colour button matches the selected pair, nothing is applied.
    			KeypadImageButton button = findButtonForCurrentValue();
    			if (button != null) {
    				if (((KeypadButtonId) button.getTag()).equals(KeypadButtonId.color7)) {
   						board.applyCellValue(play, cell.getColumn(), cell.getRow());
    				} else {
    					enterDigit(cell, pencil, play);
    				}
    			}
    			
    		} else {
		    	// Given cells can be changed only in EDIT mode.
		    	if (!cell.isGiven() || gameState.getGameMode() == GameMode.EDIT) {
					// Selected digit 0, which the ERASE button sets, goes to the erase and toggle
					// path.
					if (gameState.getSelectedDigit() == 0) {
						enterAutoDigit(cell, play, autoPencil);
					} else {
						enterPencilMark(cell, pencil, play, autoPencil, autoProtectCells);
					}
				}
    		}
    	}
	}

    /**
     * Applies the selected colour pair to the cell: with pencil on to the selected candidate
     * digit, otherwise to the whole cell.
     */
    protected void enterDigit(Cell cell, boolean pencil, boolean play) {
    	ColorPair pair = gameState.getSelectedColors();
    	if (pair != null) {
	    	int col = cell.getColumn();
	    	int row = cell.getRow();
	    	int digit = gameState.getSelectedDigit();
	    	// If the cell lacks the candidate, nothing is coloured and the pair is not toggled.
	    	if (pencil && cell.hasCandidate(digit)) {
	    		board.applyCellColor(play, col, row, digit, pair.getSelectedColor());
	    		// The pair's selection is toggled after each application, so the next tap reads
	    		// the other selected colour.
	    		pair.toggleSelection();
	    	}
	    	if (!pencil) {
	    		board.applyColor(play, col, row, pair.getSelectedColor());
	    		pair.toggleSelection();
	    	}
	    	// Only pairs with distinct colours are pushed back to the controller after toggling.
	    	if (pair.hasDistinctColors()) {
	    		inputController.setSelectedColors(pair);
	    	}
    	}
    }
    
    /** toggles the current mark, or sets the value of a non-empty cell in auto set mode */ 
	protected final void enterAutoDigit(Cell cell, boolean play, PencilMarkMode autoPencil) {
		int col = cell.getColumn();
    	int row = cell.getRow();
    	
    	// In this branch the fill flag passed is false; in the branch below the erase flag is
    	// false and the fill flag is true.
    	if (autoPencil != PencilMarkMode.AUTO_SET) {
    		// erase or toggle current mark
    		board.applyToggle(col, row, play, 
    				autoPencil == PencilMarkMode.AUTO_ERASE,
    				autoPencil == PencilMarkMode.AUTO_SET);
		} else if (!cell.isEmpty()) {
			board.applyValue(col, row, play,
					autoPencil == PencilMarkMode.AUTO_ERASE, 
					autoPencil == PencilMarkMode.AUTO_SET);
		}
		updateCompletedDigits();
	}

    protected void enterPencilMark(Cell cell, boolean pencil, boolean play, PencilMarkMode autoPencil, boolean protectCells) {
        int col = cell.getColumn();
        int row = cell.getRow();
        int digit = gameState.getSelectedDigit();

        // This check reads the pencil mode from gameState rather than the autoPencil parameter;
        // applyKeypadInput passes the same value.
        if (pencil) {
        if (gameState.getAutoPencilMode() != PencilMarkMode.AUTO_SET) {
            // mark / count candidate
            board.applyCount(col, row, digit, play);
            updateCompletedDigits();
        }
        } else {
        // Digits outside 1 to 9, such as the -1 set by PencilMarkKeypadInput, cause no change.
        if (digit > 0 && digit <= 9) {
            // Tapping the cell's current value goes to applyValue; a different digit is applied
            // only to an empty cell or when cell protection is off.
            if (cell.getValue() == digit) {
                // erase or toggle current mark
                board.applyValue(col, row, play,
                        autoPencil == PencilMarkMode.AUTO_ERASE,
                        autoPencil == PencilMarkMode.AUTO_SET);
                updateCompletedDigits();
            } else if (cell.isEmpty() || !protectCells) {
                // mark / toggle candidate
                board.applyMark(col, row, digit, gameState.getGameMode() == GameMode.EDIT, play,
                        autoPencil == PencilMarkMode.AUTO_ERASE,
                        autoPencil == PencilMarkMode.AUTO_SET);
                updateCompletedDigits();
            }
        }
        }
    }
    
    /**
     * A button with no tag yields 0, the same value the ERASE button selects.
     */
    protected static int getButtonValue(Button view) {
		KeypadButtonId buttonId = (KeypadButtonId) view.getTag();
		return (buttonId == null) ? 0 : buttonId.getCode();
	}

	/******************************************************************************************
	 *** KeypadListener 
	 ******************************************************************************************/
	
	@Override
	public void onDigitButtonClick(int action, KeypadDigitButton button) {
		// In read-only state both keypads are shown, so the keypad that was tapped decides whether
		// pencil mode is on.
		if (gameState.isReadOnly()) {
			boolean pencilCheck = action == KeypadAction.PENCIL_DIGIT;
			inputController.setPencilChecked(pencilCheck);
		}
		// Only the selection changes here; subclasses call applyKeypadInput to change the board.
		inputController.setSelectedDigit(getButtonValue(button));
	}
	
	/**
	 * Handling of non digit button clicks 
	 * @param action KeypadAction without PENCIL_DIGIT
	 */
	@Override
	public void onImageButtonClick(int action, KeypadImageButton button) {
		// play is used only by RESET.
		boolean play = gameState.getGameMode() != GameMode.EDIT;
		
		final int selectedDigit;
		switch (action) {
		case KeypadAction.ERASE: 
			inputController.setSelectedDigit(0); 
			break;
		case KeypadAction.PENCIL: 
			inputController.setPencilChecked(!gameState.isPencilChecked());
			break;
		case KeypadAction.COLOR: 
			// In read-only state a solid colour turns pencil mode off and a colour pencil turns it
			// on, matching which keypad was tapped.
			if (gameState.isReadOnly()) {
				inputController.setPencilChecked(false);
			}
			ColorPair pair = KeypadInputController.colorPairFor((KeypadButtonId) button.getTag());
			inputController.setSelectedColors(pair);
			break;
		case KeypadAction.COLOR_PENCIL: 
			if (gameState.isReadOnly()) {
				inputController.setPencilChecked(true);
			}
			// The colour pencil's index is stored as the selected digit.
			selectedDigit = KeypadInputController.colorPencilIndex(button); 
			inputController.setSelectedDigit(selectedDigit);
			break;
		// Any other action falls through without effect.
		case KeypadAction.RESET: board.applyReset(play); break;
		}
	}

	
	/******************************************************************************************
	 *** GameListener 
	 ******************************************************************************************/

	@Override public final void onPauseRequested()						{ updateKeypad(false); }
	/**
	 * These handlers skip the completion recount; game-level changes pass true instead.
	 */
	@Override public final void onPauseResumed()							{ updateKeypad(false); }
	@Override public final void onSelectedDigitChanged()					{ updateKeypad(false); }
	@Override public final void onSelectedDigitsChanged()					{ updateKeypad(false); }
	@Override public final void onPencilCheckedChanged()					{ updateKeypad(false); }
	@Override public final void onColoringModeChanged()					    { updateKeypad(false); }
	@Override 
	public final void onSelectedColorsChanged(ColorPair pair) {
		// A null pair or EDIT mode leaves all drawables unchanged.
		if (pair == null | gameState.getGameMode() == GameMode.EDIT) {
			return;
		}
		// The solid-colour button matching the current selection and every colour-pencil button
		// are switched to the new pair.
		KeypadImageButton button = findButtonForCurrentValue();
		KeypadButtonId buttonId = button == null ? null : (KeypadButtonId) button.getTag();
		ColorPair buttonPair = buttonId == null ? null : KeypadInputController.colorPairFor(buttonId);
		// The instanceof checks skip buttons whose drawable the background thread has not yet
		// replaced.
		if (buttonId != null && !buttonId.equals(KeypadButtonId.color7) && buttonPair != null && buttonPair.hasDistinctColors()
				&& button.getDrawable() instanceof ColoringButtonDrawable) {
			ColoringButtonDrawable drawable = (ColoringButtonDrawable) button.getDrawable();
			drawable.setColorSource(pair);
		}
		for (KeypadImageButton view : keypadViews.getColorPencilButtons()) {
			if (view.getDrawable() instanceof ColoringButtonDrawable) {
				ColoringButtonDrawable drawable = (ColoringButtonDrawable) view.getDrawable();
				drawable.setColorSource(pair);
			}
		}
		updateKeypad(false);
	}
    @Override
	public void onGameStarted()                                	        { updateKeypad(true); }
	@Override 
	public void onGameModeChanged(GameMode gameMode)                    { updateKeypad(true); }
	@Override
	public void onHintModeChanged(boolean hintMode)            	        { updateKeypad(true); }
	@Override
	public void onHighlightChanged()                                    { updateKeypad(true); } 
	


	/** Updates enabled state, checked state and visibility of the keypad buttons, optionally marks completed digits */
	private void updateKeypad(boolean checkCompletion) {
		
		// Read-only state shows both keypads of the active coloring mode.
		boolean readOnly = gameState.isReadOnly();
    	
		ColoringMode coloringMode = gameState.getColoringMode();
		final int selectedDigit = gameState.getSelectedDigit();
		final boolean pencilChecked = gameState.isPencilChecked();
		// Digit buttons are also disabled while fill marks are allowed; tool buttons depend only
		// on pause and READ mode.
		final boolean enabledDigitButtons = !isFillMarksAllowed() && !gameState.isPaused() && gameState.getGameMode() != GameMode.READ;
		final boolean enabledToolButtons  = !gameState.isPaused() && gameState.getGameMode() != GameMode.READ;
		
		// For example, without COLORS and with pencil on outside read-only state, showDigits is
		// false and showMarks is true; in read-only state both are true.
		final boolean showDigits = coloringMode != ColoringMode.COLORS && (!pencilChecked || readOnly);
		final boolean showMarks = coloringMode != ColoringMode.COLORS && (readOnly || pencilChecked);
		final boolean showColors = coloringMode == ColoringMode.COLORS && (!pencilChecked || readOnly);
		final boolean showColorMarks = coloringMode == ColoringMode.COLORS && (pencilChecked || readOnly);
		final boolean showErase = !coloringMode.hidesEraseButton();
		
		final boolean inputLocked = isInputLocked();
		final boolean candidateMode = isCandidateMode();
		final boolean multiSelectMode = isMultiSelectMode();
		final BitSet selectedDigits = gameState.getSelectedDigits();
		
		// Digits
    	for (KeypadDigitButton button : keypadViews.getDigitButtons()) {
        	button.setEnabled(enabledDigitButtons);
        	int value = getButtonValue(button);
			// In multi-select every digit in the BitSet is shown checked; otherwise only the
			// single selected digit is.
			boolean checked = multiSelectMode ? selectedDigits.get(value) : value == selectedDigit;
			// Digit buttons show as checked only with pencil off, and the pencil row below only
			// with pencil on.
			checked = checked && !pencilChecked;
			if (inputLocked) checked = false;
        	button.setChecked(checked);
        	button.setVisibility(showDigits ? View.VISIBLE : View.GONE);
    	}
    	
        // Pencil Marks
        for (KeypadDigitButton button : keypadViews.getPencilButtons()) {
        	button.setEnabled(enabledDigitButtons);
        	int value = getButtonValue(button);
			boolean checked = multiSelectMode ? selectedDigits.get(value) : value == selectedDigit;
			checked = checked && pencilChecked;
			if (inputLocked) checked = false;
			button.setChecked(checked);
            button.setVisibility(showMarks ? View.VISIBLE : View.GONE);
        }
        
        // Colors
        ColorPair currentColors = gameState.getSelectedColors();
        for (KeypadImageButton button : keypadViews.getColorButtons()) {
        	button.setEnabled(enabledDigitButtons);
        	ColorPair buttonColors = KeypadInputController.colorPairFor((KeypadButtonId) button.getTag());
        	// A colour button is checked when its pair has the same colours as the selection, and
        	// never in candidate mode.
        	button.setChecked(!candidateMode && currentColors != null && buttonColors != null && buttonColors.sameColorsAs(currentColors));
            button.setVisibility(showColors ? View.VISIBLE : View.GONE);
        }
        
        // Color Pencils
        for (KeypadImageButton button : keypadViews.getColorPencilButtons()) {
        	button.setEnabled(enabledDigitButtons);
        	int index = KeypadInputController.colorPencilIndex(button);
			// The index >= 0 guard keeps BitSet.get from receiving a negative index; otherwise the
			// button is checked when it equals the selected digit with pencil on.
			boolean checked = multiSelectMode && index >= 0 ? selectedDigits.get(index) : index == selectedDigit && pencilChecked;
			if (inputLocked) checked = false;
			button.setChecked(checked);
            button.setVisibility(showColorMarks ? View.VISIBLE : View.GONE);
        }

    	// Reset Button
        KeypadImageButton button = keypadViews.getControlButton(KeypadAction.RESET);
        button.setEnabled(enabledDigitButtons);
        button.setVisibility(showColors ? View.VISIBLE : View.GONE);
        
        // Erase
        button = keypadViews.getToolButton(KeypadAction.ERASE);
    	button.setEnabled(enabledDigitButtons);
		// Erase is checked only for selected digit 0, so the -1 that PencilMarkKeypadInput uses
		// for "nothing selected" leaves it unchecked.
		button.setChecked(!inputLocked && selectedDigit == 0);
        button.setVisibility(showErase ? View.VISIBLE : View.GONE);
    	
        // Pencil
		button = keypadViews.getToolButton(KeypadAction.PENCIL);
		button.setEnabled(enabledToolButtons);
		button.setChecked(pencilChecked);
		// Loading the image can throw, for example OutOfMemoryError, so Throwable is caught, a
		// garbage collection is requested and the load is tried once more.
		try {
			button.setImageResource(coloringMode == ColoringMode.COLORS ? R.drawable.color_pencil : R.drawable.pencil);
		} catch (Throwable t) {
			// drawable allocation failed, gc and retry
			System.gc();
			try {
				button.setImageResource(coloringMode == ColoringMode.COLORS ? R.drawable.color_pencil : R.drawable.pencil);
			} catch (Throwable e) {
				// retry failed too, keep the previous image
			}
		}
		
    	if (checkCompletion) {
    		updateCompletedDigits();
    	}
	}
	
	/**
	 * Marks the completed digits in the implementation of the Keypad, also marks the digits 
	 * in the ColorPencil keyboard if needed 
	 */
	protected final void updateCompletedDigits() {
		// With highlighting off, the buttons keep whatever completed state they already have.
		if (gameState.isHighlightCompleted()) {
			// counts holds digits 1 to 9 at indices 0 to 8; for example, counts[4] equal to 9
			// marks every button for 5 as completed, and missing buttons are skipped.
			int counts[] = board.countDigits(gameState.getCheckMode());
			for (int i = 1; i <= 9; i++) {
				boolean complete = (counts[i - 1] == 9);
				KeypadDigitButton digitButton = keypadViews.getDigitButton(i);
				if (digitButton != null) {
					digitButton.setCompleted(complete);
				}
				KeypadDigitButton pencilButton = keypadViews.getPencilButton(i);
				if (pencilButton != null) {
					pencilButton.setCompleted(complete);
				}
				KeypadImageButton colorPencilButton = keypadViews.getColorPencilButton(i);
				if (colorPencilButton != null) {
					colorPencilButton.setCompleted(complete);
				}
			}
		}
	}

	/**
	 * Returns the first colour button whose pair has the same colours as the selection, or null
	 * when nothing is selected or nothing matches.
	 */
	private KeypadImageButton findButtonForCurrentValue() {
		ColorPair currentColors = gameState.getSelectedColors();
		if (currentColors != null) {
	    	for (KeypadImageButton button : keypadViews.getColorButtons()) {
	        	ColorPair buttonColors = KeypadInputController.colorPairFor((KeypadButtonId) button.getTag());
	        	if (currentColors != null && buttonColors != null && buttonColors.sameColorsAs(currentColors)) {
	        		return button;
	        	}
	        }
		}
		return null;
	}
	
}
