/*
 * Uploads one kind of data as a snapshot file to the active cloud provider. saveSnapshot runs the
 * shared steps and asks the subclass for the file kind, the content and the three settings that
 * hold its timestamps; each static method builds one subclass and runs it. A save happens only
 * when a provider is signed in and the last-modified time is newer than the last-saved time. After
 * writing, the saved and loaded times are both set to the current clock time, and this client's
 * earlier snapshots are deleted.
 */
package com.app.core.snapshot;

import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileOutputStream;
import com.app.core.files.CloudFileWriter;
import com.app.core.writer.ObjectDataWriter;
import com.app.core.cloud2.CloudProvider;
import com.app.core.cloud2.CloudProviders;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.cloudsync.sync.SnapshotHelper;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles saving of games, settings and the user id
 */
public abstract class SnapshotSaver extends SnapshotHelper {
    /**
     * Each returns true only when a new snapshot was written.
     */
    public static boolean saveGames() {
        GamesSaver saver = new GamesSaver();
        return saver.saveSnapshot();
    }

    public static boolean saveSettings() {
        SettingsSaver saver = new SettingsSaver();
        return saver.saveSnapshot();
    }

    public static boolean saveUserId() {
        UserIdSaver saver = new UserIdSaver();
        return saver.saveSnapshot();
    }

    protected final boolean saveSnapshot() {
        final FileKind saveType = getSaveType();
        final Setting lastSavedSetting = getLastSavedSetting();
        final Setting lastLoadedSetting = getLastLoadedSetting();
        final Setting lastModifiedSetting = getLastModifiedSetting();

        new StringBuilder("***** Saving ").append(saveType.name());
        AppLog.logInfo("SudokuApp");

        final CloudProvider active = CloudProviders.getActive();
        // a provider not signed in (yet) has nowhere to write to
        if (active == null || !active.isSignedIn()) {
            AppLog.logWarning("SudokuApp");
            return false;
        }

        final long lastSaved = SettingsStore.getLong(lastSavedSetting);
        final long lastModified = SettingsStore.getLong(lastModifiedSetting);
        // Equal times also skip: with lastSaved 500 and lastModified 500, nothing has changed
        // since the last upload.
        if (lastSaved >= lastModified) {
            AppLog.logInfo("SudokuApp");
            return false;
        }

        try {
            // remember snapshots from this device (to be deleted later)
            List<CloudFileInput> oldSnapshots = new ArrayList<CloudFileInput>();
            String thisClientId = CloudCredentials.getClientId();
            // The list is taken before the new file exists, so the snapshot written below is never
            // among those deleted.
            for (CloudFileInput existing : listSnapshots(saveType, active)) {
                if (thisClientId.equals(existing.getClientId())) {
                    oldSnapshots.add(existing);
                }
            }

            // create new snapshot
            CloudFileWriter newSnapshot = active.createFile(saveType);
            CloudFileOutputStream os = new CloudFileOutputStream(newSnapshot);
            ObjectDataWriter dos = new ObjectDataWriter(os);
            // The boolean result is not checked; only an IOException stops the save.
            writeSnapshot(dos);
            dos.close();
            new StringBuilder("Created snapshot: ").append(newSnapshot.getFileName());
            AppLog.logInfo("SudokuApp");

            // Times are stamped only after the stream is closed, so a failed write leaves them
            // unchanged and the next call tries again.
            long newModifiedTime = NtpClock.currentTime();
            SettingsStore.setLong(lastSavedSetting, newModifiedTime, false);
            SettingsStore.setLong(lastLoadedSetting, newModifiedTime, true);

            // delete snapshots from this device (they were replaced by the newly saved one)
            for (CloudFileInput old : oldSnapshots) {
                // Deletion comes last, so if writing fails the earlier snapshots remain.
                deleteSnapshot(old);
            }

            return true;
        } catch (IOException e) {
            new StringBuilder("Could not write snapshot: ").append(e.getMessage());
            AppLog.logWarning("SudokuApp");
            return false;
        }
    }

    protected abstract FileKind getSaveType();

    abstract boolean writeSnapshot(ObjectDataWriter dos) throws IOException;

    protected abstract Setting getLastSavedSetting();

    protected abstract Setting getLastLoadedSetting();

    protected abstract Setting getLastModifiedSetting();
}
