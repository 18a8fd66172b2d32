/*
 * Fetches a GCM token on the IntentService worker thread and subscribes this device to the current
 * user's games and settings topics. start() can be called from anywhere, for example on a token
 * refresh, and queues one run. Each run first unsubscribes every topic in the shared static set,
 * clears it, then subscribes the fresh pair and records each one. Because of this order, switching
 * users within one process drops the previous user's topics. The whole attempt is handed to
 * RetryTask with a count of 8.
 */
package com.onegravity.sudoku.cloudsync.sync.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.onegravity.sudoku.util.AppLog;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.RetryTask;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GCMRegistration extends IntentService {
	/**
	 * Static, so it holds per process only. After a process restart it starts empty, and earlier
	 * topics are not unsubscribed.
	 */
	private static Set<SyncTopic> subscribedTopics = new HashSet<>();

	public GCMRegistration() {
		super(GCMRegistration.class.getSimpleName());
	}

	public static void start()
	{
		Context context = SudokuApplication.getAppContext();
		Intent intent = new Intent(context, GCMRegistration.class);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppLog.logInfo("SudokuApp");

		new RetryTask(8) {
			@Override
			protected final Object doAttempt() throws IOException {
				InstanceID instanceID = InstanceID.getInstance(GCMRegistration.this);
				// The token is requested for the sender id from resources with scope "GCM". This
				// is a blocking call, which is why it runs in onHandleIntent rather than on the
				// main thread.
				String token = instanceID.getToken(GCMRegistration.this.getString(R.string.gcm_defaultSenderId), "GCM", null);
				AppLog.logInfo("SudokuApp");

				// Both topics embed the user id read at this moment, so a run after a user change
				// targets the new user.
				SyncTopic[] topicsToSubscribeTo = new SyncTopic[] { SyncTopic.gamesTopic(), SyncTopic.settingsTopic() };
				GcmPubSub pubSub = GcmPubSub.getInstance(GCMRegistration.this);

				// un-subscribe from current topics (if any)
                for (SyncTopic topic : subscribedTopics) {
                    pubSub.unsubscribe(token, topic.getName());
                    new StringBuilder("Unsubscribe from topic: ").append(topic.getName());
                    AppLog.logInfo("SudokuApp");
                }
				// The set is cleared only after every unsubscribe has returned. If one throws, the
				// set stays intact and a retried attempt unsubscribes those topics again.
				subscribedTopics.clear();

                // subscribe to given list of topics
                for (SyncTopic topic : topicsToSubscribeTo) {
                    pubSub.subscribe(token, topic.getName(), null);
                    // Added one at a time, so a failure partway leaves only the topics already
                    // passed to subscribe recorded.
                    subscribedTopics.add(topic);
                    new StringBuilder("Subscribe to topic: ").append(topic.getName());
                    AppLog.logInfo("SudokuApp");
                }

				return null;
			}

			@Override
			protected final void onAttemptFinished(boolean lastAttempt) {
				new StringBuilder("GCM: failed to complete token refresh. ").append(lastAttempt ? "Last attempt." : "Retrying...");
				AppLog.logError("SudokuApp");
			}
		}.retry();
	}
}
