package com.onegravity.sudoku;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Base activity that handles runtime permissions and communicates via EventBus.
 */
public abstract class BaseActivity  extends AppCompatActivity {

	/** 
	 * Event posted whenever the activity is resumed.
	 */
	@SuppressWarnings("WeakerAccess")
	public static final class ResumeEvent {}

	/** Single shared instance of the resume event. */
	private static final ResumeEvent sOnResumeEvent = new ResumeEvent();


	//
	// Permission Requests
	//

	protected static final int REQUEST_OPEN_SETTINGS = 456;
	private static final int REQUEST_PERMISSION = 662;

	//
	// instance variables
	//

	/** True while we're between onResume() and onPause(). */
	private boolean mIsResumed;

	/** True once a restart of the activity has been started. */
	private boolean mIsRestarting;

	/** 
	 * To distinguish permission granted calls from <code>onResume()</code> and a 
	 * permission request call made by the app we need to store the fact that we 
	 * wait for permissions to be granted.
	 */
	private AtomicBoolean mRequestPermissionsInProcess = new AtomicBoolean();


	//
	// Activity stuff
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
	
		mIsRestarting = false;
		AppUtils.initActivity(this, true);
		if (savedInstanceState != null) {
			//process recreation
			boolean requestPermissionInProcess = savedInstanceState.getBoolean("mRequestPermissionsInProcess", false);
			// Restores the in-process flag after recreation, so a result arriving in the new
			// instance is still treated as the app's own request.
			mRequestPermissionsInProcess.set(requestPermissionInProcess);
		}
	}
	
	/** 
	 * Posts a {@link ResumeEvent} so that views and fragments can react to the
	 * activity coming back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// post the ResumeEvent
		EventBus.getDefault().post(sOnResumeEvent);
		// mark the activity as resumed
		mIsResumed = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause(), so restartActivity() stops accepting restarts as soon as
		// pausing starts.
		mIsResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindDrawables(this, R.id.root_layout);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate() reads back.
		outState.putBoolean("mRequestPermissionsInProcess", mRequestPermissionsInProcess.get());
		super.onSaveInstanceState(outState);
	}
	

	//
	// Helper classes and methods
	//
	
	@SuppressWarnings("WeakerAccess")
	protected void openDialogFragment(int dialogId, DialogFragment dialog) {
		// The tag is "FRAGMENT" plus the id, e.g. id 3 gives "FRAGMENT3", so equal ids share one
		// dialog.
		openDialogFragment("FRAGMENT" + dialogId, dialog);
	}

	protected void openDialogFragment(String dialogTag, DialogFragment dialog) {
		FragmentManager fm = getSupportFragmentManager();
		// If a dialog with this tag is already attached, the given dialog is dropped rather than
		// shown twice.
		DialogFragment df = (DialogFragment) fm.findFragmentByTag(dialogTag);
		if (df == null) {
			dialog.show(fm.beginTransaction(), dialogTag);
		}
	}
	
	/** Restart activity: starts the given activity class with a transition and finishes this one. */
	@SuppressWarnings("WeakerAccess")
	protected void restartActivity(final Class<? extends Activity> activityClass) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (activityClass) {
					// A restart happens at most once per instance and only while resumed. Any
					// later or paused call returns without effect.
					if (mIsRestarting || !mIsResumed) {
						return;
					}
					// Set inside the same block as the check, so a second queued runnable sees it
					// and returns.
					mIsRestarting = true;
				}
				final Intent intent = new Intent(BaseActivity.this, activityClass);
				startActivity(intent);
				AppUtils.playZoomTransition(BaseActivity.this);
				finish();
			}
		});
	}


	//
	// Permissions
	//

	public static final class PermissionEvent {
		/** Possible permission states. */
		public final static class PermissionState {
			public final static int GRANTED = 1,
					RATIONALE = 2,
					DENIED = 3;

			private final static int[] STATES = {GRANTED, RATIONALE, DENIED};

			public static int[] values() {
				// Returns a copy so callers cannot change the shared array.
				return STATES.clone();
			}
		}

		private final int code;
		private final String permission;


		private PermissionEvent(int code, String permission) {
			this.code = code;
			this.permission = permission;
		}

		public final int getCode() {
			return this.code;
		}

		public final String getPermission() { return permission; }

		static void post(int code, String permission) {
			EventBus.getDefault().postSticky(new PermissionEvent(code, permission));
		}
	}

	/**
	 * Check whether a permission was already granted.
	 * @param whichPermission one of the permissions in {@link android.Manifest.permission android.Manifest.permission}
	 * @return true if the permission was granted, false otherwise
	 */
	protected boolean hasPermission(String whichPermission) {
		return ContextCompat.checkSelfPermission(this, whichPermission) == PackageManager.PERMISSION_GRANTED;
	}

	protected boolean requestPermissionsInProcess() {
		return mRequestPermissionsInProcess.get();
	}

	@SuppressWarnings("WeakerAccess")
	protected void endPermissionsInProcess() {
		mRequestPermissionsInProcess.set(false);
	}

	/**
	 * Checks a permission and starts a request for it if needed (Marshmallow and later only).
	 *
	 * @param whichPermission the permission to be checked
	 * @return true if a permission request was started, false if the permission is granted,
	 * a request is already in process or the device runs an older Android version
	 */
	protected boolean checkPermissions(String whichPermission) {
		// Before Marshmallow, permissions are granted at install time, so no request is made and
		// false is returned.
		return AppUtils.isMarshmallowOrLater() ? checkPermissionInternal(whichPermission) : false;
	}

	/**
	 * Do the actual check logic. If the permission isn't granted and no request is
	 * in process yet, the permission is either requested or, if the user denied it
	 * after seeing the rationale, a denied event is posted.
	 */
	@TargetApi(23)
	private boolean checkPermissionInternal(String whichPermission) {
		// getAndSet(true) claims the flag atomically, so only one request runs at a time. While it
		// is set, further checks return false and request nothing. Only a grant in
		// onRequestPermissionsResult() clears it here.
		if (!hasPermission(whichPermission) && !mRequestPermissionsInProcess.getAndSet(true)) {
			if (!userDeniedPermissionAfterRationale(whichPermission)) {
				// it seems as if the user hasn't denied a permission yet
				// let's optimistically try to request the permission first
				requestPermissions(new String[] {whichPermission}, REQUEST_PERMISSION);
			} else {
				// the user already denied the permission after seeing the rationale
				EventBus.getDefault().postSticky(new PermissionEvent(PermissionEvent.PermissionState.DENIED, whichPermission));
			}
			// True both when the system dialog was started and when a DENIED event was posted
			// instead of asking.
			return true;
		}

		return false;
	}

	/**
	 * Posts a {@link PermissionEvent} for every permission of our own permission request.
	 *
	 * @param requestCode  Request code for the permission
	 * @param permissions  The requested permissions. Never null.
	 * @param grantResults The grant results for the corresponding permissions which is either
	 * {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}. Never null.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for any other request code are ignored. An empty permissions array posts
		// nothing.
		if (requestCode == REQUEST_PERMISSION) {
			int length = permissions.length;
			for (int i = 0; i < length; i++) {
				// grantResults[i] belongs to permissions[i]. Any value other than granted or
				// denied is skipped.
				switch (grantResults[i]) {
					case PackageManager.PERMISSION_GRANTED:
						// returned from the permission but everything is OK
						endPermissionsInProcess();
						PermissionEvent.post(PermissionEvent.PermissionState.GRANTED, permissions[i]);
						break;
					case PackageManager.PERMISSION_DENIED:
						// the permission was denied
						showRationale(permissions[i]);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handle a rationale situation. If the rationale should be shown and the user hasn't
	 * denied the permission after a rationale yet, the
	 * {@link PermissionEvent.PermissionState#RATIONALE} state is posted, otherwise the
	 * {@link PermissionEvent.PermissionState#DENIED} state.
	 */
	@TargetApi(23)
	private void showRationale(String permission) {
		// RATIONALE is posted only while the system still allows a rationale and the user has not
		// denied after one. Every other case ends as DENIED.
		if (shouldShowRequestPermissionRationale(permission) && !userDeniedPermissionAfterRationale(permission)) {
			// explain why the permission is needed
			PermissionEvent.post(PermissionEvent.PermissionState.RATIONALE, permission);
		} else {
			// the permission was denied for good, the user has to grant it in the App settings
			PermissionEvent.post(PermissionEvent.PermissionState.DENIED, permission);
		}
	}

	/** This information is stored in shared preferences. */
	protected boolean userDeniedPermissionAfterRationale(String whichPermission) {
		// The key is the prefix plus the permission name. A permission never stored reads as
		// false.
		return getSharedPreferences("CloudSyncActivity.class", MODE_PRIVATE).getBoolean(PREFERENCE_PERMISSION_DENIED + whichPermission, false);
	}

	protected void setUserDeniedPermissionAfterRationale(String whichPermission) {
		// remember that the user denied the permission after seeing the rationale
		getSharedPreferences("CloudSyncActivity.class", MODE_PRIVATE).edit().putBoolean(PREFERENCE_PERMISSION_DENIED + whichPermission, true).commit();
	}

	private static final String PREFERENCE_PERMISSION_DENIED = "PREFERENCE_PERMISSION_DENIED";

}
