/*
 * Saves the games store: writeSnapshot loads a SyncManager from a new FolderStore and writes it to
 * the stream. The getters name the games timestamps that SnapshotSaver compares and updates.
 */
package com.app.core.snapshot;

import com.app.core.cloud.FileKind;
import com.app.core.writer.ObjectDataWriter;
import com.database.folders.FolderStore;
import com.app.core.sync.SyncManager;
import com.onegravity.sudoku.setting.Setting;

import java.io.IOException;

/**
 * Saves games
 */
final class GamesSaver extends SnapshotSaver {
    @Override
    protected final boolean writeSnapshot(ObjectDataWriter dos) throws IOException {
        new SyncManager().loadFrom(
                new FolderStore()
        ).writeTo(dos);
        return true;
    }

    @Override
    protected final FileKind getSaveType() {
        return FileKind.Games;
    }

    @Override
    protected final Setting getLastSavedSetting() {
        return Setting.GAMES_LAST_SAVED;
    }

    @Override
    protected final Setting getLastLoadedSetting() {
        return Setting.GAMES_LAST_LOADED;
    }

    @Override
    protected final Setting getLastModifiedSetting() {
        // A games upload is due once the database was modified after GAMES_LAST_SAVED.
        return Setting.DATABASE_LAST_MODIFIED;
    }
}
