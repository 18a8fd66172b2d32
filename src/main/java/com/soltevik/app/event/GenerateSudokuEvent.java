/*
 * Immutable request holding an instance id, a target folder id and a SudokuGame difficulty; the
 * constructor fixes the three values and the getters hand them back.
 */
package com.soltevik.app.event;

import com.app.core.grid.SudokuGame;

/** Sent by PickDifficultyDialog: generate a puzzle of the picked difficulty into the folder. */
public final class GenerateSudokuEvent {

    private final long instanceId;
    private final long folderId;
    /**
     * Stored as passed, with no null check, so a receiver sees exactly what the sender supplied.
     */
    private final SudokuGame.Difficulty difficulty;

    public GenerateSudokuEvent(long instanceId, long folderId, SudokuGame.Difficulty difficulty) {
        this.instanceId = instanceId;
        this.folderId = folderId;
        this.difficulty = difficulty;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getFolderId() {
        return folderId;
    }

    public SudokuGame.Difficulty getDifficulty() {
        return difficulty;
    }
}
