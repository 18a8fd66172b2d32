/*
 * Immutable record of a confirmed folder deletion, holding an instance id, the folder's id and its
 * name; all three are fixed by the constructor and read back through plain getters.
 */
package com.soltevik.app.event;

/** Sent by DeleteFolderDialog once the deletion is confirmed. */
public final class DeleteFolderEvent {

    private final long instanceId;
    private final long folderId;
    private final String folderName;

    public DeleteFolderEvent(long instanceId, long folderId, String folderName) {
        this.instanceId = instanceId;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }
}
