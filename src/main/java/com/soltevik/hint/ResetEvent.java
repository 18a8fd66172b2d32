package com.soltevik.hint;

import org.greenrobot.eventbus.EventBus;

/**
 * Posted to refresh the state of the hint buttons
 */
final class ResetEvent {

    private static ResetEvent instance;

    /**
     * A single instance is created on first use and reused for every call, since the event carries
     * no data.
     */
    static void post() {
        if (instance == null) {
            instance = new ResetEvent();
        }
        EventBus.getDefault().post(instance);
    }
}
