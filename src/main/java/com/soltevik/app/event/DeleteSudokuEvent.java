/*
 * Immutable pair of an instance id and the id of the puzzle to delete; it is set once in the
 * constructor and read through getters.
 */
package com.soltevik.app.event;

/** Sent by DeleteSudokuDialog once the deletion is confirmed. */
public final class DeleteSudokuEvent {

    private final long instanceId;
    private final long sudokuId;

    public DeleteSudokuEvent(long instanceId, long sudokuId) {
        this.instanceId = instanceId;
        this.sudokuId = sudokuId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getSudokuId() {
        return sudokuId;
    }
}
