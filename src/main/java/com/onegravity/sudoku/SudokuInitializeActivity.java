/*
 * Decides on each start what the local puzzle database still needs before the app can be used,
 * then hands off to another activity. checkDatabaseState reads flags from SettingsStore and does
 * one of several things: imports the extra puzzles, starts and binds SudokuInitializeService or
 * SudokuMigrateService, asks the user through a dialog, forwards viewed data to
 * SudokuImportActivity, or launches the target activity and finishes. The service listeners may be
 * called off the UI thread, so each one posts to the UI thread, unbinds, and re-runs the check
 * through refreshState. Showing a managed progress dialog is what lets a bound service begin its
 * work, by way of onPrepareDialog.
 */
package com.onegravity.sudoku;

import android.app.Activity;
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

import com.database.folders.DatabaseManager;
import com.database.folders.FolderStore;
import com.database.folders.WrappedException;
import com.onegravity.sudoku.util.AppFlags;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.importer.SudokuImportActivity;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

public class SudokuInitializeActivity extends Activity {

    /** the log tag */
    private static final String TAG = SudokuInitializeActivity.class.getSimpleName();

    /**
     * Only used in onCreate, to obtain initializer.
     */
    private FolderStore initializerFactory;

    /**
     * Helper that checkDatabaseState uses for ensureInitialized, checkDB and hasSudokuTypeColumn.
     */
    private DatabaseManager initializer;

    /**
     * Target for the ACTION_RUN case, resolved by reflection in onCreate from a class-name extra.
     */
    private Class<? extends Activity> launchActivityClass;

    /**
     * Guards showInitLayout so the init layout is set at most once per instance.
     */
    private boolean layoutShown;
    /**
     * Set in onDestroy. checkDatabaseState does nothing once it is true, because refreshState can
     * still post work after destruction.
     */
    private boolean destroyed;
    /**
     * True once the viewed data has been handed to the importer. It is saved across recreation so
     * a restored activity does not start a second import.
     */
    private boolean importStarted;

    /**
     * Derived from the launching intent's action. Since the action is a single string, viewAction
     * and runAction are never both true.
     */
    private boolean viewAction;
    private boolean runAction;

    /**
     * Record whether bindService succeeded, so the unbind helpers call unbindService only for a
     * live binding.
     */
    private boolean initBound = false;
    private boolean migrateBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initActivity(this, true);

        destroyed = false;
        layoutShown = false;

        Intent intent = getIntent();
        // A null intent leaves action null, so neither viewAction nor runAction gets set.
        String action = intent == null ? null : intent.getAction();

        viewAction = Intent.ACTION_VIEW.equals(action);
        if (savedInstanceState != null) {
            // Restores the import guard. On a fresh start it keeps its default of false.
            importStarted = savedInstanceState.getBoolean("mImportStarted");
        }

        runAction = Intent.ACTION_RUN.equals(action);
        if (runAction) {
            try {
                //noinspection unchecked
                String launchActivity = intent.getStringExtra("SudokuInitializeActivity.EXTRA_START_ACTIVITY");
                launchActivityClass = (Class<? extends Activity>) Class.forName(launchActivity);
            } catch (Exception e) {
                runAction = false;
            }
        }

        initializerFactory = new FolderStore();
        initializer = initializerFactory.getDbHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the importer, so the whole decision tree
        // is re-evaluated each time the activity becomes visible.
        checkDatabaseState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Services are unbound on every stop. On the next onStart, checkDatabaseState starts the
        // needed service again if the settings still call for it.
        unbindInitService();
        unbindMigrateService();

        try {
            // the "database not initialized" dialog
            dismissDialog(2);
        } catch (IllegalArgumentException iae) {
            // ignore
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by checkDatabaseState so that callbacks arriving after destruction are ignored.
        destroyed = true;
        AppUtils.unbindDrawables(this, R.id.startscreen);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key that onCreate reads back.
        savedInstanceState.putBoolean("mImportStarted", importStarted);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent intent = getIntent();
        // Re-applies the init layout after a configuration change, choosing the variant without a
        // background image when the launcher set the small-memory extra. The choice matches
        // showInitLayout.
        boolean smallerBg = intent.getBooleanExtra(AppUtils.smallMemoryExtra, false);
        int bgImgResId = smallerBg ? R.layout.initscreen_nobgimage : R.layout.initscreen;
        AppUtils.setContentViewOrFallback(this, bgImgResId, R.layout.initscreen_nobgimage);
    }

    private void refreshState() {
        // Callers include service callbacks and onActivityResult. Posting keeps every state check
        // and dialog call on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                checkDatabaseState();            }
        });
    }

    /**
     * For optimum user experience this method checks the database state on startup and guides the user
     * through the database initialization (new install or upgrade to a new version).
     */
    private void checkDatabaseState() {
        if (!destroyed) {
            boolean databaseIsInitialized = SettingsStore.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED);

            // Upgrade with an uninitialized database: record that extra puzzles are expected,
            // initialize synchronously on this thread, then import the bundled extras silently.
            // The result arrives under request code 1 and re-runs this check.
            if (AppFlags.upgrade && !databaseIsInitialized) {
                SettingsStore.setBoolean(Setting.UPGRADED_2_HAVE_EXTRA_PUZZLES, true, true);

                Exception exception = null;
                boolean initialized = false;
                try {
                    // A false result with no exception finishes quietly. A WrappedException is
                    // shown to the user before finishing.
                    initialized = initializer.ensureInitialized();
                } catch (WrappedException e) {
                    exception = e;
                }

                if (!initialized) {
                    if (exception != null) {
                        AppUtils.showDialogAndFinish(this, getString(R.string.dialog_db_init_error, exception.getMessage()));
                    } else {
                        finish();
                    }
                    return;
                }

                // import the extra puzzles silently
                Intent importIntent = new Intent(this, SudokuImportActivity.class);
                importIntent.setAction(Intent.ACTION_VIEW);
                importIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                importIntent.putExtra("import_action", SudokuImportActivity.ImportAction.SILENT.name());
                importIntent.putExtra("import_asset_data", "sudokulibrary_extra.zip");
                importIntent.putExtra("import_message", R.string.dialog_import_extras_message);
                importIntent.putExtra("import_extrapuzzles", true);
                // request code 1: import of the extra puzzles
                startActivityForResult(importIntent, 1);
                AppUtils.playZoomTransition(this);
            } else if (AppFlags.upgrade && databaseIsInitialized) {
                finish();
            } else if (!databaseIsInitialized) {
                // fresh install -> initialize the database
                showInitLayout();
                // One sudoku is requested. The same count becomes the maximum of progress dialog 0
                // in onCreateDialog, so it must be set before that dialog is first created.
                initSudokuCount = 1;
                Intent initIntent = new Intent(this, SudokuInitializeService.class);
                initIntent.putExtra(SudokuInitializeService.EXTRA_NR_OF_SUDOKUS, initSudokuCount);
                // startService returns null when the service component cannot be found; the
                // activity then finishes.
                ComponentName compName = startService(initIntent);
                if (compName == null) {
                    finish();
                }
                // Binding delivers the ServiceBinder to initConnection. That connection either
                // re-checks the state or shows dialog 0, which releases the service.
                initBound = bindService(initIntent, initConnection, Context.BIND_AUTO_CREATE);
                if (!initBound) {
                    finish();
                }
            } else if (!initializer.checkDB(false)) {
                // the "database not initialized" dialog
                showDialog(2);
            } else if (SettingsStore.getInt(Setting.DB_VERSION) < 9) {
                showInitLayout();
                startMigrateService();
            } else if (!initializer.hasSudokuTypeColumn()) {
                SettingsStore.setInt(Setting.DB_VERSION, 5, true);
                showInitLayout();
                startMigrateService();
            } else {
                // The database is current. Forward the viewed data to the importer, launch the
                // requested activity, or open the default activity.
                if (AppInfo.hasExtraPuzzles()) {
                    SettingsStore.getBoolean(Setting.EXTRA_PUZZLES_IMPORTED);
                }

                if (viewAction) {
                    // Prevents a second import when onStart runs again while the importer is in
                    // front, or after recreation.
                    if (!importStarted) {
                        Intent intent = getIntent();

                        Intent importIntent = new Intent(this, SudokuImportActivity.class);
                        importIntent.setAction(Intent.ACTION_VIEW);
                        // The data URI, the MIME type and both import extras are copied from the
                        // launching intent, so the importer receives the request unchanged.
                        importIntent.setDataAndType(intent.getData(), getIntent().getType());
                        importIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        importIntent.putExtra("import_action", intent.getStringExtra("import_action"));
                        importIntent.putExtra("import_data", intent.getStringExtra("import_data"));

                        // request code 0: import of the viewed data
                        startActivityForResult(importIntent, 0);
                        AppUtils.playZoomTransition(this);

                        // Set after the start and saved in onSaveInstanceState. The result under
                        // request code 0 finishes this activity.
                        importStarted = true;
                    }
                } else if (runAction) {
                    // launch the requested activity
                    try {
                        Intent intent = getIntent();
                        // The launching intent is reused so its extras reach the target. Only the
                        // class, action and an embed category change.
                        intent.setClass(this, launchActivityClass);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_EMBED);
                        launchAndFinish(intent);
                    } catch (Exception e) {
                        AppLog.logException(TAG, e.getMessage(), e);
                        finish();
                    }
                } else {
                    boolean update = false;

                    // The stored value cycles 3, 2, 1, 0. On the run that reads 0, update becomes
                    // true and 3 is written back, so update is true on every fourth pass through
                    // this branch.
                    int countDown = SettingsStore.getInt(Setting.SUDOKU10K_UPDATE_COUNTDOWN);
                    if (countDown == 0) {
                        AppInfo.isAdFree();
                        update = true;
                    }

                    // the countdown gets decremented and is reset to 3 once it has reached 0
                    countDown = (countDown == 0 ? 3 : countDown - 1);
                    SettingsStore.setInt(Setting.SUDOKU10K_UPDATE_COUNTDOWN, countDown, true);

                    String upgradeExtra;
                    // Chooses which upgrade extra to attach from the ad-free and extra-puzzle
                    // flags. With both flags true, no extra is added. The extra's boolean value is
                    // the countdown result.
                    if (!AppInfo.isAdFree() && !AppInfo.hasExtraPuzzles()) {
                        upgradeExtra = "SudokuMainActivity.EXTRA_SHOW_UPGRADE";
                    } else if (!AppInfo.isAdFree() && AppInfo.hasExtraPuzzles()) {
                        upgradeExtra = "SudokuMainActivity.EXTRA_SHOW_UPGRADE_FROM_SILVER";
                    } else if (AppInfo.isAdFree() && !AppInfo.hasExtraPuzzles()) {
                        upgradeExtra = "SudokuMainActivity.EXTRA_SHOW_UPGRADE_FROM_BRONZE";
                    } else {
                        upgradeExtra = null;
                    }

                    try {
                        // The target is loaded by name. If the class is absent, the exception is
                        // logged and this activity is not finished.
                        Class<?> c = Class.forName("com.onegravity.sudoku.grabandplay.SudokuGrabAndPlayActivity");
                        Intent intent = new Intent(this, c);

                        if (upgradeExtra != null) {
                            intent.putExtra(upgradeExtra, update);
                        }

                        launchAndFinish(intent);
                    } catch (ClassNotFoundException e) {
                        AppLog.logException(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    // database initialization service ////////////////////////////////////////////////////////////////////////////////

    private SudokuInitializeService.ServiceBinder initBinder;
    /**
     * Number of sudokus requested from the init service and the maximum of dialog 0. It is set
     * before binding.
     */
    private int initSudokuCount;

    /**
     * The following defines the service connection that connects the Activity to the Service.
     */
    private ServiceConnection initConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            initBinder = (SudokuInitializeService.ServiceBinder) binder;
            if (initBinder != null) {
                // If initialization has already completed, skip the dialog and re-evaluate.
                boolean initialized = initBinder.isInitialized();
                if (initialized) {
                    unbindInitService();
                    refreshState();
                    return;
                }

                // The listener is registered before dialog 0 is shown. Its onPrepareDialog calls
                // setInitReady, and the service does not start initializing before that, so no
                // progress or finish event is missed.
                initBinder.registerListener(initListener);
                // the initialization progress dialog
                showDialog(0);
            } else {
                unbindInitService();
                refreshState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The service is gone: drop the binding and decide again from the current settings.
            unbindInitService();
            refreshState();
        }
    };

    /**
     * Each callback moves to the UI thread before it touches the dialog or finishes the activity.
     */
    SudokuInitializeService.ProgressListener initListener = new SudokuInitializeService.ProgressListener() {

        @Override
        public void onProgress(final int nrOfSudokus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // progressDialog is the dialog 0 instance, and the value is measured
                        // against its maximum, initSudokuCount.
                        progressDialog.setProgress(nrOfSudokus);
                    } catch (Throwable t) {
                        // ignore: on destroyed activities setting the progress will fail!
                    }
                }
            });
        }

        @Override
        public void onFinished(final boolean success, final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unbinding first also removes this listener and dismisses dialog 0.
                        unbindInitService();

                        if (success) {
                            // Success re-runs checkDatabaseState to pick the next step.
                            refreshState();
                        } else if (exception != null){
                            String msg = getString(R.string.dialog_db_init_error, exception.getMessage());
                            AppUtils.showDialogAndFinish(SudokuInitializeActivity.this, msg);
                        } else {
                            finish();
                        }
                    } catch (Throwable t) {
                        // ignore: destroyed activities getting progress updates
                    }
                }
            });
        }
    };

    /**
     * Can be called when nothing is bound, because each step checks its own state. A dismissDialog
     * for a dialog that was never shown throws IllegalArgumentException, which is caught.
     */
    private void unbindInitService() {
        if (initBinder != null) {
            // Unregistering before unbinding stops further callbacks into this activity.
            initBinder.unregisterListener(initListener);
        }

        if (initBound) {
            try {
                unbindService(initConnection);
            } catch (Exception e) {}
            initBinder = null;
            initBound = false;
        }

        try {
            // the initialization progress dialog
            dismissDialog(0);
        } catch (IllegalArgumentException iae) {
            // ignore
        }
    }

    // database migration service ////////////////////////////////////////////////////////////////////////////////

    private SudokuMigrateService.MigrateBinder migrateBinder;

    /**
     * Follows the init path. The service is started so it keeps running after an unbind, then
     * bound so migrateConnection can attach the listener and show dialog 1.
     */
    private void startMigrateService() {
        Intent migrateIntent = new Intent(this, SudokuMigrateService.class);
        ComponentName compName = startService(migrateIntent);
        if (compName == null) {
            finish();
        }
        migrateBound = bindService(migrateIntent, migrateConnection, Context.BIND_AUTO_CREATE);
        if (!migrateBound) {
            finish();
        }
    }

    /**
     * The following defines the service connection that connects the Activity to the Service.
     */
    private ServiceConnection migrateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            migrateBinder = (SudokuMigrateService.MigrateBinder) binder;
            if (migrateBinder != null) {
                // Nothing to migrate: skip the dialog and re-evaluate.
                if (!migrateBinder.needsMigration()) {
                    unbindMigrateService();
                    refreshState();
                    return;
                }

                // Registered before dialog 1 appears, because onPrepareDialog for dialog 1 calls
                // continueMigration.
                migrateBinder.registerListener(migrateListener);

                // the migration progress dialog
                showDialog(1);
            } else {
                unbindMigrateService();
                refreshState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            unbindMigrateService();
            refreshState();
        }
    };

    /**
     * Like initListener, it re-enters on the UI thread. A failure that carries no exception
     * finishes without a message.
     */
    SudokuMigrateService.MigrationListener migrateListener = new SudokuMigrateService.MigrationListener() {

        @Override
        public void onMigrationFinished(final boolean success, final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        unbindMigrateService();
                        if (success) {
                            refreshState();
                        } else if (exception != null){
                            String msg = getString(R.string.dialog_db_migrate_error, exception.getMessage());
                            AppUtils.showDialogAndFinish(SudokuInitializeActivity.this, msg);
                        } else {
                            finish();
                        }
                    } catch (Throwable t) {
                        // ignore: destroyed activities getting progress updates
                    }
                }
            });
        }
    };

    private void unbindMigrateService() {
        if (migrateBinder != null) {
            migrateBinder.unregisterListener(migrateListener);
        }

        if (migrateBound) {
            try {
                unbindService(migrateConnection);
            } catch (Exception e) {}
            migrateBinder = null;
            migrateBound = false;
        }

        try {
            // the migration progress dialog
            dismissDialog(1);
        } catch (IllegalArgumentException iae) {
            // ignore
        }
    }

    // import ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.playZoomTransition(this);
        // Only the request code decides what happens next; the result code is not read.
        switch (requestCode) {
            case 0:
                // import of the viewed data
                finish();
                break;
            case 1:
                // import of the extra puzzles
                refreshState();
                break;
        }
    }

    // dialogs //////////////////////////////////////////////////////////////////////////////////

    private ProgressDialog progressDialog;

    /**
     * {@link Dialog} callback. Called when {@link #showDialog(int)} is called.
     * The dialog that is returned will be saved by the Activity (onSaveInstanceState()) and the same object will be passed to onPrepareDialog().
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids: 0 is the init progress, kept in progressDialog for onProgress; 1 is the migration
        // progress; 2 is the reinitialize prompt. Managed dialogs are created once and then
        // reused, so setMax reads initSudokuCount only on first creation.
        switch (id) {
            case 0: {
                // initialization progress
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                // initSudokuCount must already be set; checkDatabaseState sets it before binding.
                progressDialog.setMax(initSudokuCount);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(null);
                progressDialog.setMessage(getString(R.string.dialog_db_init_message));
                return progressDialog;
            }

            case 1: {
                // migration progress
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(null);
                progressDialog.setMessage(getString(R.string.dialog_db_migrate_message));
                return progressDialog;
            }

            case 2: {
                // database not initialized
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_db_not_initialized_title)
                        .setMessage(R.string.dialog_db_not_initialized_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clearing the flag makes the new instance take a branch that
                                // initializes the database.
                                SettingsStore.setBoolean(Setting.DB_HAS_BEEN_INITIALIZED, false, true);
                                Intent intent = new Intent(SudokuInitializeActivity.this, SudokuInitializeActivity.class);
                                launchAndFinish(intent);
                            }
                        })
                        .setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                return builder.create();
            }
        }

        // Unknown ids create no dialog.
        return null;
    }

    /**
     * {@link Dialog} callback, called every time before a managed dialog is shown.
     * Showing a progress dialog lets the bound service start its work.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs before each showing, so the service is released whenever dialog 0 or 1 appears. A
        // null binder, meaning already unbound, is skipped.
        switch (id) {
            case 0: {
                if (initBinder != null) {
                    // Ends the polling loop in the service's onHandleIntent so initialization can
                    // begin.
                    initBinder.setInitReady();
                }
                break;
            }

            case 1: {
                if (migrateBinder != null) {
                    // The migration service's counterpart to setInitReady.
                    migrateBinder.continueMigration();
                }
                break;
            }
        }
    }

    // helpers ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private void showInitLayout() {
        // Called from several branches of checkDatabaseState. The flag keeps repeated calls from
        // replacing the content view.
        if (!layoutShown) {
            Intent intent = getIntent();
            boolean smallerBg = intent.getBooleanExtra(AppUtils.smallMemoryExtra, false);
            int bgImgResId = smallerBg ? R.layout.initscreen_nobgimage : R.layout.initscreen;
            AppUtils.setContentViewOrFallback(this, bgImgResId, R.layout.initscreen_nobgimage);
            layoutShown = true;
        }
    }

    // start the given activity and finish this one
    private void launchAndFinish(final Intent intent) {
        // Locks the activity instance so starting the target, the transition and finish run as one
        // step.
        synchronized (this) {
            startActivity(intent);
            AppUtils.playZoomTransition(SudokuInitializeActivity.this);
            finish();
        }
    }

}
