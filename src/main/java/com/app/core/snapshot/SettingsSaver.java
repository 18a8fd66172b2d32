/*
 * Saves the app settings: writeSnapshot has SettingsStore write them to the stream, and the
 * getters name the settings timestamps that SnapshotSaver compares and updates.
 */
package com.app.core.snapshot;

import com.app.core.cloud.FileKind;
import com.app.core.writer.ObjectDataWriter;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;

/**
 * Saves settings
 */
final class SettingsSaver extends SnapshotSaver {
    @Override
    protected final boolean writeSnapshot(ObjectDataWriter dos) throws IOException {
        // Write errors reach saveSnapshot as IOException; the true result is not checked there.
        SettingsStore.writeSettings(dos);
        return true;
    }

    @Override
    protected final FileKind getSaveType() {
        return FileKind.Settings;
    }

    @Override
    protected final Setting getLastSavedSetting() {
        return Setting.SETTINGS_LAST_SAVED;
    }

    @Override
    protected final Setting getLastLoadedSetting() {
        return Setting.SETTINGS_LAST_LOADED;
    }

    @Override
    protected final Setting getLastModifiedSetting() {
        return Setting.SETTINGS_LAST_MODIFIED;
    }
}
