/*
 * Finds locked candidates. For each pair of intersecting units, a digit is locked when its
 * positions in the first unit number at least two and all lie in the second unit. The digit is
 * then removed from the second unit's cells outside the first. Cages are paired with blocks, rows
 * and columns in both directions only when the grid has cages. Blocks are always paired with
 * columns and rows both ways. Each hint is a FishHint with the locked unit stored first.
 */
package com.dravorio.sudoku.fish;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.bitset.BitSetUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Calculates locked candidate hints for a grid. */
public final class LockedCandidatesStrategy 
                                 implements Finder {
    /**
     * Scratch set reused for every unit pair and digit; it holds only the latest fillPositions
     * result.
     */
    private BitSet mask = new BitSet(9);

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
	public final void check(final Grid2 g,
            final HintListener callback) throws PuzzleException,
                                      InterruptedException {
        if (g.hasCages()) {
            searchLocked(g, Block.class, CageHint.class, callback);
            searchLocked(g, Block2.class, CageHint.class, callback);
            searchLocked(g, Column.class, CageHint.class, callback);
            searchLocked(g, CageHint.class, Block.class, callback);
            searchLocked(g, CageHint.class, Block2.class, callback);
            searchLocked(g, CageHint.class, Column.class, callback);
        }
        // The order of these calls sets the order in which hints reach the callback.
        searchLocked(g, Block.class, Column.class, callback);
        searchLocked(g, Block.class, Block2.class, callback);
        searchLocked(g, Column.class, Block.class, callback);
        searchLocked(g, Block2.class, Block.class, callback);
    }

    private <S extends Unit, T extends Unit> void searchLocked(
                                 final Grid2 g,
                                 final Class<S> set1,
                                 final Class<T> set2,
                                 final HintListener callback)
                                         throws PuzzleException,
                                                InterruptedException {
        for (final Unit locked : g.getUnits(set1)) {
            for (final Unit unit : g.getUnits(set2)) {

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // Disjoint unit pairs cannot lock a digit, so they are skipped.
                if (locked.intersects(unit)) {
                    final List<Cell> otherCells = unit.getCells();
                    /* only look at values that have two or more cells
                     * in the unit */
                    for (int value = 1; value <= 9; value++) {
                        locked.fillPositions(mask, value);
                        // Digits with zero or one position in the locked unit are skipped.
                        if (mask.cardinality() > 1) {
                            boolean found = true;
                            /* is this group for the value in one unit line ? */
                            for (int i = 0; i < 9; i++) {
                                if (mask.get(i)
                                    && !otherCells.contains(locked.getCell(i))) {
                                    found = false;
                                }
                            }

                            if (found) {
                                final PuzzleStep hint =
                                    buildLockedHint(locked, unit, value);
                                if (hint != null && hint.hasCandidates()) {
                                    callback.addHint(hint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static PuzzleStep buildLockedHint(final Unit xUnit,
                                                 final Unit yUnit,
                                                 final int v) {
        /* cells of the other unit outside the locked unit
         * that hold the value are eliminations */
        Map<Cell, BitSet> map = null;
        final List<Cell> xCells = xUnit.getCells();

        for (int i = 0; i < 9; i++) {
            final Cell c = yUnit.getCell(i);
            if (xCells.contains(c) || !c.hasCandidate(v)) {
                continue;
            }
            if (map == null) {
                map = new HashMap<Cell, BitSet>();
            }
            map.put(c, BitSetUtil.singleton(v));
        }

        FishHint hint = null;
        if (map != null) {
            /* cells shared by both units that hold the value */
            final List<Cell> aligned = new ArrayList<Cell>();
            for (int i = 0; i < 9; i++) {
                final Cell c = yUnit.getCell(i);
                if (xCells.contains(c) && c.hasCandidate(v)) {
                    aligned.add(c);
                }
            }
            final Map<Cell, BitSet> candidates =
                new HashMap<Cell, BitSet>();
            for (int i = 0; i < 9; i++) {
                final Cell c = xUnit.getCell(i);
                if (c.hasCandidate(v)) {
                    candidates.put(c, BitSetUtil.singleton(v));
                }
            }
            final Cell[] acells = new Cell[aligned.size()];
            aligned.toArray(acells);
            // The unit order puts the locked unit at sets[0], which FishHint tests for Block to
            // choose between pointing and claiming.
            hint = new FishHint(acells, v, candidates, map, xUnit, yUnit);
        }
        return hint;
    }

    @Override
	public final String getTitle() {
        // One producer name covers every unit combination searched here.
        return HintType.getFormattedString(ResourceIds.StringIds.producer_locked_candidates, new Object[0]);
    }
}
