/*
 * Searches a grid for fish of a fixed size on any digit, in both orientations, sending each hint
 * that has candidates to the callback. Each combination of size base units is enumerated, and the
 * positions of each digit are collected per unit and then merged into a union. In basic mode, a
 * union of exactly size positions means the digit is confined to size cover units, and the digit's
 * other cover-unit candidates are eliminated. In finned mode, one base unit's unshared positions
 * are treated as fins, and an elimination is kept only if every fin sees it. The size and the mode
 * are fixed per instance.
 */
package com.dravorio.sudoku.fish;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CellLookup;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.bitset.BitSetCombiner;
import com.soltevik.bitset.BitSetIterator;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Calculates various fish (X-wing, Swordfish, and Jellyfish)
 * hints from a grid. */
public final class FishStrategy
                       implements Finder {
    /**
     * Number of base units per fish; getTitle names sizes 2, 3 and 4.
     */
    private final int size;
    /**
     * Chooses exactly one branch in searchFish, so a single instance finds either basic or finned
     * fish, never both.
     */
    private final boolean finned;

    public FishStrategy(final int n, final boolean f) {
        size = n;
        finned = f;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void check(final Grid2 g,
            final HintListener callback) throws PuzzleException,
            InterruptedException {
        // Both orientations are searched: Column units as base with Block2 (the rows) as cover,
        // then the reverse.
        searchFish(g, Column.class, Block2.class, callback);
        // The columns go first as the base units, then the rows.
        searchFish(g, Block2.class, Column.class, callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private<S extends Unit, T extends Unit> void searchFish(final Grid2 g,
                            final Class<S> set1, final Class<T> set2,
                            final HintListener callback)
                                    throws PuzzleException, InterruptedException {
        // Enumerates sets of size distinct unit indices out of 9; it is reset before the first
        // advance.
        final Combinations combinator = new Combinations(size, 9);
        // One positions set per chosen base unit, allocated on first use and refilled for every
        // digit and combination.
        final BitSet[] sets = new BitSet[size];
        // Created lazily, then reset for each new fin set so it can be reused.
        BitSetIterator finnedCellIterator = null;
        // Indexed by digit 1 to 9; slot 0 is unused.
        final int[] valuesSolved = new int[10];
        for (int value = 1; value <= 9; value++) {
            valuesSolved[value] = g.countPlaced(value);
        }
        final Unit[] units = g.getUnits(set1);
        final Unit[] otherUnits = g.getUnits(set2);

        combinator.reset();
        while (combinator.advance()) {
            // Thread.interrupted clears the flag before the exception is thrown, so the
            // interruption is reported once per search.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            final int[] indices = combinator.currentIndices();
            // Marks the chosen base unit indices. Position u inside a cover unit lies on base unit
            // u, so the builders can test cover positions directly against this set.
            final BitSet uset = new BitSet(9);
            for (int u = 0; u < indices.length; u++) {
                uset.set(indices[u]);
            }
            for (int value = 1; value <= 9; value++) {
                // A digit placed k times leaves 9 - k open units. For example, size 3 needs at
                // least 6, so any digit placed more than 3 times is skipped.
                if (9 - valuesSolved[value] >= 2 * size) {
                    /* collect the positions of the value in each selected unit */
                    for (int j = 0; j < size; j++) {
                        if (sets[j] == null) {
                            sets[j] = new BitSet();
                        }
                        final Unit our = units[indices[j]];
                        our.fillPositions(sets[j], value);
                    }
                    /* union of the positions over the selected units */
                    final BitSet union = BitSetCombiner.unionWithCardinality(sets, size, true);
                    // An X-wing example: columns 2 and 7 hold the digit only in rows 1 and 5, so
                    // the union is {1,5} with cardinality 2, which equals size.
                    if (!finned && union != null && union.cardinality() == size) {
                        /* possibility of fish */
                        final PuzzleStep hint = buildFishHint(units, otherUnits, uset, union, value);
                        if (hint != null && hint.hasCandidates()) {
                            callback.addHint(hint);
                        }
                    } else if (finned && union != null) {
                        /* try each selected unit as the one holding the fins */
                        for (int j = 0; j < size; j++) {
                            // Cloned so that sets[j] stays intact for the other j values and for
                            // hasIsolatedCell.
                            final BitSet intersection = (BitSet) sets[j].clone();
                            for (int k = 0; k < size; k++) {
                                if (k == j) {
                                    continue;
                                }
                                /* keep only the positions not shared with the other units */
                                intersection.andNot(sets[k]);
                            }
                            // Positions beyond size are the expected fins; a size 2 union of three
                            // positions means one fin.
                            final int finsCount = union.cardinality() - size;
                            // This unit is the fin unit only if its unshared positions account for
                            // exactly that surplus, so removing them leaves size cover positions.
                            if (intersection.cardinality() == finsCount) {
                                // int[] keys use identity equality, so each fin's array of visible
                                // cells stays a separate entry.
                                final Set<int[]> controls = new HashSet<int[]>();
                                if (finnedCellIterator == null) {
                                    finnedCellIterator = new BitSetIterator<>(intersection);
                                } else {
                                    finnedCellIterator.reset(intersection);
                                }
                                while (finnedCellIterator.hasNext()) {
                                    final int idx = finnedCellIterator.nextIndex();
                                    final Cell f = units[indices[j]].getCell(idx);
                                    controls.add(CellLookup.getVisibleIndices(g, f.getX(), f.getY()));
                                }
                                final PuzzleStep hint = buildFinnedHint(units, otherUnits, uset,
                                        union, value, intersection, controls, hasIsolatedCell(sets, intersection));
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

    /**
     * For each base unit, this finds the positions no other chosen unit shares. It returns true at
     * the first unit with exactly one such position, provided that set differs from ignore, the
     * fin positions.
     */
    private boolean hasIsolatedCell(final BitSet[] sets,
                                    final BitSet ignore) {
        boolean foundIsolatedCell = false;
        for (int j = 0; j < size; j++) {
            final BitSet isolationSet = (BitSet) sets[j].clone();
            for (int k = 0; k < size; k++) {
                 if (k == j) { continue; }
                 isolationSet.andNot(sets[k]);
            }
            if (isolationSet.cardinality() == 1 && !isolationSet.equals(ignore)) {
                /* a unit other than the fin set has a single unshared position,
                 * which marks the fish as sashimi */
                foundIsolatedCell = true;
                break;
            }
        }
        return foundIsolatedCell;
    }

    /**
     * unitLines holds the cover indices from the union, and intersection holds those that are fin
     * positions. Fin cover units are skipped. A candidate in the remaining cover units outside the
     * base units is eliminated only if every fin sees it.
     */
    private static<S extends Unit, T extends Unit>
            PuzzleStep buildFinnedHint(
                    final S[] units,
                    final T[] otherUnits,
                    final BitSet unitCells, final BitSet unitLines,
                    final int value, final BitSet intersection,
                    final Set<int[]> controlCellIndices, final boolean isolatedCell) {
        PuzzleStep hint = null;
        /* finned fish */
        Map<Cell, BitSet> eliminations = null;
        final BitSet extras = new BitSet();
        /* check the cover units that are not fin positions
         * for candidates 'value' outside the base units */
        for (int u = 0; u < 9; u++) {
            if (!unitLines.get(u) || intersection.get(u)) {
                continue;
            }
            final Unit otherUnit = otherUnits[u];
            otherUnit.fillPositions(extras, value);
            /* remove from this set all the candidate cells in the units
             * used for the base cells of this fish */
            extras.andNot(unitCells);
            if (extras.isEmpty()) {
                continue;
            }
            /* add cells in extras whose index appears
             * in the control indices of every fin cell. */
            for (int e = 0; e < 9; e++) {
                if (extras.get(e)) {
                    final Cell c = otherUnit.getCell(e);
                    // Row-major index, x + y * 9; for example, x=3 and y=2 gives 21. It is
                    // compared against each fin's array of visible indices.
                    final int idx = c.getX() + c.getY() * 9;
                    boolean add = true;
                    // The cell is rejected as soon as one fin's array lacks it. If
                    // controlCellIndices is empty, which happens when finsCount is 0, every extra
                    // is accepted.
                    for (final int[] controls : controlCellIndices) {
                        boolean found = false;
                        for (final int control : controls) {
                            if (control == idx) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                        add = false;
                        break;
                    }
                    if (add) {
                        if (eliminations == null) {
                            eliminations = new HashMap<Cell, BitSet>();
                        }
                        eliminations.put(c, BitSetUtil.singleton(value));
                    }
                }
            }
        }
        // The pattern cells are the crossings of base unit u and cover unit l that hold the digit.
        // Those on fin cover units are filed as fins and the rest as fish candidates.
        if (eliminations != null && !eliminations.isEmpty()) {
            final List<Cell> xCells = new ArrayList<Cell>();
            final Map<Cell, BitSet> candidates = new HashMap<Cell, BitSet>();
            final Map<Cell, BitSet> finnedCandidates = new HashMap<Cell, BitSet>();
            /* collect cells used in the fish */
            for (int u = 0; u < 9; u++) {
                if (!unitCells.get(u)) {
                    continue;
                }
                for (int l = 0; l < 9; l++) {
                    if (!unitLines.get(l)) {
                        continue;
                    }
                    final Cell f = otherUnits[l].getCell(u);
                    if (f.hasCandidate(value)) {
                        xCells.add(f);
                        if (!intersection.get(l)) {
                            candidates.put(f, BitSetUtil.singleton(value));
                        }
                        if (intersection.get(l)) {
                            finnedCandidates.put(f, BitSetUtil.singleton(value));
                        }
                    }
                }
            }
            final Cell[] cells = new Cell[xCells.size()];
            xCells.toArray(cells);
            // The fin cover units are left out, so only the true cover units are paired with the
            // base units.
            final Unit[] fishLines = interleaveSets(units, unitCells, otherUnits, unitLines, intersection);
            hint = new FishHint(cells, value, candidates, finnedCandidates, isolatedCell, eliminations, fishLines);
        }
        return hint;
    }

    /**
     * Basic fish: every digit position on a chosen cover unit that lies outside the chosen base
     * units is eliminated, and no hint is built if there are none.
     */
    private static<S extends Unit, T extends Unit> PuzzleStep buildFishHint(
                         final S[] units,
                         final T[] otherUnits,
                         final BitSet unitCells, final BitSet unitLines,
                         final int value) {
        final Map<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();
        /* positions of the value on the cover units
         * outside the base units are eliminations */
        for (int u = 0; u < 9; u++) {
            if (!unitLines.get(u)) {
                continue;
            }
            final Unit otherUnit = otherUnits[u];
            final BitSet indices = otherUnit.getPositions(value);
            indices.andNot(unitCells);
            /* all that remains are the elims. */
            if (indices.isEmpty()) {
                continue;
            }
            for (int i = 0; i < 9; i++) {
                if (indices.get(i)) {
                    eliminations.put(otherUnit.getCell(i),
                            BitSetUtil.singleton(value));
                }
            }
        }
        PuzzleStep hint = null;
        if (!eliminations.isEmpty()) {
            final List<Cell> xCells = new ArrayList<Cell>();
            final Map<Cell, BitSet> candidates = new HashMap<Cell, BitSet>();
            for (int u = 0; u < 9; u++) {
                if (!unitCells.get(u)) {
                    /* only unit cells 
                     * part of the fish are candidates */
                    continue;
                }
                for (int l = 0; l < 9; l++) {
                    if (!unitLines.get(l)) {
                        /* only unit lines crossing
                         * part of the fish are candidates */
                        continue;
                    }
                    final Cell f = otherUnits[l].getCell(u);
                    if (f.hasCandidate(value)) {
                        /* the cell needs to contain
                         * a candidate for the value. */
                        xCells.add(f);
                        candidates.put(f, BitSetUtil.singleton(value));
                    }
                }
            }
            final Cell[] cells = new Cell[xCells.size()];
            xCells.toArray(cells);
            // noSets excludes no cover units.
            final Unit[] fishLines = interleaveSets(units, unitCells, otherUnits, unitLines, noSets);
            hint = new FishHint(cells, value, candidates, eliminations, fishLines);
        }
        return hint;
    }

    /** Pairs each base unit with a cover unit, skipping the cover units in notLines. */
    private static<S extends Unit, T extends Unit> Unit[] interleaveSets(final S[] units,
                         final BitSet unitCells, final T[] otherUnits, final BitSet unitLines,
                         final BitSet notLines) {
        // Units are paired in ascending index order. The result length is twice the base count,
        // and ysUnits needs at least that many entries. Any cover units beyond the base count are
        // dropped.
        final List<Unit> xUnits = new ArrayList<Unit>();
        final List<Unit> ysUnits = new ArrayList<Unit>();
        for (int u = 0; u < 9; u++) {
            if (unitCells.get(u)) {
                xUnits.add(units[u]);
            }
            if (!unitLines.get(u) || notLines.get(u)) {
                continue;
            }
            ysUnits.add(otherUnits[u]);
        }
        final Unit[] lines = new Unit[xUnits.size() + ysUnits.size()];
        for (int i = 0; i < xUnits.size(); i++) {
            lines[i * 2] = xUnits.get(i);
            lines[i * 2 + 1] = ysUnits.get(i);
        }
        return lines;
    }
    
    /**
     * Shared empty set, passed only as a read-only argument.
     */
    private static final BitSet noSets = new BitSet();

    @Override
    public final String getTitle() {
        // Sizes outside 2 to 4 keep the plain X-wing producer name.
        int idString = ResourceIds.StringIds.producer_xwing;
	    switch (size) {
	        case 2:
	            idString = (finned
	                ? ResourceIds.StringIds.producer_finned_xwing
	                : ResourceIds.StringIds.producer_xwing);
	            break;
	        case 3:
	            idString = (finned
	                ? ResourceIds.StringIds.producer_finned_swordfish
	                : ResourceIds.StringIds.producer_swordfish);
	            break;
	        case 4:
	            idString = (finned
	                ? ResourceIds.StringIds.producer_finned_jellyfish
	                : ResourceIds.StringIds.producer_jellyfish);
	            break;
        }
        return HintType.getFormattedString(idString, new Object[0]);
	}
}
