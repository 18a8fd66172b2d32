/*
 * Static helpers for subclasses: one lists a provider's files of a given FileKind, the other
 * releases a snapshot. Both catch IOException and log under "SyncLog" instead of throwing.
 */
package com.onegravity.sudoku.cloudsync.sync;

import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileInput;
import com.app.core.cloud2.CloudProvider;
import com.onegravity.sudoku.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotHelper {

    /**
     * List the snapshots of the given kind
     */
    protected static List<CloudFileInput> listSnapshots(FileKind kind, CloudProvider cloudProvider) {
        // Returns an empty list when the provider is null or listing fails, which callers cannot
        // tell apart from there being no snapshots.
        List<CloudFileInput> snapshots = new ArrayList<>();
        try {
            if (cloudProvider != null) {
                for (CloudFileInput file : cloudProvider.listFiles()) {
                    if (file.getKind() == kind) {
                        new StringBuilder("Found snapshot:   ").append(file.getFileName());
                        AppLog.logDebug("SyncLog");
                        snapshots.add(file);
                    }
                }
            }
        }
        catch (IOException e) {
            AppLog.logException("SyncLog", "Can't list files", e);
        }
        return snapshots;
    }

    /**
     * Delete the given snapshot
     */
    protected static void deleteSnapshot(CloudFileInput snapshot) {
        // A failure is only logged as a warning, so the caller goes on as if the call had returned
        // normally.
        try {
            new StringBuilder("Deleting snapshot: ").append(snapshot.getFileName());
            AppLog.logDebug("SyncLog");
            snapshot.release();
        } catch (IOException e) {
            new StringBuilder("Could not delete snapshot ").append(snapshot.getFileName()).append(": ").append(e.getMessage());
            AppLog.logWarning("SyncLog");
        }
    }

}
