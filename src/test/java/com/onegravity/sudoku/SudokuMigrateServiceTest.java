/*
 * Builds a current database, then rewrites it into an older layout and marks the settings as
 * version 5, so that the migration service has real work to do. The service is created through
 * Robolectric and bound for its MigrateBinder. A listener is registered on the binder and the
 * migration is told to continue. The checks then cover the stored version, one puzzle row's state
 * and difficulty, and the rebuilt statistics table.
 */
package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A database of version 5 (no statistics, no types, no sync columns) is brought to version 9.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuMigrateServiceTest {

    @Test
    public void olderDatabaseIsMigratedToVersion9() throws Exception {
        FolderStore store = new FolderStore();
        // The current schema is created first so that the DROP statements below find their tables;
        // the call must report success.
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        SQLiteDatabase db = store.getDbHelper().getWritableDatabase();
        db.execSQL("DROP TABLE statistics");
        db.execSQL("DROP TABLE folder");
        db.execSQL("DROP TABLE sudoku");
        db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY, name TEXT, created INTEGER, difficulty TEXT, capture_folder INTEGER,"
                + " count_not_played INTEGER, count_playing INTEGER, count_solved INTEGER)");
        db.execSQL("CREATE TABLE sudoku (_id INTEGER PRIMARY KEY, folder_id INTEGER, created INTEGER, data BLOB, last_played INTEGER,"
                + " state TEXT, difficulty TEXT, time_played INTEGER, puzzle_note TEXT)");
        db.execSQL("INSERT INTO folder VALUES (1, 'Old', 0, 'EASY', 0, 0, 1, 0)");
        db.execSQL("INSERT INTO sudoku (_id, folder_id, created, state, difficulty) VALUES (1, 1, 0, 'PLAYING', 'HARD')");
        // Marks the data as version 5, the starting point that the migration is expected to lift
        // to 9.
        SettingsStore.setInt(Setting.DB_VERSION, 5, true);

        SudokuMigrateService service = Robolectric.buildService(SudokuMigrateService.class).create().get();
        SudokuMigrateService.MigrateBinder binder = (SudokuMigrateService.MigrateBinder) service.onBind(new Intent());
        assertTrue(binder.needsMigration());
        final boolean[] finished = new boolean[1];
        // A one-element array lets the lambda record the outcome, since a local variable captured
        // by a lambda must be effectively final.
        binder.registerListener((success, exception) -> finished[0] = success);
        binder.continueMigration();
        // The intent is handled on the test thread rather than on the service's worker, so the
        // migration has run and the listener has fired before the assertions read the flag.
        service.onHandleIntent(new Intent());

        assertTrue(finished[0]);
        assertEquals(9, SettingsStore.getInt(Setting.DB_VERSION));
        SudokuGame game = store.getSudokuWithoutData(1);
        assertEquals(SudokuGame.State.PLAYING, game.getState());
        assertEquals(SudokuGame.Difficulty.HARD, game.getDifficulty());
        // row 16: second difficulty level, second type; the type stands in its own column
        Cursor cursor = store.getDbHelper().getReadableDatabase().rawQuery("SELECT difficulty, sudoku_type, slowest_time FROM statistics WHERE _id=16", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals(2, cursor.getInt(1));
        assertEquals(0, cursor.getInt(2));
        cursor.close();
        assertEquals(140, store.getAllStatistics().size());
    }
}
