/*
 * Reports naked singles in two passes. The first visits cells through the Block2 units and takes
 * those whose stored candidates hold one value. The second takes empty cells with one candidate in
 * a SudokuGrid built from the grid. Hints from the first pass carry hasCandidates true and those
 * from the second false, which selects their title and template; a cell meeting both tests is
 * reported by each pass.
 */
package com.soltevik.app.naked;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.step.ClueStep;
import com.soltevik.bitset.SudokuGrid;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;

import java.util.BitSet;

public final class NakedSingleFinder implements ClueStep {

    /**
     * Rebuilt on every check, it holds the SudokuGrid from the latest call.
     */
    private SudokuGrid candidates;

    @Override
    public void check(final Grid2 grid, final HintListener listener) throws PuzzleException,
                InterruptedException {
        // Interruption is checked once per unit in this pass.
        for (Unit block : grid.getUnits(Block2.class)) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            for (Cell cell : block.getCells()) {
                BitSet bits = cell.getCandidates();
                // There is no emptiness test here; any cell whose stored candidate set has exactly
                // one value is reported.
                if (bits.cardinality() == 1) {
                    int candidate = bits.nextSetBit(0);
                    listener.addHint(new NakedSingleHint(cell, candidate, grid.getCellsWithValue(candidate),
                            grid.getRemovableCandidates(new Integer[]{candidate}), true));
                }
            }
        }

        findSinglesFromCandidates(grid, listener);
    }

    private void findSinglesFromCandidates(final Grid2 grid, final HintListener listener) throws PuzzleException {
        candidates = new SudokuGrid(grid);

        // x is a flat index from 0 to 80, used both for the SudokuGrid and for grid.getCell.
        for (int x = 0; x < 81; x++) {
            if (candidates.isCellEmpty(x)) {
                BitSet bits = candidates.candidatesAt(x);
                if (bits.cardinality() == 1) {
                    Cell cell = grid.getCell(x);
                    int candidate = bits.nextSetBit(0);
                    listener.addHint(new NakedSingleHint(cell, candidate, grid.getCellsWithValue(candidate),
                            grid.getRemovableCandidates(new Integer[]{candidate}), false));
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return HintType.getFormattedString(StringIds.producer_naked_singles);
    }
}
