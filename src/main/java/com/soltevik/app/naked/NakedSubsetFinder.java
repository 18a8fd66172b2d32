/*
 * Finds naked subsets of a fixed size, checking cage units first when the grid has cages, then
 * Block, Column and Block2 units. For each unit it tries each choice of size cell positions out of
 * nine and unions their candidates. When BitSetCombiner returns a union, buildStep collects the
 * union values still held by the unit's other cells. A hint is reported only when such
 * eliminations exist.
 */
package com.soltevik.app.naked;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.bitset.BitSetCombiner;
import com.soltevik.bitset.Combinations;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NakedSubsetFinder implements Finder {

    /**
     * Subset size; it also sets the length of each hint's values array and picks the title
     * resource.
     */
    private int size;

    public NakedSubsetFinder(final int size) {
        this.size = size;
    }

    @Override
    public void check(final Grid2 grid, final HintListener listener) throws PuzzleException,
                InterruptedException {

        if (grid.hasCages()) {
            findSubsetsInUnits(grid, CageHint.class, listener);
        }
        findSubsetsInUnits(grid, Block.class, listener);
        findSubsetsInUnits(grid, Column.class, listener);
        findSubsetsInUnits(grid, Block2.class, listener);
    }

    private <T extends Unit> void findSubsetsInUnits(final Grid2 grid, final Class<T> clazz,
                final HintListener listener) throws PuzzleException, InterruptedException {

        Unit[] units = grid.getUnits(clazz);
        // Combinations of size indices out of 9, reset per unit; the indices select cells by
        // position within the unit.
        Combinations combinations = new Combinations(size, 9);
        // cells and bits are reused for every combination, which is why buildStep clones the
        // subset.
        Cell[] cells = new Cell[size];
        BitSet[] bits = new BitSet[size];

        for (Unit unit : units) {
            // A unit needs at least twice size empty cells, for example 4 for pairs and 8 for
            // quads, or it is skipped.
            if (unit.getEmptyCellCount() < size * 2) {
                continue;
            }

            combinations.reset();
            while (combinations.advance()) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                int[] indices = combinations.currentIndices();
                for (int i = 0; i < cells.length; ++i) {
                    cells[i] = unit.getCell(indices[i]);
                }

                for (int i = 0; i < size; ++i) {
                    bits[i] = cells[i].getCandidates();
                }

                // A null union means the combination is skipped.
                BitSet union = BitSetCombiner.unionWithCardinality(bits, size);
                if (union == null) {
                    continue;
                }

                PuzzleStep step = buildStep(unit, cells, union);
                // buildStep returns null when no other cell of the unit holds a union value. Only
                // steps that have eliminations are reported.
                if (step == null || !step.hasCandidates()) {
                    continue;
                }

                listener.addHint(step);
            }
        }
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private PuzzleStep buildStep(final Unit unit, final Cell[] subset, final BitSet union) {
        Map<Cell, BitSet> links = new HashMap<>();

        // Each unit cell outside the subset is checked for union values it still holds: with union
        // {2,5}, a cell with {2,5,7} gets the elimination set {2,5}, while a cell with {1,7} gets
        // none.
        for (int j = 0; j < 9; ++j) {
            Cell other = unit.getCell(j);

            // contains compares other against the subset cells with Cell.equals.
            if (Arrays.asList(subset).contains(other)) {
                continue;
            }

            BitSet bits = null;
            for (int k = 1; k <= 9; ++k) {
                if (union.get(k) && other.hasCandidate(k)) {
                    if (bits == null) {
                        bits = new BitSet(10);
                    }
                    bits.set(k);

                }
            }

            if (bits == null || bits.isEmpty()) {
                continue;
            }

            links.put(other, bits);
        }

        // No cell outside the subset holds a union value, so there is nothing to eliminate.
        if (links.isEmpty()) {
            return null;
        }

        int[] values = new int[size];
        // The local size shadows the field and counts values written; the union's digits land in
        // ascending order.
        int size = 0;
        for (int i = 1; i <= 9; ++i) {
            if (union.get(i)) {
                values[size++] = i;
            }
        }

        Map<Cell, BitSet> candidates = new LinkedHashMap<>();

        for (Cell cell : subset) {
            // The or into a fresh BitSet copies union first, so the following and changes neither
            // union nor the cell's candidate set.
            BitSet bits = new BitSet(10);
            bits.or(union);
            bits.and(cell.getCandidates());
            candidates.put(cell, bits);
        }

        // The clone keeps the hint apart from the cells array, which the caller overwrites on the
        // next combination.
        return new NakedSubsetHint(subset.clone(), values, candidates, links, unit);
    }

    @Override
    public String getTitle() {
        int resourceId = StringIds.producer_naked_pair;

        // Sizes 2, 3 and 4 map to pair, triple and quad; any other size keeps the pair resource.
        switch (size) {
        case 2:
            resourceId = StringIds.producer_naked_pair;
            break;
        case 3:
            resourceId = StringIds.producer_naked_triple;
            break;
        case 4:
            resourceId = StringIds.producer_naked_quad;
            break;
        default:
            break;
        }

        return HintType.getFormattedString(resourceId);
    }
}
