/*
 * Carries one solving step and the clue level it should be shown at to the panel's main-thread
 * subscriber; post() builds the immutable event and sends it on the default EventBus.
 */
package com.soltevik.hint;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.step.BaseStep;

import org.greenrobot.eventbus.EventBus;

/**
 * New hint available
 */
final class HintClueEvent {

    static void post(ClueLevel clue, BaseStep hint) {
        HintClueEvent event = new HintClueEvent(clue, hint);
        EventBus.getDefault().post(event);
    }

    private final ClueLevel clue;
    private final BaseStep hint;

    private HintClueEvent(ClueLevel clue, BaseStep hint) {
        super();
        this.clue = clue;
        this.hint = hint;
    }

    final ClueLevel getClue() {
        return clue;
    }

    final BaseStep getHint() {
        return hint;
    }

}
