/*
 * Immutable carrier of a new folder's name together with an instance id; the constructor fixes
 * both values and the getters return them unchanged.
 */
package com.soltevik.app.event;

/** Sent by CreateFolderDialog with the typed folder name. */
public final class CreateFolderEvent {

    private final long instanceId;
    private final String folderName;

    public CreateFolderEvent(long instanceId, String folderName) {
        this.instanceId = instanceId;
        this.folderName = folderName;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getFolderName() {
        return folderName;
    }
}
