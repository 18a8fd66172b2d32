/*
 * Stores the application as a static context and initializes settings, cloud providers, the solver
 * and the clock at process start; settings are initialized before they are migrated.
 */
package com.onegravity.sudoku;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.app.core.cloud2.CloudProviders;
import com.soltevik.app.hints.Solver;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.setting.SettingsStore;

public class SudokuApplication extends MultiDexApplication {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this;

		SettingsStore.init(this);
		CloudProviders.init();

		SettingsStore.migrateSettings();
		Solver.init(this);
		NtpClock.requestUpdate();

		// A failure here is swallowed so startup continues.
		try {
			// make sure the AsyncTask class is loaded on the main thread
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Has an effect only while no context is stored, so it never replaces the one set in onCreate.
	 */
	public synchronized static void setAppContext(Context ctx) {
		if (SudokuApplication.appContext == null) {
			SudokuApplication.appContext = ctx;
		}
	}
}
