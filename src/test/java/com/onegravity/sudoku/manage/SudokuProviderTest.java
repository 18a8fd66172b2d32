/*
 * Queries the app's content provider through the application's ContentResolver after storing one
 * folder with one puzzle. The URI path carries the serialized state, difficulty and type filters,
 * each Uri-encoded, then one last segment: "false" for the folder list, or the folder id for that
 * folder's puzzles. The test passes if the folder appears in the first cursor and the second
 * cursor has exactly one row.
 */
package com.onegravity.sudoku.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.Type;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens' cursors: folders and the puzzles of a folder, filtered by the URI segments.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuProviderTest {

    @Test
    public void providerAnswersFolderAndPuzzleQueries() throws Exception {
        FolderStore store = new FolderStore();
        assertTrue(store.getDbHelper().initialize(progress -> { }, 1));
        // createFolder returns the folder's stats; its getPuzzleId is the folder id used in the
        // puzzles URI and for the insert.
        long folderId = store.createFolder("p1", 0, "Listed", false, false, Type.NORMAL, Difficulty.EASY).getPuzzleId();
        store.insertSudoku(folderId, new SudokuGame.Builder().withGridString("530070000600195000098000060800060003400803001700020006060000280000419005000080079")
                .withDifficulty(Difficulty.EASY).build());

        // The sets built with true and a type set holding only NORMAL supply the filter values
        // serialized into the path.
        StateSet states = new StateSet(true);
        DifficultySet difficulties = new DifficultySet(true);
        ModeSet types = new ModeSet();
        types.add(Type.NORMAL);
        // Uri.encode escapes characters such as '/' and ',' inside each serialized set, so they
        // cannot split or change the path segments.
        String filters = Uri.encode(states.serialize()) + "/" + Uri.encode(difficulties.serialize()) + "/" + Uri.encode(types.serialize());
        String base = "content://com.onegravity.sudoku.grabandplay.free2.sudokuprovider/";

        Cursor folders = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(base + "folders/" + filters + "/false"), null, null, null, null);
        boolean found = false;
        // Other folders may be listed too, so the loop only looks for a row named "Listed".
        while (folders.moveToNext()) {
            found |= "Listed".equals(folders.getString(folders.getColumnIndex("name")));
        }
        // Cursors are closed once read; the second is closed after its count is taken.
        folders.close();
        assertTrue(found);

        Cursor sudokus = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(base + "sudokus/" + filters + "/" + folderId), null, null, null, null);
        // The folder's single puzzle must pass the filters as the only row.
        assertEquals(1, sudokus.getCount());
        sudokus.close();
    }
}
