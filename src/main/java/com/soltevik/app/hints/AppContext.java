package com.soltevik.app.hints;

import android.content.Context;

/**
 * The application context for the hint texts, set by {@link Solver#init(Context)}.
 */
final class AppContext {

	private static Context context;

	private AppContext() {
	}

	static void set(final Context appContext) {
		context = appContext;
	}

	static Context get() {
		return context;
	}
}
