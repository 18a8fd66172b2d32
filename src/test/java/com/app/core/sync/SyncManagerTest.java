/*
 * Checks how SyncManager merges two devices' snapshots. Each device's folder and games are written
 * with the app's own writers into a byte array and read back into a SyncManager. The merged result
 * is written out again and read in the same folder-then-games order, so every case goes through
 * the real stream format. The expected strings record, per game id, which copy survived: its
 * state, its modified time and its last-played time.
 */
package com.app.core.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.State;
import com.app.core.reader.ObjectDataReader;
import com.app.core.writer.ObjectDataWriter;
import com.database.folders.PuzzleStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The merge rules of two devices' games, each read from its snapshot stream. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * The one grid all games share, so the merge cases differ only in id, state and times.
     */
    private static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    /**
     * All games sit in folder "f", the unique id that folder() gives its single folder.
     */
    private static SudokuGame game(String id, State state, long modified, long lastPlayed) {
        return new SudokuGame.Builder().withUniqueId(id).withFolderUniqueId("f").withGridString(PUZZLE)
                .withState(state).withModified(modified).withLastPlayed(lastPlayed).build();
    }

    private static PuzzleStats folder(String name, long modified) {
        return new PuzzleStats(-1, "f", modified, name, false, false, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.EASY, 0, 0, 0);
    }

    /** A device's snapshot as the app writes and reads it. */
    private static SyncManager device(PuzzleStats folder, SudokuGame... games) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectDataWriter writer = new ObjectDataWriter(bytes);
        FolderStore folders = new FolderStore(Arrays.asList(folder));
        // Folders are written first and the games after them, with the folder store at hand;
        // states() reads them back in that same order.
        folders.writeFolders(writer);
        new SudokuStore(Arrays.asList(games)).writeSudokus(writer, folders);
        writer.close();
        return new SyncManager().readFrom(new ObjectDataReader(new ByteArrayInputStream(bytes.toByteArray())));
    }

    private static List<String> states(SyncManager merged) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectDataWriter writer = new ObjectDataWriter(bytes);
        merged.writeTo(writer);
        writer.close();
        ObjectDataReader reader = new ObjectDataReader(new ByteArrayInputStream(bytes.toByteArray()));
        FolderStore folders = new FolderStore().readFolders(reader);
        SudokuStore sudokus = new SudokuStore().readSudokus(reader);
        List<String> states = new ArrayList<>();
        // A fixed id order makes the list comparable, and an id missing from the merge shows as
        // "id=null".
        for (String id : new String[] {"newer", "deleted", "lastPlayed", "solved", "unsolved", "onlyA", "onlyB"}) {
            SudokuGame game = sudokus.getSudokuIndex().get(id);
            states.add(id + "=" + (game == null ? null : game.getState() + "@" + game.getModified() + "/" + game.getLastPlayed()));
        }
        states.add("folder=" + folders.getFolderIndex().get("f").getName());
        return states;
    }

    @Test
    public void gamesMergeByModifiedTimeThenDeletedThenLastPlayedThenSolved() throws Exception {
        // Device A is older on the folder (10 against 20) but newer on game "newer" (modified 200
        // against 100).
        SyncManager a = device(folder("old name", 10),
                game("newer", State.PLAYING, 200, 0),
                game("deleted", State.PLAYING, 100, 50),
                game("lastPlayed", State.PLAYING, 100, 70),
                game("solved", State.SOLVED, 100, 10),
                game("unsolved", State.NOT_PLAYED, 100, 10),
                game("onlyA", State.PLAYING, 100, 0));
        SyncManager b = device(folder("new name", 20),
                game("newer", State.SOLVED, 100, 90),
                game("deleted", State.DELETED, 100, 0),
                game("lastPlayed", State.PLAYING, 100, 80),
                game("solved", State.PLAYING, 100, 90),
                game("unsolved", State.PLAYING, 100, 30),
                game("onlyB", State.SOLVED, 100, 0));

        // Traced per id: "newer" keeps A's copy for its later modified time, though B's copy is
        // solved. "deleted" takes B's deletion at equal times. "lastPlayed" takes the later play,
        // 80 over 70. "solved" keeps A's solved copy over B's copy played later, 90 against 10.
        // "unsolved" takes B's played copy. Ids on one side only are kept, and the folder takes
        // B's name for its later time.
        assertEquals(Arrays.asList(
                "newer=PLAYING@200/0",
                "deleted=DELETED@100/0",
                "lastPlayed=PLAYING@100/80",
                "solved=SOLVED@100/10",
                "unsolved=PLAYING@100/30",
                "onlyA=PLAYING@100/0",
                "onlyB=SOLVED@100/0",
                "folder=new name"), states(a.merge(b)));
    }

    @Test
    public void mergeWithAnUnreadableSnapshotKeepsTheOtherGames() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A writer closed without writing gives an empty stream; readFrom must still return a
        // manager that merge accepts.
        new ObjectDataWriter(bytes).close();
        SyncManager unreadable = new SyncManager().readFrom(new ObjectDataReader(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(states(device(folder("name", 10), game("onlyA", State.PLAYING, 100, 0)).merge(unreadable)).contains("onlyA=PLAYING@100/0"));
    }
}
