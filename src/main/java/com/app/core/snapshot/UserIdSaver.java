/*
 * Saves the user id: writeSnapshot writes the id from CloudCredentials as one value, and the
 * getters name the user-id timestamps that SnapshotSaver compares and updates.
 */
package com.app.core.snapshot;

import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud.FileKind;
import com.app.core.writer.ObjectDataWriter;
import com.onegravity.sudoku.setting.Setting;

import java.io.IOException;

/**
 * Saves User ID
 */
final class UserIdSaver extends SnapshotSaver {
    @Override
    protected final boolean writeSnapshot(ObjectDataWriter dos) throws IOException {
        // The id is the only value in the snapshot.
        dos.writeValue(CloudCredentials.getUserId());
        return true;
    }

    @Override
    protected final FileKind getSaveType() {
        return FileKind.UserId;
    }

    @Override
    protected final Setting getLastSavedSetting() {
        return Setting.USERID_LAST_SAVED;
    }

    @Override
    protected final Setting getLastLoadedSetting() {
        return Setting.USERID_LAST_LOADED;
    }

    @Override
    protected final Setting getLastModifiedSetting() {
        return Setting.USERID_LAST_MODIFIED;
    }
}
