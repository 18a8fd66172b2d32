/*
 * Stand-in for the Play services instance id (a host, not rebuilt here): one random token per
 * process and sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    private final String id = UUID.randomUUID().toString();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        return id + ":" + authorizedEntity;
    }
}
