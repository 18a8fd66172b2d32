/*
 * Callback contract with one method per game change. Most methods take no argument, so an
 * implementer reads the state it needs from the game. The methods for hint, game mode, check mode,
 * colours, cell selection and notified digit pass the new value. onViewAttached passes the Android
 * view that was attached.
 */
package com.soltevik.engine.game;

import android.view.View;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.step.BaseStep;

/**
 * Receives the change events of a GameController. AbstractGameListener gives every method an
 * empty body.
 */
public interface GameListener {

    void onGameStarted();

    void onGamePaused();

    void onGameStopped();

    void onPauseRequested();

    void onPauseResumed();

    void onHintModeChanged(boolean hintMode);

    void onHintChanged(BaseStep newHint, ClueLevel newHintType);

    void onGameModeChanged(GameMode newGameMode);

    void onInputMethodChanged();

    void onCheckModeChanged(CheckMode newCheckMode);

    void onHighlightChanged();

    void onColoringModeChanged();

    void onShowPencilMarksChanged();

    void onSelectedDigitChanged();

    void onSelectedDigitsChanged();

    void onSelectedColorsChanged(ColorPair newSelectedColors);

    void onPencilCheckedChanged();

    void onHintCellChanged();

    void onCellSelectionChanged(CellPosition selectedCell);

    void onDigitNotified(int digit);

    void onViewAttached(View view);
}
