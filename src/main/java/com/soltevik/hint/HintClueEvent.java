package com.soltevik.hint;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.step.BaseStep;

import org.greenrobot.eventbus.EventBus;

/**
 * New hint available
 */
final class HintClueEvent {

    /**
     * A new event per call; HintPanel shows the step at the given clue level when it receives it.
     */
    static void post(ClueLevel clue, BaseStep grid) {
        HintClueEvent event = new HintClueEvent(clue, grid);
        EventBus.getDefault().post(event);
    }

    private final ClueLevel clue;
    private final BaseStep grid;

    private HintClueEvent(ClueLevel clue, BaseStep grid) {
        super();
        this.clue = clue;
        this.grid = grid;
    }

    final ClueLevel getClue() {
        return clue;
    }

    final BaseStep getGrid() {
        return grid;
    }

}
