/*
 * Immutable carrier of a folder rename, holding an instance id, the folder's id and its new name;
 * the constructor fixes all three and the getters return them unchanged.
 */
package com.soltevik.app.event;

/** Sent by RenameFolderDialog with the folder's new name. */
public final class RenameFolderEvent {

    private final long instanceId;
    private final long folderId;
    private final String folderName;

    public RenameFolderEvent(long instanceId, long folderId, String folderName) {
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
