/*
 * Stand-in for the Play services instance id (a host, not rebuilt here): the base of the service
 * told when the token changes. The token never changes on this host.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
