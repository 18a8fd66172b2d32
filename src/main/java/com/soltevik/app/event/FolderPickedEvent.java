package com.soltevik.app.event;

/**
 * Sent by FolderPickDialog with the picked folder. The action is the dialog's request code
 * (1 generate, 2 create empty, 3 move, 4 copy).
 */
public final class FolderPickedEvent {

    private final long instanceId;
    private final long folderId;
    private final long sudokuId;
    private final int action;

    public FolderPickedEvent(long instanceId, long folderId, long sudokuId, int action) {
        this.instanceId = instanceId;
        this.folderId = folderId;
        this.sudokuId = sudokuId;
        this.action = action;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getSudokuId() {
        return sudokuId;
    }

    public int getAction() {
        return action;
    }
}
