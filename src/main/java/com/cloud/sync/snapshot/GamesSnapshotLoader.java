/*
 * Handles game-data snapshots through the hooks SnapshotLoader calls. Applying a snapshot reads it
 * into a SyncManager and syncs it with the local FolderStore. Merging reads each listed snapshot
 * into its own SyncManager, folds them pairwise into one, and writes the result through the
 * provider as a new Games file.
 */
package com.cloud.sync.snapshot;

import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileOutputStream;
import com.app.core.files.CloudFileWriter;
import com.app.core.files.DelegatingInputStream;
import com.database.folders.FolderStore;
import com.app.core.sync.SyncManager;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.CloudProvider;
import com.app.core.reader.ObjectDataReader;
import com.onegravity.sudoku.util.AppLog;
import com.app.core.writer.ObjectDataWriter;
import com.onegravity.sudoku.setting.Setting;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

final class GamesSnapshotLoader extends SnapshotLoader {

    @Override
    protected final FileKind getLocation() {
        return FileKind.Games;
    }

    @Override
    protected final Setting getLastLoadedKey() {
        return Setting.GAMES_LAST_LOADED;
    }

    @Override
    protected final boolean deleteSnapshot(ObjectDataReader reader) {
        // Reads the snapshot into a SyncManager and syncs it into the local folder store. It
        // always returns true; read errors propagate to the caller.
        new SyncManager().readFrom(reader).syncWith(new FolderStore());
        return true;
    }

    @Override
    protected final boolean createSnapshot(CloudProvider type, List<CloudFileInput> snapshots) {
        return mergeIntoSnapshot(type, snapshots);
    }

    private static boolean mergeIntoSnapshot(CloudProvider type, List<CloudFileInput> snapshots) {
        // Holds one SyncManager for each snapshot that could be read.
        Stack<SyncManager> syncManagers = new Stack<>();

        // read all snapshots
        for (CloudFileInput hdl : snapshots) {
            try {
                DelegatingInputStream inputStream = new DelegatingInputStream(hdl);
                ObjectDataReader reader = new ObjectDataReader(inputStream);
                SyncManager syncManager = new SyncManager().readFrom(reader);
                syncManagers.push(syncManager);
            } catch (IOException | IllegalStateException e) {
                AppLog.logException("CloudSync", "Could not read snapshot", e);
            }
        }

        // merge the snapshots
        while (syncManagers.size() > 1) {
            SyncManager syncManager1 = syncManagers.pop();
            SyncManager syncManager2 = syncManagers.pop();
            SyncManager mergedManager = syncManager1.merge(syncManager2);
            syncManagers.push(mergedManager);
        }

        boolean result = false;
        // When no snapshot could be read the stack is empty, nothing is written, and false is
        // returned.
        if (syncManagers.size() == 1) {
            try {
                CloudFileWriter newSnapshot = type.createFile(FileKind.Games);
                CloudFileOutputStream outputStream = new CloudFileOutputStream(newSnapshot);
                ObjectDataWriter writer = new ObjectDataWriter(outputStream);
                SyncManager syncManager = syncManagers.pop();
                syncManager.writeTo(writer);
                // The snapshot counts as created only after the writer closes without an
                // IOException.
                writer.close();
                new StringBuilder("Created snapshot: ").append(newSnapshot.getFileName());
                AppLog.logInfo("CloudSync");
                result = true;
            } catch (IOException e) {
                String msg = "Could not write snapshot: " + e.getMessage();
                AppLog.logMessage("CloudSync", msg);
            }
        }

        return result;
    }

}
