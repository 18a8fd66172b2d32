/*
 * Sets up periodic loading and handles sign-in events. scheduleSync swaps the single registered
 * SyncThrottle for a new one with a 60 s minimum interval when Play Services are available (also
 * starting GCM registration), or 10 s otherwise. A new sign-in resets the user id and the four
 * load and save timestamps, then asks CloudSyncService for SYNC_USER_ID, which itself calls
 * scheduleSync afterwards; other sign-ins schedule directly.
 */
package com.onegravity.sudoku.cloudsync.sync;

import android.content.Context;
import android.content.Intent;

import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud2.SignInEvent;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.gcm.GCMRegistration;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class SyncScheduler {

    private static SyncThrottle throttle;

    /**
     * Synchronized on the class so two callers cannot both register a throttle; only the latest
     * one stays registered.
     */
    public static synchronized void scheduleSync() {
        // the previous throttle gives way to the new one
        if (throttle != null) {
            EventBus.getDefault().unregister(throttle);
        }
        // The interval is in ms: 60 * 1000 = 60 s with Play Services and 10 * 1000 = 10 s without.
        if (AppUtils.isPlayServicesAvailable()) {
            GCMRegistration.start();

            // activate the throttle when ResumeEvents occur
            EventBus.getDefault().register(throttle = new SyncThrottle(60 * 1000));

        } else {
            // activate the throttle when ResumeEvents occur
            EventBus.getDefault().register(throttle = new SyncThrottle(10 * 1000));
        }
    }

    @Subscribe
    public final void onEvent(SignInEvent event) {
        switch (event.getState()) {
            case NewlySignedIn:
                // reset the user id
                CloudCredentials.resetUserId();

                // reset the load and save timestamps
                SettingsStore.setLong(Setting.GAMES_LAST_LOADED, 0, false);
                SettingsStore.setLong(Setting.SETTINGS_LAST_LOADED, 0, false);
                SettingsStore.setLong(Setting.GAMES_LAST_SAVED, 0, false);
                SettingsStore.setLong(Setting.SETTINGS_LAST_SAVED, 0, false);
                // The four timestamps above are written with false, then committed together here.
                SettingsStore.commit(false);

                // Builds the same intent CloudSyncService.start would build, with SYNC_USER_ID as
                // the only operation.
                SyncOperation[] tmp = {SyncOperation.SYNC_USER_ID};
                Context ctx = SudokuApplication.getAppContext();
                Intent intent = new Intent(ctx, CloudSyncService.class).putExtra("OPERATIONS", tmp);
                ctx.startService(intent);
                break;

            // Any other sign-in state does nothing.
            case SignedIn:
            case SilentlySignedIn:
                scheduleSync();
                break;
        }

    }

}
