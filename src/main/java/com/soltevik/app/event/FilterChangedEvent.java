package com.soltevik.app.event;

import org.greenrobot.eventbus.EventBus;

/** Posted (sticky) when a tab's filter changed, so the manage screen renews its tab titles. */
public final class FilterChangedEvent {

    public static void post() {
        EventBus.getDefault().postSticky(new FilterChangedEvent());
    }
}
