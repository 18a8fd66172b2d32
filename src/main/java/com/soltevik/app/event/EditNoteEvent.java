/*
 * Immutable carrier of a puzzle's new note, together with the instance id and puzzle id it belongs
 * to; the constructor stores all three and the getters return them as stored.
 */
package com.soltevik.app.event;

/** Sent by EditNoteDialog with the puzzle's new note. */
public final class EditNoteEvent {

    private final long instanceId;
    private final long sudokuId;
    private final String note;

    public EditNoteEvent(long instanceId, long sudokuId, String note) {
        this.instanceId = instanceId;
        this.sudokuId = sudokuId;
        this.note = note;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getSudokuId() {
        return sudokuId;
    }

    public String getNote() {
        return note;
    }
}
