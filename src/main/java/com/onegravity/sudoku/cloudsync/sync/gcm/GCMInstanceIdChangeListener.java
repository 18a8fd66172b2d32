/*
 * Restarts topic registration whenever the Instance ID service reports a refreshed token.
 */
package com.onegravity.sudoku.cloudsync.sync.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIdChangeListener extends InstanceIDListenerService {
	@Override
	public final void onTokenRefresh() {
		GCMRegistration.start();
	}
}
