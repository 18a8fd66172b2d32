/*
 * Robolectric tests that build a new game from the same 81-character puzzle in each test and drive
 * SudokuGrid editing through its public calls. They check snapshot restore, undo of pencil-mark
 * colour maps, givens carried by copyFrom, saving after a hint note with null, cell listeners that
 * remove themselves, the paused game clock, and undo of edits that recompute candidates. Cells
 * (2,0) and (3,0) are empty in the puzzle and serve as the edited cells.
 */
package com.app.core.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.BitSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Grid editing beside the store: a snapshot brings back the grid as it was, colours included,
 * a pencil-mark colour map is undone, and a copied grid keeps the givens of its source.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuGridTest {

    /**
     * Digits in row order with 0 for empty; the third character is cell (2,0), which the copy test
     * turns into 4.
     */
    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    @Test
    public void restoredSnapshotDropsLaterValuesAndColours() {
        SudokuGrid grid = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid();
        // The snapshot is taken before the mark and the colour, so restoring must remove both.
        grid.takeSnapshot();
        grid.applyMark(2, 0, 4, true, false, false, false);
        grid.applyCellColor(true, 3, 0, 9, CellColor.COLOR3);
        grid.restoreSnapshot();
        assertTrue(grid.cellAt(2, 0).isEmpty());
        assertEquals(CellColor.NOCOLOR, grid.cellAt(3, 0).getColorAt(9));
    }

    @Test
    public void pencilMarkColourMapIsUndoneAndKeepsTheCellColour() {
        SudokuGrid grid = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid();
        grid.applyColor(true, 2, 0, CellColor.COLOR1);
        // Only pencil-mark colour 5 is mapped, and the cell colour set just before must stay as it
        // is.
        grid.applyColorMap(true, 2, 0, java.util.Collections.singletonMap(5, CellColor.COLOR2));
        assertEquals(CellColor.COLOR1, grid.cellAt(2, 0).getColor());
        assertEquals(CellColor.COLOR2, grid.cellAt(2, 0).getColorAt(5));
        // One undo must revert only the colour map, not the earlier applyColor.
        grid.undo(true, true);
        assertEquals(CellColor.NOCOLOR, grid.cellAt(2, 0).getColorAt(5));
        assertEquals(CellColor.COLOR1, grid.cellAt(2, 0).getColor());
    }

    @Test
    public void copiedGridKeepsTheGivensOfItsSource() {
        SudokuGrid grid = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid();
        // The source grid differs only in that cell (2,0) holds a given 4.
        SudokuGrid other = new SudokuGame.Builder().withGridString(PUZZLE.replaceFirst("530", "534")).build().getGrid();
        grid.copyFrom(other, false);
        assertTrue(grid.cellAt(2, 0).isGiven());
        // The 4 survives reset only because copyFrom marked it as a given.
        grid.reset(true);
        assertFalse(grid.cellAt(2, 0).isEmpty());
    }

    @Test
    public void hintNoteWithoutHintGridIsSavedAndUndone() throws Exception {
        SudokuGrid grid = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid();
        // Passing null means a note with no hint grid; save must not throw, and undo must leave
        // (2,0) empty.
        grid.applyNote(true, null);
        grid.save(new ObjectOutputStream(new ByteArrayOutputStream()));
        grid.undo(true, false);
        assertTrue(grid.cellAt(2, 0).isEmpty());
    }

    @Test
    public void listenerRemovingItselfDoesNotStopTheNextListener() {
        Cell cell = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid().cellAt(2, 0);
        int[] notified = new int[1];
        cell.addListener(new Listener() {
            @Override
            public void onChanged() {
                // Removing itself during notification must not stop the second listener, which
                // must be called exactly once.
                cell.removeListener(this);
            }
        });
        cell.addListener(() -> notified[0]++);
        cell.setValue(4, false);
        assertEquals(1, notified[0]);
    }

    @Test
    public void timeAddedWhilePausedDoesNotStartTheClock() {
        SudokuGame game = new SudokuGame.Builder().withGridString(PUZZLE).build();
        game.resume();
        game.pause();
        long played = game.getTimePlayed();
        // While paused, added time counts exactly once, and the 5 seconds on the shadow clock must
        // add nothing.
        game.addTimePlayed(1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(played + 1000, game.getTimePlayed());
    }

    @Test
    public void undoOfAStepThatRecomputesCandidatesBringsBackTheCellsOwnMarks() {
        SudokuGrid grid = new SudokuGame.Builder().withGridString(PUZZLE).build().getGrid();
        BitSet marks = new BitSet();
        marks.set(1);
        marks.set(2);
        // Sets candidates {1, 2} on cell (2,0) before the recomputing digit entry.
        grid.applyLine(2, 0, true, false, 0, false, true, marks, false, false);
        // a digit entered with the candidates recomputed, then undone
        grid.applyLine(2, 0, true, true, 4, false, false, null, false, true);
        grid.undo(true, false);
        // BitSet.toString prints set bits as "{1, 2}", so undo must bring back exactly the cell's
        // own marks.
        assertEquals("{1, 2}", grid.cellAt(2, 0).getCandidates().toString());
        // a cleared cell with the candidates recomputed, then undone
        grid.applyMark(3, 0, 6, false, true, false, false);
        // Clears the 6 with candidates recomputed; undo must restore the value 6 and leave the
        // candidates empty.
        grid.applyToggle(3, 0, true, false, true);
        grid.undo(true, false);
        assertEquals(6, grid.cellAt(3, 0).getValue());
        assertTrue(grid.cellAt(3, 0).getCandidates().isEmpty());
    }
}
