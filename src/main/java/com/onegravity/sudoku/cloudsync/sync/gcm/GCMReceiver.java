/*
 * Filters incoming GCM messages and starts a cloud sync load for those that matter. The sender is
 * parsed as a SyncTopic, and a message is dropped when the sender isn't a valid topic, belongs to
 * another user, or carries this device's own client id. Games topics trigger LOAD_GAMES and
 * settings topics trigger LOAD_SETTINGS. Other types do nothing.
 */
package com.onegravity.sudoku.cloudsync.sync.gcm;

import android.os.Bundle;

import com.app.core.cloud.CloudCredentials;
import com.onegravity.sudoku.cloudsync.sync.CloudSyncService;
import com.onegravity.sudoku.cloudsync.sync.SyncOperation;
import com.onegravity.sudoku.util.AppLog;
import com.google.android.gms.gcm.GcmListenerService;

public class GCMReceiver extends GcmListenerService {
	@Override
	public final void onMessageReceived(String from, Bundle bundle) {
		// Bundle.getString gives null when the key is absent. The equals check against our client
		// id then fails, so the message is not treated as our own echo.
		String clientId = bundle.getString("1gravity_client_id");
		AppLog.logInfo("SudokuApp");
		AppLog.logInfo("SudokuApp");

		SyncTopic topic;
		// Throws for a null sender or one not shaped like /topics/<type>_<id>, so such messages
		// are dropped here.
		try {
            topic = new SyncTopic(from);
        } catch (IllegalArgumentException e) {
            new StringBuilder("GCM ignore: ").append(from).append(" is an invalid topic");
            AppLog.logWarning("SudokuApp");
            return;
        }

        // Is the topic for a different user?
		if (! CloudCredentials.getUserId().equals(topic.getUserId())) {
			new StringBuilder("GCM ignore: ").append(topic.getUserId()).append(" doesn't match our user ").append(CloudCredentials.getUserId());
			AppLog.logInfo("SudokuApp");
			return;
		}

		// Is it coming from the same client (i.e. not from the cloud)?
		if (CloudCredentials.getClientId().equals(clientId)) {
			new StringBuilder("GCM ignore: ").append(clientId).append(" matches our client id ").append(CloudCredentials.getClientId());
			AppLog.logInfo("SudokuApp");
			return;
		}

		AppLog.logInfo("SudokuApp");
		String type = topic.getType();
		// The expected types come from freshly built topics. For example, the sender
		// /topics/sync_games_u42 yields the type sync_games and matches gamesTopic().
		if (SyncTopic.gamesTopic().getType().equals(type))
		{
			// games sync
			CloudSyncService.start(SyncOperation.LOAD_GAMES);
		}
		else if (SyncTopic.settingsTopic().getType().equals(type))
		{
			// settings sync
			CloudSyncService.start(SyncOperation.LOAD_SETTINGS);
		}
	}
}
