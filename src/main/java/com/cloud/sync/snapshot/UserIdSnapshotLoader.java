/*
 * Loads the user-id snapshot with its own loadSnapshot, without the base merge or last-loaded
 * check. It lists UserId snapshots, sorts them oldest first, and keeps the oldest. All others are
 * deleted. It reads one String object from the kept snapshot, stores it as the user id, and
 * records that snapshot's timestamp. The other overridden hooks just return null or false, since
 * this override never calls them.
 */
package com.cloud.sync.snapshot;

import com.app.core.files.CloudFileInput;
import com.app.core.files.DelegatingInputStream;
import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.CloudProvider;
import com.app.core.cloud2.CloudProviders;
import com.app.core.reader.ObjectDataReader;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class UserIdSnapshotLoader extends SnapshotLoader {

    // older snapshots are listed first
    private Comparator<CloudFileInput> comparator = new Comparator<CloudFileInput>() {
        // Orders by timestamp, then by file name. For example, 5 before 7; at equal timestamps,
        // "a" comes before "b". Any two distinct snapshots thus get a fixed order.
        public int compare(CloudFileInput o1, CloudFileInput o2) {
            if (o1.getTimestamp() < o2.getTimestamp()) {
                return -1;
            } else if (o1.getTimestamp() > o2.getTimestamp()) {
                return +1;
            } else {
                // equal timestamps: order by name
                int byName = o1.getFileName().compareTo(o2.getFileName());
                return byName;
            }
        }
    };

    @Override
    protected final FileKind getLocation() {
        return null;
    }

    @Override
    protected final Setting getLastLoadedKey() {
        return null;
    }

    @Override
    protected final boolean loadSnapshot() {
        FileKind loc = FileKind.UserId;
        AppLog.logInfo("CloudSync");
        new StringBuilder("***** Loading ").append(loc.name());
        AppLog.logInfo("CloudSync");

        CloudProvider cloudProvider = CloudProviders.getActive();
        if (cloudProvider == null) {
            AppLog.logWarning("CloudSync");
            return false;
        }

        List<CloudFileInput> snapshots = listSnapshots(loc, cloudProvider);
        if (snapshots.isEmpty()) {
            AppLog.logInfo("CloudSync");
            return false;
        }

        // sort snapshots by timestamp, then by name
        Collections.sort(snapshots, comparator);

        // The oldest snapshot wins, so clients reading the same listing settle on the same user
        // id.
        CloudFileInput hdl = snapshots.get(0);
        for (int i = 1; i < snapshots.size(); i++) {
            CloudFileInput hdl2 = snapshots.get(i);
            // Newer snapshots are deleted before the kept one is read, even if that read later
            // fails.
            deleteSnapshot(hdl2);
        }

        boolean result = false;
        long timestamp = hdl.getTimestamp();
        ObjectDataReader reader = null;
        try {
            DelegatingInputStream inputStream = new DelegatingInputStream(hdl);
            reader = new ObjectDataReader(inputStream);
            // The first object must be a String; any other type throws ClassCastException, which
            // is logged below.
            String userId = (String) reader.readObject();
            CloudCredentials.setUserId(userId);
            result = true;
        } catch (Exception e) {
            AppLog.logException("CloudSync", "Snapshot could not be loaded", e);
        } finally {
            AppUtils.closeQuietly(reader);
            // Runs in finally, so the timestamp is recorded even when reading the user id failed.
            SettingsStore.setLong(Setting.USERID_LAST_LOADED, timestamp, true);
        }

        return result;
    }

    @Override
    final boolean createSnapshot(CloudProvider type, List<CloudFileInput> snapshots) {
        return false;
    }

    @Override
    final boolean deleteSnapshot(ObjectDataReader reader) {
        return false;
    }

}
