/*
 * Checks the first launch end to end. The database file is absent at the start, and the launcher
 * intent is run through AppHost, which delivers the services the app starts. Afterwards the file
 * exists, the settings record an initialized database of version 9, and the top activity is the
 * grab-and-play screen.
 */
package com.onegravity.sudoku;

import android.content.Intent;

import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SudokuInitializeActivityTest {

    @Test
    public void firstStartMakesTheDatabaseThenOpensTheMainScreen() {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("sudokugrabnplay");
        // Each test has an app of its own and so has no database yet, which lets the later
        // assertion show that the launch made it.
        assertFalse(db.exists());
        AppHost host = new AppHost();
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SudokuInitializeActivity.class)
                .setAction(Intent.ACTION_MAIN);

        host.start(launcher, 60000);

        assertTrue(db.exists());
        assertTrue(SettingsStore.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED));
        assertEquals(9, SettingsStore.getInt(Setting.DB_VERSION));
        assertEquals("com.onegravity.sudoku.grabandplay.SudokuGrabAndPlayActivity", host.top().getClass().getName());
    }
}
