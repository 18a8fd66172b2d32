package com.cloud.sync.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.core.cloud2.CloudProviders;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.State;
import com.app.core.grid.SudokuGame.Type;
import com.app.core.snapshot.SnapshotSaver;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Games and settings saved as snapshots in the Dropbox folder (through the Dropbox SDK and the
 * stand-in of its servers), then loaded, merged with another device's and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

    private static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    private FolderStore store;
    private long folderId;

    @Before
    public void setUp() throws Exception {
        System.setProperty("cloud.folder", cloud.getRoot().getPath());
        store = new FolderStore();
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        folderId = store.createFolder("f1", 0, "Folder", false, false, Type.NORMAL, Difficulty.EASY).getPuzzleId();
        // signed in with Dropbox before: its token and the active provider are stored
        RuntimeEnvironment.getApplication().getSharedPreferences("cloud_storage_prefs", Context.MODE_PRIVATE).edit()
                .putString("access_token_DropboxProvider", "token-user").commit();
        SettingsStore.setString(Setting.CLOUD_SYNC_PROVIDER_ACTIVE, "DROPBOX", true);
        forgetProviders();
        CloudProviders.logIn();
    }

    /** The providers of the slots are loaded again from the settings of the next test's app. */
    @After
    public void forgetProviders() throws Exception {
        Field slots = CloudProviders.class.getDeclaredField("slots");
        slots.setAccessible(true);
        slots.set(null, null);
    }

    private File[] snapshots(final String kind) {
        return new File(cloud.getRoot(), "DROPBOX").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("sudoku10k_" + kind + "_");
            }
        });
    }

    /** The snapshot as another device would have written it: its name carries the other client id. */
    private static void fromOtherDevice(File snapshot) {
        String[] parts = snapshot.getName().split("_");
        parts[2] = "OTHERDEV";
        assertTrue(snapshot.renameTo(new File(snapshot.getParentFile(), String.join("_", parts))));
    }

    private static SudokuGame game(String id, State state, long modified) {
        return new SudokuGame.Builder().withUniqueId(id).withGridString(PUZZLE).withState(state).withModified(modified).build();
    }

    @Test
    public void theSolvedPuzzleOfAnotherDeviceIsMergedIntoThisOne() {
        // the other device solved the puzzle and saved its games
        long id = store.insertSudoku(folderId, game("s1", State.SOLVED, 2000));
        assertTrue(SnapshotSaver.saveGames());
        assertEquals(1, snapshots("games").length);
        fromOtherDevice(snapshots("games")[0]);

        // this device played the same puzzle earlier and has one of its own
        store.updateSudokuRecord(id, game("s1", State.PLAYING, 1000), true);
        store.insertSudoku(folderId, game("s2", State.NOT_PLAYED, 1500));
        SettingsStore.setLong(Setting.GAMES_LAST_SAVED, 0, false);
        assertTrue(SnapshotSaver.saveGames());
        assertEquals(2, snapshots("games").length);

        SettingsStore.setLong(Setting.GAMES_LAST_LOADED, 0, false);
        assertTrue(SnapshotLoader.loadGames());

        assertEquals(1, snapshots("games").length);
        assertEquals(State.SOLVED, store.getSudokuByUniqueId("s1").getState());
        assertNotNull(store.getSudokuByUniqueId("s2"));
    }

    @Test
    public void theNewestSettingsWin() throws Exception {
        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, false, true);
        assertTrue(SnapshotSaver.saveSettings());
        File older = snapshots("settings")[0];
        byte[] olderContent = Files.readAllBytes(older.toPath());
        Thread.sleep(5);

        // the other device's settings are newer
        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, true, true);
        assertTrue(SnapshotSaver.saveSettings());
        fromOtherDevice(snapshots("settings")[0]);
        Files.write(older.toPath(), olderContent);

        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, false, false);
        SettingsStore.setLong(Setting.SETTINGS_LAST_LOADED, 0, false);
        assertTrue(SnapshotLoader.loadSettings());

        assertTrue(SettingsStore.getBoolean(Setting.LEFTY_PLAYER));
        assertEquals(1, snapshots("settings").length);
        assertFalse(snapshots("settings")[0].getName().contains("OTHERDEV"));
    }
}
