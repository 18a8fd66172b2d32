package com.onegravity.sudoku.importer;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * IntentService handles one intent at a time on its worker thread. A bound activity registers as a
 * listener and releases each import through allowImport.
 */
public class SudokuImportService extends IntentService {
	
	private static final String TAG = SudokuImportService.class.getSimpleName();


	private SudokuImporter.ImportListener workerCallback = new SudokuImporter.ImportListener() {
		@Override
		public void onProgress(final int percentProgress) {
			synchronized (listeners) {
				// Listeners are notified from a copy, so one can remove itself during the callback
				// without a ConcurrentModificationException.
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
					importListener.onProgress(percentProgress);
				}
			}
		}

		@Override
		public void onSudokuAdded(long id) {
			// -1 means no puzzle has been added yet.
			if (firstPuzzleId == -1) {
				firstPuzzleId = id;
			}
			lastPuzzleId = id;
			synchronized (listeners) {
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
				}
			}
		}

		@Override
		public void onDone() {
			synchronized (listeners) {
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
				}
			}
		}
	};

	/**
	 * Broadcast listeners
	 */
	Vector<ImportListener> listeners = new Vector<>();

	/**
	 * used to synchronize imports of extra puzzles
	 */
	private Object lock = new Object();

	private SudokuImporter importWorker;

	private ImportBinder binder = new ImportBinder();

	/**
	 * Used to allow for importing when the {@code ProgressDialog} is shown.
	 */
	private volatile boolean ready;

	/**
	 * Indicates whether we were cancelled.
	 */
	volatile boolean cancelled;

	/**
	 * indicates whether we are supposed to import extra puzzles
	 */
	private boolean extraPuzzles;

	/**
	 * The ID of the first puzzle imported.
	 */
	private long firstPuzzleId = -1;

	/**
	 * The ID of the last puzzle imported.
	 */
	private long lastPuzzleId = -1;

	public SudokuImportService() {
		super(TAG);
		AppUtils.enableIntentRedelivery(this);
		ready = false;
		cancelled = false;
	}

	/**
	 * The IntentService calls this method from the default worker thread with the intent that started
	 * the service.
	 *
	 * @param intent
	 * 	Description of the Sudokus, including the MIME type and the URI.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		cancelled = false;
		firstPuzzleId = -1;
		lastPuzzleId = -1;

		Uri dataUri = intent.getData();
		String mimeType = intent.getType();
		String sudokuOpensudoku = intent.getStringExtra("import_data");
		String sudokuAsset = intent.getStringExtra("import_asset_data");
		extraPuzzles = intent.getBooleanExtra("import_extrapuzzles", false);

		// check with which SD importer this file can be read
		importWorker = null;
		// Precedence is: bundled asset first, then the data URI by MIME type or file extension,
		// then inline data with the 1gsudoku type.
		if (sudokuAsset != null) {
			try {
				ZipInputStream zin = new ZipInputStream(SudokuApplication.getAppContext().getAssets().open(sudokuAsset));
				// Only the first entry of the zip is read.
				zin.getNextEntry();
				importWorker = new XmlFolderImporter(zin, workerCallback);
			} catch (IOException e) {
				// handled below: importWorker stays null and the listeners get an error
			}
		}
		else if (dataUri != null) {
			// The MIME type is checked before the extension, so a matching type wins whatever the
			// name.
			if ("application/x-opensudoku".equals(mimeType) || dataUri.toString().endsWith(".opensudoku")) {
				importWorker = new OpenSudokuImporter(dataUri, workerCallback);
			} else if ("application/x-1gsudoku".equals(mimeType) || dataUri.toString().endsWith(".1gsudoku")) {
				importWorker = new XmlFolderImporter(dataUri, workerCallback);
			} else if (dataUri.toString().endsWith(".sdk")) {
				importWorker = new SdkFileImporter(dataUri, workerCallback);
			} else if (dataUri.toString().endsWith(".adk")) {
				importWorker = new PlainTextImporter(dataUri, workerCallback);
			} else if (dataUri.toString().endsWith(".sdm")) {
				importWorker = new UrlSudokuImporter(dataUri, workerCallback);
			} else {
				AppLog.logMessage(TAG, String.format("Unknown type of data provided (mime-type=%s; uri=%s), exiting.", intent.getType(), dataUri));
			}
		}
		else if ("application/x-1gsudoku".equals(mimeType) && sudokuOpensudoku != null) {
			importWorker = new XmlFolderImporter(sudokuOpensudoku, workerCallback);
		}

		// wait until the bound client allows the import (it has registered its listener then)
		while (!ready && !cancelled) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// nothing to do here
			}
		}

		// Used up for this intent, since one instance may handle several queued intents. A
		// screen that allowed the import before this intent came keeps it allowed.
		ready = false;

		// Listeners get the error as an argument; nothing is thrown to the caller.
		if (cancelled || importWorker == null) {
			synchronized (listeners) {
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
					importListener.onResult(null, new IllegalArgumentException("Import didn't run. Please check the parameters (dataUri=" + dataUri + ", mimeType=" + mimeType + ")."));
				}
			}
			return;
		}

		synchronized (lock) {
			boolean importExtraPuzzles = SettingsStore.getBoolean(Setting.EXTRA_PUZZLES_IMPORTED);
			// Extra puzzles are imported only once. A repeat request reports a null result with no
			// exception.
			if (extraPuzzles && importExtraPuzzles) {
				AppLog.logWarning(TAG);
				synchronized (listeners) {
					ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
					for (ImportListener importListener : importListeners) {
						importListener.onResult(null, null);
					}
				}
				return;
			}
		}

		try {
			ImportResult result = importWorker.run();

			synchronized (lock) {
				if (extraPuzzles && result != null && result.isComplete()) {
					// IDs are stored only if onSudokuAdded saw at least one puzzle.
					if (firstPuzzleId != -1 && lastPuzzleId != -1) {
						// memorize the first and the last sudoku of the imported extra puzzles
						SettingsStore.setLong(Setting.ID_OF_1ST_EXTRA_SUDOKU, firstPuzzleId, false);
						SettingsStore.setLong(Setting.ID_OF_LAST_EXTRA_SUDOKU, lastPuzzleId, false);
					}
					SettingsStore.resetSudokuFilters();
					// Setting this flag after a complete run makes later extra-puzzle requests
					// return early above.
					SettingsStore.setBoolean(Setting.EXTRA_PUZZLES_IMPORTED, true, true);
				}
			}

			synchronized (listeners) {
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
					importListener.onResult(result, null);
				}
			}
		}
		catch (ImportException ie) {
			synchronized (listeners) {
				ArrayList<ImportListener> importListeners = new ArrayList<>(listeners);
				for (ImportListener importListener : importListeners) {
					importListener.onResult(null, ie);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
		try {
			if (importWorker != null) {
				// Cancels a running worker when the service goes away, e.g. after the activity's
				// stopSelf and unbind.
				importWorker.cancel();
			}
		}
		catch (Exception e) {
			// nothing to do here, an Exception might be thrown, but we're shutting down anyway, so
			// no harm done
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public final class ImportBinder extends Binder {
		public final void allowImport() {
			ready = true;
		}

		// gives the bound client access to the service
		public final SudokuImportService getService() {
			return SudokuImportService.this;
		}
	}

	public interface ImportListener {
		void onProgress(int percent);

		void onResult(ImportResult result, Exception e);
	}

}
