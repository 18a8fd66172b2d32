package com.cloud.sync.snapshot;

import com.app.core.files.CloudFileInput;
import com.app.core.files.DelegatingInputStream;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.CloudProvider;
import com.app.core.cloud2.CloudProviders;
import com.app.core.reader.ObjectDataReader;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.cloudsync.sync.SnapshotHelper;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;
import java.util.List;

/**
 * A class to merge, delete and load cloud file snapshots
 */
public abstract class SnapshotLoader extends SnapshotHelper {

    protected abstract FileKind getLocation();

    protected abstract Setting getLastLoadedKey();

    public static boolean loadGames() {
        return new GamesSnapshotLoader().loadSnapshot();
    }

    public static boolean loadSettings() {
        return new SettingsSnapshotLoader().loadSnapshot();
    }

    public static boolean loadUserId() {
        return new UserIdSnapshotLoader().loadSnapshot();
    }

    abstract boolean deleteSnapshot(ObjectDataReader reader) throws IOException, ClassNotFoundException;

    abstract boolean createSnapshot(CloudProvider provider, List<CloudFileInput> snapshots);

    protected boolean loadSnapshot() {
        boolean result = false;
        FileKind location = getLocation();
        Setting settingKey = getLastLoadedKey();

        new StringBuilder("***** Loading ").append(location.name());
        AppLog.logInfo("CloudSync");

        CloudProvider cloudProvider = CloudProviders.getActive();
        if (cloudProvider == null) {
            AppLog.logWarning("CloudSync");
            return result;
        }

        CloudFileInput hdl = selectSnapshot(cloudProvider, location);
        if (hdl == null) {
            AppLog.logInfo("CloudSync");
            return result;
        }

        long lastLoaded = SettingsStore.getLong(settingKey);
        if (lastLoaded < hdl.getTimestamp()) {
            ObjectDataReader reader = null;
            try {
                DelegatingInputStream inputStream = new DelegatingInputStream(hdl);
                reader = new ObjectDataReader(inputStream);

                // apply the snapshot's content
                boolean applied = deleteSnapshot(reader);
                new StringBuilder("Loaded snapshot:   ").append(hdl.getFileName());
                AppLog.logInfo("CloudSync");

                SettingsStore.setLong(settingKey, NtpClock.currentTime(), true);
                result = applied;
            } catch (Exception e) {
                AppLog.logException("CloudSync", "Snapshot could not be loaded", e);
            } finally {
                AppUtils.closeQuietly(reader);
            }
        } else {
            AppLog.logInfo("CloudSync");
        }
        return result;
    }

    /**
     * Selects one snapshot: while more than one is available they are merged
     * (at most five attempts), then the first remaining one is returned.
     * @param cloudProvider cloud provider the snapshot is in
     * @param location selecting the snapshot from
     * @return the selected snapshot or null if there is none
     */
    private CloudFileInput selectSnapshot(CloudProvider cloudProvider, FileKind location) {
        List<CloudFileInput> snapshots = listSnapshots(location, cloudProvider);
        for (int i = 0; snapshots.size() > 1 && i < 5; i++) { // limit the number of merge attempts
            try {
                new StringBuilder("Merging ").append(location.name());
                AppLog.logInfo("CloudSync");
                createSnapshot(cloudProvider, snapshots);
            } catch (Exception e) {
                // only IOException and ClassNotFoundException count as a failed merge
                if (!(e instanceof IOException) && !(e instanceof ClassNotFoundException)) {
                    throw e;
                }
                AppLog.logError("CloudSync");
            }

            // delete all snapshots no matter if the merge was successful or not
            for (CloudFileInput hdl : snapshots) {
                deleteSnapshot(hdl);
            }

            // re-read the snapshots from the cloud
            snapshots = listSnapshots(location, cloudProvider);
        }

        if (snapshots.isEmpty()) {
            AppLog.logInfo("CloudSync");
            return null;
        }
        return snapshots.get(0);
    }

}
