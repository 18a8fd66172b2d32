/*
 * Sync steps CloudSyncService runs; it reports the successful ones in a SyncRequest.
 */
package com.onegravity.sudoku.cloudsync.sync;

public enum SyncOperation {

    LOAD_GAMES, LOAD_SETTINGS,

    SAVE_GAMES, SAVE_SETTINGS,

    SYNC_USER_ID;

}
