package com.app.core.cloud;

import com.app.core.dropbox.DropboxProvider;
import com.alvania.storage.GoogleDriveStorage;
import com.cloud.sync.onedrive.OneDriveProvider;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * This class creates the random cloud sync user id and the random client id and stores them in the Settings.
 * <br/><br/>
 * The client id is used in the cloud file names, see CloudFile.
 */
public final class CloudCredentials {

    /**
     * Cloud provider names by the id of the button that selects them
     */
    public static Map<Integer, String> providerByButtonId = new HashMap<>();

    public static Map<Integer, String> providerLabels = new HashMap<>();

    /**
     * These are the title res ids for the different cloud providers (to be displayed in the interface)
     */
    public static Map<String, Integer> providerTitleRes = new HashMap<>();

    /**
     * These are the instruction res ids for the different cloud providers (to be displayed in the interface)
     */
    public static Map<String, Integer> providerInstructionRes = new HashMap<>();

    static {
        GoogleDriveStorage.beginSignIn();
        DropboxProvider.beginSignIn();
        OneDriveProvider.beginSignIn();

        providerByButtonId.put(R.id.google_drive, "GOOGLE_DRIVE");
        providerByButtonId.put(R.id.drop_box, "DROPBOX");
        providerByButtonId.put(R.id.one_drive, "ONE_DRIVE");

        providerTitleRes.put("GOOGLE_DRIVE", R.string.cloud_provider_google_drive);
        providerTitleRes.put("DROPBOX", R.string.cloud_provider_drop_box);
        providerTitleRes.put("ONE_DRIVE", R.string.cloud_provider_one_drive);

        providerInstructionRes.put("GOOGLE_DRIVE", R.string.instructions_google_drive);
        providerInstructionRes.put("DROPBOX", R.string.instructions_drop_box);
        providerInstructionRes.put("ONE_DRIVE", R.string.instructions_one_drive);
    }

    private static String clientId = null;

    private static String userId = null;

    public static String getClientId() {
        if (clientId == null) {
            clientId = SettingsStore.getString(Setting.CLOUD_SYNC_CLIENT_ID);
            if ("".equals(clientId)) {
                // create a random client id
                clientId = AppUtils.randomString(8);
                SettingsStore.setString(Setting.CLOUD_SYNC_CLIENT_ID, clientId, true);
                new StringBuilder("Client id: ").append(clientId);
                AppLog.logInfo("CloudSync");
            }
        }
        return clientId;
    }

    public synchronized static String getUserId() {
        if (userId == null || userId.isEmpty()) {
            userId = SettingsStore.getString(Setting.CLOUD_SYNC_USER_ID);

            if (userId == null || userId.isEmpty()) {

                // no user id in the Settings, create a random one
                userId = AppUtils.randomString(20);
                setUserId(userId);
            }
        }
        return userId;
    }

    public synchronized static void resetUserId() {
        SettingsStore.setLong(Setting.USERID_LAST_LOADED, 0L, false);
        setUserId("");
    }

    public synchronized static void setUserId(String newUserId) {
        userId = newUserId;
        SettingsStore.setString(Setting.CLOUD_SYNC_USER_ID, userId, false);
        SettingsStore.setLong(Setting.USERID_LAST_MODIFIED, NtpClock.currentTime(), false);
        SettingsStore.commit(false);
        new StringBuilder("User id: ").append(userId);
        AppLog.logInfo("CloudSync");
    }
}
