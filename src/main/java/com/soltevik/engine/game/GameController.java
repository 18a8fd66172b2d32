/*
 * Wraps one GameState and passes each change on to registered GameListener objects. Setters and
 * notify methods first update the state through its package-private setters, then call one
 * callback on every listener in registration order. Many of them return early when the new value
 * equals the current one, so listeners hear only real changes. The state is either built fresh
 * from a game mode or restored from a Bundle, and is written back with saveState. Listeners are
 * kept in a Vector and are not part of the saved state.
 */
package com.soltevik.engine.game;

import android.os.Bundle;
import android.view.View;

import com.onegravity.sudoku.game.input.HandlerType;
import com.app.core.grid.Cell;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.step.BaseStep;

import java.util.BitSet;
import java.util.Vector;

public final class GameController {

    /*============================================================================================*/
	/* member fields */
	/*============================================================================================*/

    private GameState state;

    // listeners notified about changes of the game state
    private transient Vector<GameListener> listeners;

    /*============================================================================================*/
	/* initialization */
	/*============================================================================================*/

    // constructor for a new game state
    public GameController(final GameMode gameMode, boolean readOnly) {
        // Vector is synchronized per call, but the loops below iterate without holding its lock.
        listeners = new Vector<>();
        state = new GameState(gameMode, readOnly);
    }

    // constructor for an existing game state
    public GameController(final Bundle bundle, boolean readOnly) {
        listeners = new Vector<>();
        state = new GameState(bundle, readOnly);
    }

    /**
     * Only the state is written. After restoring through the Bundle constructor, listeners must be
     * registered again.
     */
    public final void saveState(final Bundle bundle) {
        state.saveState(bundle);
    }

    /**
     * Returns the live object, not a copy. Most of its setters are package-private, so code
     * outside this package changes state through this controller.
     */
    public final GameState getState() {
        return state;
    }

    /**
     * Vector accepts duplicates, so a listener added twice receives every callback twice.
     */
    public final void addListener(final GameListener listener) {
        listeners.add(listener);
    }


    /**
     * Vector.remove removes only the first occurrence of the listener.
     */
    public final void removeListener(final GameListener listener) {
        listeners.remove(listener);
    }

    /*============================================================================================*/
	/* game state methods */
	/*============================================================================================*/

    public final void notifyStopped() {
        // While the AI flag is set nothing happens. Otherwise each listener gets onGameStarted,
        // and the state itself is left unchanged.
        if (state.isAiPlaying()) {
            return;
        }

        for (final GameListener listener : listeners) {
            listener.onGameStarted();
        }
    }


    /**
     * The guard means repeated calls have an effect only once, until notifyResumed clears the
     * flag.
     */
    public final void notifyStarted() {
        if (state.isAiPlaying()) {
            return;
        }
        // The flag is set before the callbacks, so listeners reading the state already see
        // isAiPlaying() and isStopped() as true.
        state.setAiPlaying(true);

        for (final GameListener listener : listeners) {
            listener.onGamePaused();
        }
    }


    /**
     * Runs only when the AI flag is set; it clears the flag before calling onGameStopped on each
     * listener.
     */
    public final void notifyResumed() {
        if (!state.isAiPlaying()) {
            return;
        }
        state.setAiPlaying(false);

        for (final GameListener listener : listeners) {
            listener.onGameStopped();
        }
    }


    /**
     * The flag is set before notifying, so isStopped() is already true inside onPauseRequested. A
     * second call while paused is ignored.
     */
    public final void notifyPauseStarted() {
        if (state.isPaused()) {
            return;
        }
        state.setPaused(true);

        for (final GameListener listener : listeners) {
            listener.onPauseRequested();
        }
    }


    /**
     * Ignored when not paused. Otherwise it clears the flag first, so listeners see isPaused() as
     * false.
     */
    public final void notifyPauseEnded() {
        if (!state.isPaused()) {
            return;
        }
        state.setPaused(false);

        for (final GameListener listener : listeners) {
            listener.onPauseResumed();
        }
    }


    /**
     * Changes no state and always notifies, so listeners re-read highlight data from the state
     * themselves.
     */
    public final void notifyHighlightChanged() {
        for (final GameListener listener : listeners) {
            listener.onHighlightChanged();
        }
    }


    /*============================================================================================*/
	/* setter */
	/*============================================================================================*/


    public final void setGameMode(final GameMode newGameMode) {
        // Enum identity check; setting the current mode again fires no callback.
        if (newGameMode == state.getGameMode()) {
            return;
        }
        state.setGameMode(newGameMode);

        for (final GameListener listener : listeners) {
            listener.onGameModeChanged(newGameMode);
        }
    }


    public final void setHintMode(final boolean newHintMode) {
        if (newHintMode == state.isHintMode()) {
            return;
        }
        state.setHintMode(newHintMode);

        for (final GameListener listener : listeners) {
            listener.onHintModeChanged(newHintMode);
        }
    }


    /**
     * No equality check, so every call notifies, even when the value is unchanged.
     */
    public final void setShowPencilMarks(final boolean newShowPencilMarks) {
        state.setShowPencilMarks(newShowPencilMarks);

        for (final GameListener listener : listeners) {
            listener.onShowPencilMarksChanged();
        }
    }


    /**
     * Stores both values as given, nulls included, and notifies on every call.
     */
    public final void setHint(final BaseStep newHint, final ClueLevel newHintType) {
        state.setHint(newHint, newHintType);

        for (final GameListener listener : listeners) {
            listener.onHintChanged(newHint, newHintType);
        }
    }


    /**
     * Compares enum names, so newInputMethod must not be null. Equal names mean no callback.
     */
    public final void setInputMethod(final HandlerType newInputMethod) {
        if (newInputMethod.name().equals(state.getInputMethod().name())) {
            return;
        }
        state.setInputMethod(newInputMethod);

        for (final GameListener listener : listeners) {
            listener.onInputMethodChanged();
        }
    }


    /**
     * Only notifies. GameState keeps its checkMode from settings, and this method does not change
     * it.
     */
    public final void setCheckMode(final CheckMode newCheckMode) {
        for (final GameListener listener : listeners) {
            listener.onCheckModeChanged(newCheckMode);
        }
    }


    /**
     * Stores and notifies only when the mode differs, for example going from OFF to COLORS.
     */
    public final void setColoringMode(final ColoringMode newColoringMode) {
        if (newColoringMode == state.getColoringMode()) {
            return;
        }

        state.setColoringMode(newColoringMode);

        for (final GameListener listener : listeners) {
            listener.onColoringModeChanged();
        }
    }


    /**
     * No range check and no equality check: every call is stored and announced.
     */
    public final void setSelectedDigit(final int newSelectedDigit) {
        state.setSelectedDigit(newSelectedDigit);

        for (final GameListener listener : listeners) {
            listener.onSelectedDigitChanged();
        }
    }


    /**
     * GameState keeps this exact BitSet reference, so the caller and the state share it afterward.
     * getSelectedDigits hands out clones instead.
     */
    public final void setSelectedDigits(final BitSet newSelectedDigits) {
        state.setSelectedDigits(newSelectedDigits);

        for (final GameListener listener : listeners) {
            listener.onSelectedDigitsChanged();
        }
    }


    /**
     * Skips only when both pairs hold the same two colors but their selected colors differ.
     * Example: old (COLOR1, COLOR2) selecting COLOR1 and new (COLOR1, COLOR2) selecting COLOR2
     * returns here, while the same pair selecting COLOR1 is stored and announced.
     */
    public final void setSelectedColors(final ColorPair newSelectedColors) {
        final ColorPair oldSelectedColors = state.getSelectedColors();
        if (    oldSelectedColors.sameColorsAs(newSelectedColors) 
            && !oldSelectedColors.getSelectedColor().equals(newSelectedColors.getSelectedColor())) {
            return;
        }
        state.setSelectedColors(newSelectedColors);

        for (final GameListener listener : listeners) {
            listener.onSelectedColorsChanged(newSelectedColors);
        }
    }


    /**
     * Stores and notifies only on an actual change of the flag.
     */
    public final void setPencilChecked(final boolean newPencilChecked) {
        if (newPencilChecked == state.isPencilChecked()) {
            return;
        }

        state.setPencilChecked(newPencilChecked);

        for (final GameListener listener : listeners) {
            listener.onPencilCheckedChanged();
        }
    }


    /**
     * A null cell is ignored. Otherwise the state's selected position is updated, and listeners
     * get onHintCellChanged with no argument, so they read the position from
     * getState().getSelectedCells().
     */
    public final void setSelectedCell(final Cell newSelectedCell) {
        if (newSelectedCell == null) {
            return;
        }
        state.setSelectedCell(newSelectedCell);

        for (final GameListener listener : listeners) {
            listener.onHintCellChanged();
        }
    }


    /**
     * A null cell is ignored. The position passed to listeners is the state's own CellPosition
     * instance, which later taps overwrite in place through copyFrom.
     */
    public final void setTappedCell(final Cell newTappedCell) {
        if (newTappedCell == null) {
            return;
        }
        state.setTappedCell(newTappedCell);
        final CellPosition pos = state.getTappedCells();

        for (final GameListener listener : listeners) {
            listener.onCellSelectionChanged(pos);
        }
    }


    /*============================================================================================*/
	/* notify */
	/*============================================================================================*/


    public final void notifyDigitSelected(final int newSelectedDigit) {
        // Passes the digit through without storing it in the state.
        for (final GameListener listener : listeners) {
            listener.onDigitNotified(newSelectedDigit);
        }
    }

	/**
	 * Hands the View to each listener unchanged; the controller keeps no reference to it.
	 */
	public final void notifyViewAttached(final View view) {
		for (final GameListener listener : listeners) {
			listener.onViewAttached(view);
		}
	}
}
