/*
 * Runs the requested SyncOperations one after another on the IntentService worker thread, each
 * calling the matching snapshot save or load, then posts a SyncRequest naming only those that
 * succeeded. For SYNC_USER_ID, a failed load leads to a save of up to 4 attempts and then a reload
 * of up to 10, and a sync is scheduled afterwards whether or not the load worked. Callers use
 * start, or send an intent with the same "OPERATIONS" extra, as SyncScheduler does.
 */
package com.onegravity.sudoku.cloudsync.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cloud.sync.snapshot.SnapshotLoader;
import com.app.core.snapshot.SnapshotSaver;
import com.onegravity.sudoku.SudokuApplication;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncService extends IntentService {

    public CloudSyncService() {
        super("CloudSyncManager");
    }

    /**
     * Runs the operations in this order on the service's worker thread.
     */
    public static void start(SyncOperation... operations) {
        Context ctx = SudokuApplication.getAppContext();
        // Does nothing when the application context is null; the array is stored under
        // "OPERATIONS", the key onHandleIntent reads.
        if (ctx != null) ctx.startService(new Intent(ctx, CloudSyncService.class).putExtra("OPERATIONS", operations));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every intent sent here must carry this extra; elements that are not SyncOperations are
        // skipped below.
        Object[] tmp = (Object[]) intent.getSerializableExtra("OPERATIONS");
        List<SyncOperation> operations = new ArrayList<>();

        for (Object obj : tmp) {
            if (obj instanceof SyncOperation) {

                SyncOperation op = (SyncOperation) obj;

                // Stays false for operations the switch does not handle, so they are never
                // reported.
                boolean success = false;
                switch (op) {
                    case SAVE_GAMES:
                        success = SnapshotSaver.saveGames();
                        break;

                    case SAVE_SETTINGS:
                        success = SnapshotSaver.saveSettings();
                        break;

                    case LOAD_GAMES:
                        success = SnapshotLoader.loadGames();
                        break;

                    case LOAD_SETTINGS:
                        success = SnapshotLoader.loadSettings();
                        break;

                    case SYNC_USER_ID:
                        success = SnapshotLoader.loadUserId();
                        // With RetryTask waiting 1000 * 2^i ms after failed attempt i, the save
                        // waits at most 2+4+8 = 14 s and the reload at most 2+4+…+512 = 1022 s;
                        // the save result is ignored, and only the reload decides success.
                        if (!success) {
                            // the user id could not be loaded: save it ...
                            new RetryTask<Void, Boolean>(4) {
                                @Override
                                protected Boolean doAttempt() {
                                    return SnapshotSaver.saveUserId();
                                }

                                @Override
                                protected boolean isSuccessful(Boolean result) {
                                    return result;
                                }
                            }.retry();

                            // ... and try to load it again
                            success = new RetryTask<Void, Boolean>(10) {
                                @Override
                                protected Boolean doAttempt() {
                                    return SnapshotLoader.loadUserId();
                                }

                                @Override
                                protected boolean isSuccessful(Boolean result) {
                                    return result;
                                }
                            }.retry();
                        }

                        // schedule a synchronization
                        SyncScheduler.scheduleSync();
                        break;
                }

                // Successes keep request order here; repeats collapse once SyncRequest puts them
                // in a set.
                if (success) operations.add(op);
            }
        }

        // post the operations that succeeded
        SyncOperation[] result = operations.toArray(new SyncOperation[operations.size()]);
        // Posted even when nothing succeeded, so subscribers then get an empty request.
        SyncRequest.post(result);
    }

}
