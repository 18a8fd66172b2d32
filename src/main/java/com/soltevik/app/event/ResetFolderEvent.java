/*
 * Immutable pair of an instance id and the id of the folder to reset, set once in the constructor
 * and read through getters.
 */
package com.soltevik.app.event;

/** Sent by ResetFolderDialog once the reset is confirmed. */
public final class ResetFolderEvent {

    private final long instanceId;
    private final long folderId;

    public ResetFolderEvent(long instanceId, long folderId) {
        this.instanceId = instanceId;
        this.folderId = folderId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getFolderId() {
        return folderId;
    }
}
