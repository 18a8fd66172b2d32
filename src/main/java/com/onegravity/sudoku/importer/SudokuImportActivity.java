/*
 * Shows the start screen while SudokuImportService imports puzzles described by this activity's
 * launch intent, then acts on the outcome. onStart starts the service with a copy of that intent
 * and binds to it. Once connected, allowImport releases the service worker, importListener is
 * registered and a progress dialog appears. The listener is called on the service thread and moves
 * all UI work to the main thread, where the ImportAction from the intent picks between a message,
 * opening a puzzle or just finishing. dismissAndUnbind is the shared teardown for stop, cancel and
 * result.
 */
package com.onegravity.sudoku.importer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.List;

public class SudokuImportActivity extends AppCompatActivity {

	private static final String TAG = SudokuImportActivity.class.getSimpleName();

	/**
	 * True only after bindService succeeded; guards unbindService so it is called at most once per
	 * binding.
	 */
	private transient boolean serviceBound = false;
	/**
	 * Set in onServiceConnected and cleared in dismissAndUnbind, so it is null before connection
	 * and after teardown.
	 */
	private transient SudokuImportService.ImportBinder importService;

	private transient ProgressDialog progressDialog;
	private transient boolean extraPuzzles;
	/**
	 * Format string that receives the progress percent as its argument.
	 */
	private transient int messageResId;

	transient ImportAction importAction;

	/**
	 * -1 means there is no single puzzle to open once the import is done.
	 */
	long importedPuzzleId;

	/**
	 * Saved in the instance state so a recreated activity does not start and bind the service a
	 * second time.
	 */
	private boolean importStarted;

	private static final String KEY_IMPORT_STARTED = "mImportStarted";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this, true);
		// The small-memory extra selects the layout without a background image; the second layout
		// is the fallback handed to AppUtils.
		boolean useSmallMemoryView = getIntent().getBooleanExtra(AppUtils.smallMemoryExtra, false);
		AppUtils.setContentViewOrFallback(this, useSmallMemoryView ? R.layout.initscreen_nobgimage : R.layout.initscreen, R.layout.initscreen_nobgimage);

		Intent intent = getIntent();
		String importActionStr = intent.getStringExtra("import_action");

		// optionally read the message resource id from the Intent
		int resId = intent.getIntExtra("import_message", -1);
		// -1 marks a missing extra and selects the default import message.
		messageResId = resId == -1 ? R.string.dialog_import_message : resId;
		// valueOf throws IllegalArgumentException for a name that is not an ImportAction constant.
		importAction = importActionStr == null ? ImportAction.STANDARD : ImportAction.valueOf(importActionStr);

		extraPuzzles = intent.getBooleanExtra("import_extrapuzzles", false);

		if (savedInstanceState != null) {
			importStarted = savedInstanceState.getBoolean(KEY_IMPORT_STARTED);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IMPORT_STARTED, importStarted);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!importStarted) {
			// The result stays cancelled unless onResult later reports a complete import.
			setResult(RESULT_CANCELED);
			Intent intent = getIntent();

			// The service reads the data URI, MIME type and extras from this copy in
			// onHandleIntent.
			Intent serviceIntent = new Intent(intent);
			serviceIntent.setClass(this, SudokuImportService.class);
			// startService returns null when the service cannot be found, and without it there is
			// nothing to wait for.
			if (startService(serviceIntent) == null) {
				finish();
			}

			// start bound service
			serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			if (!serviceBound) {
				finish();
			}

			// Counts as started only if neither startService nor bindService made the activity
			// finish.
			importStarted = !isFinishing();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Without extra puzzles, dismissAndUnbind stops the service, so the import must start
		// again on the next onStart. An extra-puzzle import keeps running, and importStarted stays
		// true so it is not started twice.
		if (serviceBound && !extraPuzzles) {
			// the stopped import is started again in onStart
			importStarted = false;
		}
		dismissAndUnbind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindDrawables(this, R.id.startscreen);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeats the layout choice from onCreate so the screen is rebuilt for the new
		// configuration.
		boolean useSmallMemoryView = getIntent().getBooleanExtra(AppUtils.smallMemoryExtra, false);
		AppUtils.setContentViewOrFallback(this, useSmallMemoryView ? R.layout.initscreen_nobgimage : R.layout.initscreen, R.layout.initscreen_nobgimage);
	}

	/**
	 * Order matters: stop the service unless importing extra puzzles, remove the listener, unbind,
	 * then dismiss the dialog. It may run more than once, for example from onResult and later
	 * onStop; the null and flag checks make later calls skip the service steps.
	 */
	private void dismissAndUnbind() {
		if (importService != null && !extraPuzzles) {
			importService.getService().stopSelf();
		}
		if (importService != null) {
			SudokuImportService service = importService.getService();
			// Locks the same object the service holds while copying the listener list, so the
			// removal never interleaves with a broadcast.
			synchronized (service.listeners) {
				service.listeners.remove(importListener);
			}
		}
		if (serviceBound) {
			try {
				unbindService(serviceConnection);
			}
			catch (Exception e) {
				// nothing to do here
			}
			importService = null;
			serviceBound = false;
		}
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException iae) {
			AppLog.logException(TAG, iae.getMessage(), iae);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds because the service's onBind returns its ImportBinder. allowImport
			// sets the ready flag that the service worker polls before it imports.
			importService = (SudokuImportService.ImportBinder) service;
			if (importService != null) {
				importService.allowImport();
			}
			// cancelled is set in the service's onDestroy, so a service that is already going away
			// ends this screen at once.
			if (importService.getService().cancelled) {
				dismissAndUnbind();
				finish();
			}
			else {
				SudokuImportService.ImportBinder binder = importService;
				synchronized (binder.getService().listeners) {
					binder.getService().listeners.add(importListener);
				}
				// Dialog id 0 is built in onCreateDialog and prepared in onPrepareDialog, which
				// calls allowImport again.
				showDialog(0);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			dismissAndUnbind();
			finish();
		}
	};

	SudokuImportService.ImportListener importListener = new SudokuImportService.ImportListener() {
		@Override
		public void onProgress(final int percentProgress) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.setMessage(getString(messageResId, percentProgress));
						progressDialog.setProgress(percentProgress);
					}
				});
			}
			catch (Exception ex) {
				AppLog.logException(TAG, ex.getMessage(), ex);
			}
		}

		@Override
		public void onResult(final ImportResult importResult, final Exception exception) {
			// Runs on the service thread while the service holds the listeners lock. The lock is
			// reentrant, so removing the listener inside dismissAndUnbind does not block.
			dismissAndUnbind();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (importResult != null && importResult.isComplete()) {
						setResult(RESULT_OK, new Intent());

						// check how many puzzles were imported
						List<ImportResult.ImportedSudoku> importedSudokus = importResult.getSudokus();
						importedPuzzleId = -1;

						// define the message
						String title, message;
						// Zero entries, one entry, or several. Several entries are summarised by
						// the sum of their levels and their count: levels 3 and 5 give 8 and 2.
						switch (importedSudokus.size()) {
							case 0:
								title = getString(R.string.dialog_import_success_title0);
								message = getString(R.string.dialog_import_success_message0);
								break;
							case 1:
								ImportResult.ImportedSudoku importedSudoku = importedSudokus.get(0);
								String puzzleTitle = importedSudoku.getName();
								int level = importedSudoku.getLevel();
								// get ID for case the puzzle is supposed to be played right away
								List<Long> ids = importedSudoku.getIds();
								// Only a single entry with level 1 gets a puzzle id to open, taken
								// from its first id when the list is not empty; other levels only
								// get the N-puzzles message.
								if (level == 1) {
									if (ids.size() > 0) {
										importedPuzzleId = ids.get(0);
									}
									title = getString(R.string.dialog_import_success_title1);
									message = getString(R.string.dialog_import_success_message1, puzzleTitle);
								}
								else {
									title = getString(R.string.dialog_import_success_titleN);
									message = getString(R.string.dialog_import_success_messageN, level, puzzleTitle);
								}
								break;
							default:
								int levelSummary = 0;
								for (ImportResult.ImportedSudoku entry : importedSudokus) {
									levelSummary += entry.getLevel();
								}
								title = getString(R.string.dialog_import_success_titleN);
								message = getString(R.string.dialog_import_success_messageNM, levelSummary, importedSudokus.size());
						}

						// define the onClick listener after import is completed depending on the import action
						switch (importAction) {
							case STANDARD:
								// show the message, then play the imported puzzle
								AlertDialog.Builder dialog = new AlertDialog.Builder(SudokuImportActivity.this)
										.setTitle(title)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// With no puzzle to open, OK only closes this
												// screen.
												if (importedPuzzleId >= 0) {
													Intent intent = new Intent(SudokuImportActivity.this, SudokuPlayActivity.class);
													intent.putExtra(SudokuPlayActivity.extraSudokuId, importedPuzzleId);
													startAndFinish(intent);
												}
												finish();
											}

										});
								dialog.show();
								break;
							case IMPORT:
								// show the message and finish
								new AlertDialog.Builder(SudokuImportActivity.this)
										.setTitle(title)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										})
										.show();
								break;
							case PLAY:
								if (importedPuzzleId >= 0) {
									Intent intent = new Intent(SudokuImportActivity.this, SudokuPlayActivity.class);
									intent.putExtra(SudokuPlayActivity.extraSudokuId, importedPuzzleId);
									startAndFinish(intent);
								} else {
									finish();
								}
								break;
							case EDIT:
								if (importedPuzzleId >= 0) {
									Intent intent = new Intent(SudokuImportActivity.this, SudokuEditActivity.class);
									intent.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, importedPuzzleId);
									startAndFinish(intent);
								} else {
									finish();
								}
								break;
							case SILENT:
								finish();
								break;
						}
					}
					else if (exception != null) {
						setResult(RESULT_CANCELED);
						AppUtils.showDialogAndFinish(SudokuImportActivity.this, getString(R.string.dialog_import_error, exception.getMessage()));
					}
					else {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
		}
	};


	/**
	 * Used as the cancel button of the progress dialog: stops the import, unless extra puzzles are
	 * loading, and leaves.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissAndUnbind();
			finish();
		}
	};

	/**
	 * Handles the back key on the progress dialog, which is cancelable only when no extra puzzles
	 * are being imported.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dismissAndUnbind();
			finish();
		}
	};

	/**
	 * Extra-puzzle imports get neither a cancel button nor cancel-on-back, so the user cannot
	 * interrupt them. The first message shows 0 percent.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(!extraPuzzles);
				progressDialog.setOnCancelListener(cancelListener);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(AppInfo.getTitle());
				progressDialog.setMessage(getString(messageResId, 0));
				if (!extraPuzzles) {
					progressDialog.setButton(getString(android.R.string.cancel), okListener);
				}
				dialog = progressDialog;
				break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0:
				if (importService != null) {
					importService.allowImport();
				}
				break;

		}
	}

	/**
	 * Starts the target screen and finishes under the activity's monitor, with the zoom transition
	 * applied between the two calls.
	 */
	final void startAndFinish(final Intent intent) {
		synchronized (this) {
			startActivity(intent);
			AppUtils.playZoomTransition(SudokuImportActivity.this);
			finish();
		}
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Import action that should be executed
	 */
	public static enum ImportAction {
		STANDARD(), // the standard import: first we show the import result, next a "Play puzzle" button
		IMPORT(), // show the import result and stop there
		SILENT(), // don't show any message and stop immediately (don't let the user choose what to do next)
		EDIT(), // edit imported puzzle immediately
		PLAY(), // play imported puzzle immediately
	}

}
