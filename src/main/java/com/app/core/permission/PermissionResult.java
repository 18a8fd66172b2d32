package com.app.core.permission;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's answer in a permission dialog (PermissionRetryDialog, PermissionSettingsDialog):
 * GRANTED = try the request again, RATIONALE = the user declines after the explanation,
 * DENIED = open the app's page in the system settings.
 */
public final class PermissionResult {

    public enum Result { GRANTED, RATIONALE, DENIED }

    private final Result result;

    private PermissionResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public static void post(Result result) {
        EventBus.getDefault().post(new PermissionResult(result));
    }
}
