package com.onegravity.sudoku;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.database.folders.FolderStore;
import com.database.folders.WrappedException;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.util.AppLog;

import java.util.Vector;

/**
 * Migrates an older database to version 9. The work waits until the activity has shown its
 * progress dialog (continueMigration), then sets DB_VERSION to 9 on success.
 */
public class SudokuMigrateService extends IntentService {

    /** the logger tag */
    static final String TAG = SudokuMigrateService.class.getSimpleName();

    /** the database version this build works with */
    private static final int DB_VERSION = 9;

    /** set once the progress dialog is shown; the migration waits for it */
    volatile boolean continueMigration;

    Vector<MigrationListener> listeners = new Vector<>();

    public SudokuMigrateService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        AppLog.logDebug(TAG);

        if (!needsMigration()) return;

        while (!continueMigration) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignore) {
            }
        }

        boolean success;
        Exception lastError = null;
        try {
            success = new FolderStore().getDbHelper().migrate(SettingsStore.getInt(Setting.DB_VERSION));
            if (success) {
                SettingsStore.setInt(Setting.DB_VERSION, DB_VERSION, true);
            }
        } catch (WrappedException e) {
            success = false;
            lastError = e;
        }

        synchronized (listeners) {
            for (MigrationListener listener : listeners) {
                listener.onMigrationFinished(success, lastError);
            }
        }
    }

    static boolean needsMigration() {
        return SettingsStore.getInt(Setting.DB_VERSION) < DB_VERSION;
    }

    // Service interface //////////////////////////////////////////////////////////////////////////

    /** the binder */
    private MigrateBinder binder = new MigrateBinder();

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logDebug(TAG);
        return binder;
    }

    /**
     * local IBinder implementation
     */
    public final class MigrateBinder extends Binder {

        public boolean needsMigration() {
            return SudokuMigrateService.needsMigration();
        }

        public void continueMigration() {
            continueMigration = true;
        }

        public void registerListener(MigrationListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        public void unregisterListener(MigrationListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Receives the result of the database migration.
     */
    public interface MigrationListener {
        void onMigrationFinished(boolean success, Exception exception);
    }

}
