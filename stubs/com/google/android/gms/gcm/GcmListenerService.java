/*
 * Stand-in for Google Cloud Messaging (a Play services host, not rebuilt here): the base of the
 * service that receives pushed messages. No push ever arrives on this host.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
