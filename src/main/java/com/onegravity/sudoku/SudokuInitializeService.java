/*
 * Fills the puzzle database with a requested number of sudokus when it has not yet been
 * initialized. onHandleIntent waits, polling every 200 ms, until a bound client calls
 * setInitReady. It then runs the initializer and reports the outcome to every registered listener.
 * Progress from the initializer arrives through onChanged and is fanned out the same way. The
 * listeners Vector is shared between the worker thread and binder callers, so every shown access
 * locks it.
 */
package com.onegravity.sudoku;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.database.folders.DatabaseManager;
import com.database.folders.FolderStore;
import com.database.folders.WrappedException;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Vector;

public class SudokuInitializeService extends IntentService implements com.database.folders.ProgressListener {

    /** the logger tag */
    static final String TAG = SudokuInitializeService.class.getSimpleName();

    /** the number of sudokus to initialize the database with */
    public static final String EXTRA_NR_OF_SUDOKUS = SudokuInitializeService.class.getPackage().getName() + "_nr_of_sudokus";

    /** true if the db has been initialized, false otherwise */
    private boolean initSucceeded;

    /** represents the error that occurred during initialization */
    private WrappedException lastError;

    private FolderStore initializerFactory;

    private DatabaseManager initializer;

    /** set once the progress dialog is shown; the db initialization waits for it */
    volatile boolean initReady;

    /**
     * Every shown access locks this object as a whole, so iterating the listeners never overlaps
     * an add or remove.
     */
    Vector<ProgressListener> listeners = new Vector<>();

    public SudokuInitializeService() {
        super(TAG);
        AppUtils.enableIntentRedelivery(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        AppLog.logDebug(TAG);

        int nrOfSudokus = intent.getIntExtra(EXTRA_NR_OF_SUDOKUS, 0);

        boolean initialized = SettingsStore.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED);
        // Nothing happens when the database is already initialized or the count is missing or
        // zero; listeners then get no onFinished.
        if (!initialized && nrOfSudokus > 0) {
            initSucceeded = false;
            // The wait has no timeout and interrupts are swallowed, so only initReady ends the
            // loop.
            while (!initReady) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignore) {
                }
            }
            try {
                initializerFactory = new FolderStore();
                initializer = initializerFactory.getDbHelper();
                // Passing this as the progress callback routes the initializer's progress to
                // onChanged.
                initSucceeded = initializer.initialize(this, nrOfSudokus);
                lastError = null;
            } catch (WrappedException e) {
                initSucceeded = false;
                lastError = e;
            }

            synchronized (listeners) {
                for (ProgressListener mListener : listeners) {
                    mListener.onFinished(initSucceeded, lastError);
                }
            }
        }
    }

    /**
     * Cancels a running initialization.
     */
    @Override
    public void onDestroy() {
        AppLog.logDebug(TAG);
        super.onDestroy();

        try {
            if (initializer != null) {
                initializer.cancel();
            }
        } catch (Exception ignore) {}
    }

    // Service interface //////////////////////////////////////////////////////////////////////////

    /** the binder */
    private ServiceBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logDebug(TAG);
        return binder;
    }

    /**
     * local IBinder implementation
     */
    public final class ServiceBinder extends Binder {

        public boolean isInitialized() {
            AppLog.logDebug(TAG);
            return SettingsStore.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED);
        }

        public void setInitReady() {
            AppLog.logDebug(TAG);
            initReady = true;
        }

        public void registerListener(ProgressListener listener) {
            AppLog.logDebug(TAG);
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        public void unregisterListener(ProgressListener listener) {
            AppLog.logDebug(TAG);
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Receives the progress and the result of the database initialization.
     */
    public interface ProgressListener {
        void onProgress(int nrOfSudokus);

        void onFinished(boolean success, Exception exception);
    }

    // ProgressCallback interface //////////////////////////////////////////////////////////////////////////

    @Override
    public final void onChanged(int newState) {
        AppLog.logDebug(TAG);

        synchronized (listeners) {
            for (ProgressListener mListener : listeners) {
                mListener.onProgress(newState);
            }
        }
    }

}
