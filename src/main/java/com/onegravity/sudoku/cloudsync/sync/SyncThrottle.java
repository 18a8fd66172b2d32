/*
 * On each activity resume, starts CloudSyncService to load games, settings or both when their last
 * load is at least minInterval ms ago, measured with NtpClock.currentTime(). The timestamps are
 * static, so a replacement throttle keeps the earlier history.
 */
package com.onegravity.sudoku.cloudsync.sync;

import com.onegravity.sudoku.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class SyncThrottle {

    /**
     * Starting at 0 makes both loads due on the first resume.
     */
    private static long lastGamesLoad;
    private static long lastSettingsLoad;

    private final long minInterval;

    SyncThrottle(long minInterval) {
        this.minInterval = minInterval;
    }

    @Subscribe
    public final void onEvent(BaseActivity.ResumeEvent event) {
        List<SyncOperation> due = new ArrayList<>();
        if (isDue(SyncOperation.LOAD_GAMES)) {
            // Stamped when the load is requested, not when it succeeds, so a failed load waits a
            // full interval. Example: minInterval 60000, stamped at 100000, resume at 150000 is
            // not due, resume at 160000 is.
            lastGamesLoad = NtpClock.currentTime();
            due.add(SyncOperation.LOAD_GAMES);
        }

        if (isDue(SyncOperation.LOAD_SETTINGS)) {
            lastSettingsLoad = NtpClock.currentTime();
            due.add(SyncOperation.LOAD_SETTINGS);
        }

        if (!due.isEmpty()) {
            CloudSyncService.start(due.toArray(new SyncOperation[due.size()]));
        }
    }

    private boolean isDue(SyncOperation operation) {
        boolean isDue = false;
        if (operation == SyncOperation.LOAD_GAMES) {
            isDue = NtpClock.currentTime() - lastGamesLoad >= minInterval;
        } else if (operation == SyncOperation.LOAD_SETTINGS) {
            isDue = NtpClock.currentTime() - lastSettingsLoad >= minInterval;
        }
        // Any other operation is never due.
        return isDue;
    }

}
