/*
 * Searches a grid for almost locked candidates of one fixed degree N and reports each one as an
 * AlmostLockedCandidates step. For each intersecting pair of houses of the checked types,
 * buildSubsets lists, on each side, the groups of N-1 cells outside the intersection whose
 * candidates total exactly N values. searchPairs then matches groups with equal values, checks
 * that the intersection holds all of those values, and picks the side where they still occur
 * elsewhere; restrictedCandidates builds that side's eliminations. The coveredValues and
 * candidates fields are scratch space shared by these methods, so each use clears or overwrites
 * them first.
 */
package com.soltevik.app.als;

import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.bitset.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Finds almost locked candidates: in two intersecting houses, N-1 cells
 * outside the intersection hold exactly the same N values on each side, and
 * the intersection covers all of them. Those values are then eliminated from
 * the other cells of the one house where they still appear.
 *
 * @see AlmostLockedCandidates
 */
public final class AlmostLockedFinder implements Finder {
    /**
     * N, the number of values per set; each set holds N-1 cells.
     */
    private final int degree;
    /**
     * Scratch values shared by buildSubsets and searchPairs; every use overwrites it, so nothing
     * in it carries from one call to the next.
     */
    private final BitSet coveredValues = new BitSet();
    private final List<Cell> candidates = new ArrayList<>();

    /**
     * Construct a new puzzle step search using a specific degree (number of
     * values in each set).
     *
     * @param degree the puzzle step degree, 2 or more
     */
    public AlmostLockedFinder(final int degree) {
        this.degree = degree;
    }

    /**
     * Report the almost locked candidates found between each pair of
     * intersecting houses of the checked types.
     *
     * @param grid     the puzzle grid to check
     * @param listener the listener to call when a puzzle step is found
     * @throws PuzzleException      if a step cannot be reported
     * @throws InterruptedException if the current thread was interrupted
     */
    @Override
    public final void check(final Grid2 grid, final HintListener listener) throws PuzzleException,
            InterruptedException {
        // Pairs that involve CageHint units are searched only when the grid has extra regions;
        // Block/Column and Block/Block2 pairs are searched in every grid.
        if (grid.hasExtraRegions()) {
            searchPairs(grid, Block.class, CageHint.class, listener);
            searchPairs(grid, Block2.class, CageHint.class, listener);
            searchPairs(grid, Column.class, CageHint.class, listener);
        }
        searchPairs(grid, Block.class, Column.class, listener);
        searchPairs(grid, Block.class, Block2.class, listener);
    }

    /**
     * Tries each srcType house against each dstType house it intersects, matching sets with equal
     * values whose values all occur in the intersection, and reports a step only when those values
     * remain in exactly one of the two houses outside its set.
     */
    private <S extends Unit, T extends Unit> void searchPairs(final Grid2 grid,
                                                              final Class<S> srcType,
                                                              final Class<T> dstType,
                                                              final HintListener listener)
            throws PuzzleException, InterruptedException {
        for (final Unit srcHouse : grid.getUnits(srcType)) {
            for (final Unit dstHouse : grid.getUnits(dstType)) {
                // Thread.interrupted() also clears the interrupt flag, so the interrupt is passed
                // on as an InterruptedException that stops the search.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (srcHouse.intersects(dstHouse)) {
                    final List<Cell> srcAll, dstAll, srcOnly, dstOnly;
                    srcAll = srcHouse.getCells();
                    dstAll = dstHouse.getCells();
                    // copyCells gives lists that can be edited; after removeAll, srcOnly and
                    // dstOnly hold each house's cells outside the intersection.
                    srcOnly = srcHouse.copyCells();
                    srcOnly.removeAll(dstAll);
                    dstOnly = dstHouse.copyCells();
                    dstOnly.removeAll(srcAll);
                    final List<CandidateSet> srcSets, dstSets;
                    srcSets = buildSubsets(srcHouse, srcOnly);
                    dstSets = buildSubsets(dstHouse, dstOnly);

                    for (final CandidateSet srcSet : srcSets) {
                        final BitSet srcValues = srcSet.getValues();
                        for (final CandidateSet dstSet : dstSets) {
                            final BitSet dstValues = dstSet.getValues();

                            // Make sure two almost-locked sets contain identical candidates
                            if (srcValues.equals(dstValues) == false) {
                                continue;
                            }

                            // Make sure intersect cells cover common candidates
                            final List<Cell> shared = srcHouse.copyCells();
                            shared.retainAll(dstAll);
                            // The intersection's cells with isEmpty() true must hold every set
                            // value: their union masked to the set values must come back whole.
                            // With values {3,7} and intersection candidates {3,5}, the result is
                            // {3}, so the pair is skipped.
                            unionValues(this.coveredValues, shared, null);
                            this.coveredValues.and(srcValues);
                            if (this.coveredValues.equals(srcValues) == false) {
                                continue;
                            }

                            // forward is true when a cell of the source house, outside the
                            // intersection and outside srcSet, still holds one of the values;
                            // reverse makes the same test in the destination house.
                            unionValues(this.coveredValues, srcOnly, srcSet.getCells());
                            this.coveredValues.and(srcValues);
                            final boolean forward = (this.coveredValues.cardinality() > 0);

                            unionValues(this.coveredValues, dstOnly, dstSet.getCells());
                            this.coveredValues.and(srcValues);
                            final boolean reverse = (this.coveredValues.cardinality() > 0);

                            // Only a step where the values remain on exactly one side
                            if (forward != reverse) {
                                // The side that keeps the values becomes the step's first set, the
                                // house its eliminations come from; srcValues equals dstValues
                                // here, so either mask gives the same result.
                                final PuzzleStep step;
                                if (forward) {
                                    Map<Cell, BitSet> map;
                                    map = restrictedCandidates(srcOnly, srcValues, srcSet.getCells());
                                    step = new AlmostLockedCandidates(this.degree, srcSet, dstSet, map);
                                } else {
                                    Map<Cell, BitSet> map;
                                    map = restrictedCandidates(dstOnly, dstValues, dstSet.getCells());
                                    step = new AlmostLockedCandidates(this.degree, dstSet, srcSet, map);
                                }
                                if (step.hasCandidates()) {
                                    listener.addStep(step);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists each combination of degree-1 cells whose candidates together cover exactly degree
     * values; for a degree below 2 or above the cell count plus one, the list is empty. A
     * combination fails as soon as it meets a cell whose isEmpty() is false or its union passes
     * degree values.
     */
    private List<CandidateSet> buildSubsets(final Unit house, final List<Cell> cells) throws InterruptedException {
        final List<CandidateSet> sets = new ArrayList<>();

        final int cellCount = cells.size();
        if (this.degree >= 2 && this.degree <= cellCount + 1) {
            // For degree 3, cells holding {1,4} and {4,9} join to {1,4,9}, three values, and are
            // kept; {1,4} and {5,9} reach four values and fail.
            for (final Combinations c = new Combinations(this.degree - 1, cellCount); c.advance(); ) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                final int[] values = c.currentIndices();

                this.candidates.clear();
                this.coveredValues.clear();
                boolean success = true;
                for (final int value : values) {
                    final Cell candidate = cells.get(value);
                    this.coveredValues.or(candidate.getCandidates());
                    if (candidate.isEmpty() && this.coveredValues.cardinality()
                            <= this.degree) {
                        this.candidates.add(candidate);
                    } else {
                        success = false;
                        break;
                    }
                }

                if (success && this.coveredValues.cardinality() == this.degree) {
                    // The scratch bits are cloned because the next combination reuses them; every
                    // set built here gets index 0.
                    final BitSet values1 = (BitSet) this.coveredValues.clone();
                    sets.add(new CandidateSet(0, this.degree,
                            new TreeSet<>(this.candidates),
                            values1, house));
                }
            }
        }
        return sets;
    }

    /**
     * Clears values, then ORs in the candidates of each cell whose isEmpty() is true and that is
     * not in exclude; a null exclude skips no cell. Returns the bit set it was given.
     */
    private static BitSet unionValues(final BitSet values,
                                      final List<Cell> cells,
                                      final Collection<Cell> exclude) {
        values.clear();
        for (final Cell cell : cells) {
            if (cell.isEmpty()
                    && (exclude == null || (exclude.contains(cell) == false))) {
                values.or(cell.getCandidates());
            }
        }
        return values;
    }

    /**
     * Maps each srcOnly cell that is not in cells (every one when cells is null) to its candidates
     * masked by srcValues, leaving out cells where the mask comes out empty.
     */
    private static Map<Cell, BitSet> restrictedCandidates(final List<Cell> srcOnly,
                                                          final BitSet srcValues,
                                                          final Collection<Cell> cells) {
        final Map<Cell, BitSet> map = new HashMap<>();
        for (final Cell srcCell : srcOnly) {
            if (cells == null || (cells.contains(srcCell) == false)) {
                final BitSet restricted = (BitSet) srcCell.getCandidates().clone();
                restricted.and(srcValues);
                if (restricted.cardinality() > 0) {
                    map.put(srcCell, restricted);
                }
            }
        }
        return map;
    }

    @Override
    public final String getTitle() {
        // Degrees other than 2, 3 and 4 keep the pair text set here.
        int size = ResourceIds.StringIds.hint_pair;
        switch (this.degree) {
            case 2:
                size = ResourceIds.StringIds.hint_pair;
                break;
            case 3:
                size = ResourceIds.StringIds.hint_triple;
                break;
            case 4:
                size = ResourceIds.StringIds.hint_quad;
                break;
            default:
                break;
        }
        return HintType.getFormattedString(ResourceIds.StringIds.producer_almost_locked_candidates,
                new Object[]{HintType.getFormattedString(size, new Object[0])});
    }
}
