/*
 * Handles settings snapshots through the SnapshotLoader hooks. Applying a snapshot passes the
 * reader to SettingsStore.readSettings. Merging does not combine contents: it picks the newest
 * snapshot and copies it through the provider's transfer into a new Settings file.
 */
package com.cloud.sync.snapshot;

import com.app.core.files.CloudFileInput;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud.FileKind;
import com.app.core.cloud2.CloudProvider;
import com.app.core.reader.ObjectDataReader;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

final class SettingsSnapshotLoader extends SnapshotLoader {

    @Override
    protected final FileKind getLocation() {
        return FileKind.Settings;
    }

    @Override
    protected final Setting getLastLoadedKey() {
        return Setting.SETTINGS_LAST_LOADED;
    }

    @Override
    protected final boolean deleteSnapshot(ObjectDataReader reader) throws IOException, ClassNotFoundException {
        // The flag from readSettings becomes the applied result; IOException and
        // ClassNotFoundException go to the caller.
        return SettingsStore.readSettings(reader);
    }

    @Override
    protected final boolean createSnapshot(CloudProvider type, List<CloudFileInput> snapshots) {
        boolean result = false;

        // The last list element ends up on top and is popped first.
        Stack<CloudFileInput> stack = new Stack<>();
        stack.addAll(snapshots);

        while (stack.size() > 1) {
            CloudFileInput hdl1 = stack.pop();
            CloudFileInput hdl2 = stack.pop();

            // keep the newer snapshot; on equal timestamps keep hdl1 only if it comes from this client
            if (hdl1.getTimestamp() <= hdl2.getTimestamp()
                    && (hdl2.getTimestamp() > hdl1.getTimestamp()
                    || !CloudCredentials.getClientId().equals(hdl1.getClientId()))) {
                // For example, hdl1 at 90 and hdl2 at 100 keeps hdl2. hdl1 at 120 is kept whatever
                // its client. With both at 100, hdl1 is kept only when its client id matches this
                // client.
                hdl1 = hdl2;
            }

            stack.push(hdl1);
        }


        // An empty list leaves the stack empty, so no file is created and false is returned.
        if (stack.size() == 1) {
            CloudFileInput latestSnapshot = stack.pop();
            CloudFileWriter newSnapshot = type.createFile(FileKind.Settings);
            type.transfer(latestSnapshot, newSnapshot);
            // Errors on close are ignored, and the result is true once transfer returns.
            AppUtils.closeQuietly(newSnapshot);
            new StringBuilder("Created snapshot: ").append(newSnapshot.getFileName());
            AppLog.logInfo("CloudSync");
            result = true;
        }

        return result;
    }

}
