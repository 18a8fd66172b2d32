/*
 * Gives empty bodies to the GameListener callbacks implemented here, so a subclass overrides only
 * the events it reacts to, such as those fired by GameController. Each method ignores its
 * arguments and returns without side effects.
 */
package com.soltevik.engine.game;

import android.view.View;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.step.BaseStep;

/**
 * Declared abstract even though it has no abstract methods, so it cannot be created directly. A
 * subclass is required, even an anonymous one that overrides nothing.
 */
public abstract class AbstractGameListener implements GameListener {

    @Override
    public void onGameStarted() {}

    @Override
    public void onGamePaused() {}

    @Override
    public void onGameStopped() {}

    @Override
    public void onPauseRequested() {}

    @Override
    public void onPauseResumed() {}

    @Override
    public void onHintModeChanged(final boolean hintMode) {}

    @Override
    public void onHintChanged(
        final BaseStep newHint, 
        final ClueLevel newHintType) {}

    @Override
    public void onGameModeChanged(final GameMode newGameMode) {}

    @Override
    public void onInputMethodChanged() {}

    @Override
    public void onCheckModeChanged(final CheckMode newCheckMode) {}

    @Override
    public void onHighlightChanged() {}

    @Override
    public void onColoringModeChanged() {}

    @Override
    public void onShowPencilMarksChanged() {}

    @Override
    public void onSelectedDigitChanged() {}

    @Override
    public void onSelectedDigitsChanged() {}

    @Override
    public void onSelectedColorsChanged(final ColorPair newSelectedColors) {}

    @Override
    public void onPencilCheckedChanged() {}

    @Override
    public void onHintCellChanged() {}

    @Override
    public void onCellSelectionChanged(final CellPosition selectedCell) {}

    @Override
    public void onDigitNotified(final int digit) {}

	@Override
	public void onViewAttached(final View view) {}
}
