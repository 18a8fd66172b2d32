/*
 * EventBus event naming the operations CloudSyncService completed; only post in this package
 * creates one.
 */
package com.onegravity.sudoku.cloudsync.sync;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

public final class SyncRequest {

    /**
     * A set, so repeated operations appear once and their order is lost.
     */
    Set<SyncOperation> operations = new HashSet<>();

    static void post(SyncOperation... operations) {
        SyncRequest request = new SyncRequest(operations);
        EventBus.getDefault().post(request);
    }

    private SyncRequest(SyncOperation... operations) {
        for (SyncOperation op : operations) {
            this.operations.add(op);
        }
    }

    public final boolean isLoadingSettings() {
        return operations.contains(SyncOperation.LOAD_SETTINGS);
    }

}
