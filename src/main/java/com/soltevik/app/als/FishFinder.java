/*
 * Builds every almost locked set in the grid, links pairs of them, and reports wing and three-set
 * chain steps from those links. check first records each cell's peers as bit sets, then collects
 * sets of N-1 cells with exactly N candidates from all unit types. buildLinks pairs sets that
 * share a value but no cell, stores each link on both sets, and marks as restricted each common
 * value whose cells all see each other. searchWings works from single links; searchLinkedPairs
 * works from sets with two links and checks the outer sets through their own link. Both use
 * buildEliminations to choose the cells to clear.
 */
package com.soltevik.app.als;

import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CellLookup;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Finds steps built from linked almost locked sets: wings from a single
 * linked pair of sets and chains of three sets joined by two linked pairs.
 */
public final class FishFinder implements Finder {
    /**
     * Turns on the single-link search in searchWings.
     */
    private boolean includeXz;
    /**
     * Turns on the three-set search in searchLinkedPairs.
     */
    private boolean includeXyWing;

    public FishFinder(final boolean includeXz, final boolean includeXyWing) {
        this.includeXz = includeXz;
        this.includeXyWing = includeXyWing;
    }

    /**
     * Does nothing when both searches are off; sets and links are rebuilt on every call, so
     * nothing carries over from an earlier grid.
     */
    @Override
    public final void check(final Grid2 grid, final HintListener listener)
            throws PuzzleException, InterruptedException {
        if (this.includeXz || this.includeXyWing) {
            // Indices of the cells seen by each cell
            final BitSet128[] peerSets = new BitSet128[81];
            // Peer lists become bit sets over the 81 cell indices so buildLinks can test whether
            // one cell sees another with a single lookup.
            for (int i = 0; i < 81; i++) {
                final BitSet128 peers = new BitSet128();
                for (final int peerIndex : CellLookup.getPeerIndices(grid, i)) {
                    peers.set(peerIndex);
                }
                peerSets[i] = peers;
            }

            // Ordered by compareTo; a set with the same degree and cells as one already held,
            // found again through another unit, is not added again.
            final Set<CandidateSet> sets = new TreeSet<>();
            final BitSet values = new BitSet();
            final List<Cell> allCells = new ArrayList<>();
            final List<Cell> subsetCells = new ArrayList<>();
            int index = 0;
            for (final Class type : grid.getUnitTypes()) {
                for (final Unit unit : grid.getUnits(type)) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    allCells.clear();
                    for (final Cell cell : unit.getCells()) {
                        if (cell.isEmpty()) {
                            allCells.add(cell);
                        }
                    }

                    // Find every combination of N-1 cells, N between 2 and
                    // 9, whose combined candidates have size N
                    final int cellCount = allCells.size();
                    // N runs from 2 to 9 but never above the cell count plus one, since each set
                    // takes N-1 cells.
                    for (int degree = 2; degree <= 9 && degree <= cellCount + 1; degree++) {
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        for (final Combinations c = new Combinations(degree - 1, cellCount); c.advance(); ) {
                            final int[] cellIndices = c.currentIndices();

                            subsetCells.clear();
                            values.clear();
                            for (final int cellIndex : cellIndices) {
                                final Cell cell = allCells.get(cellIndex);
                                subsetCells.add(cell);
                                values.or(cell.getCandidates());
                                // Stopping once the union passes N leaves its size above N, so the
                                // test below rejects it. For N = 3, cells {1,2} and {2,3} give
                                // {1,2,3} and are kept; {1,2} and {4,5} give four values and are
                                // not.
                                if (values.cardinality() > degree) {
                                    break;
                                }
                            }
                            if (values.cardinality() == degree) {
                                // index grows on each attempt, even when the TreeSet rejects a
                                // duplicate, so indices stay distinct but may skip numbers;
                                // buildLinks needs them distinct.
                                sets.add(new CandidateSet(index++, degree,
                                        new TreeSet<>(subsetCells),
                                        (BitSet) values.clone(), unit));
                            }
                        }
                    }
                }
            }

            // Links must exist before either search runs; searchLinkedPairs reads them back
            // through each set's getLinks.
            final Collection<AlmostLockedSetPair> pairs = buildLinks(sets, peerSets);
            if (this.includeXz) {
                searchWings(pairs, listener);
            }
            if (this.includeXyWing) {
                searchLinkedPairs(sets, listener);
            }
        }
    }

    /**
     * For each link, each restricted value u and each other common value v, eliminates v from
     * cells that see every v cell of both sets.
     */
    private static void searchWings(final Collection<AlmostLockedSetPair> pairs, final HintListener listener)
            throws PuzzleException, InterruptedException {
        for (final AlmostLockedSetPair link : pairs) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (link.hasRestrictedCandidates()) {
                final BitSet128 restricted = link.getRestrictedCandidates();
                for (int u = 1; u <= 9; u++) {
                    if (restricted.get(u)) {
                        final BitSet128 commonCandidates;
                        commonCandidates = link.getCommonCandidates();
                        for (int v = 1; v <= 9; v++) {
                            if (v != u && commonCandidates.get(v)) {
                                final CandidateSet set1 = link.getAls1();
                                final CandidateSet set2 = link.getAls2();
                                final Map<Cell, BitSet> eliminations;
                                eliminations = buildEliminations(v,
                                        set1.getCandidatesWith(v),
                                        set2.getCandidatesWith(v));
                                final PuzzleStep step;
                                step = new AlmostLockedSetXzWing(link, u, v, eliminations);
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
     * Treats each set with two or more links as the middle of a chain: for two of its links with
     * restricted values x in the first and y in the second, x differing from y, the two outer sets
     * go to searchSetPairs.
     */
    private static void searchLinkedPairs(final Set<CandidateSet> sets, final HintListener listener)
            throws PuzzleException, InterruptedException {
        for (final CandidateSet set0 : sets) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            final List<AlmostLockedSetPair> links = set0.getLinks();
            final int count = links.size();
            if (count >= 2) {
                for (int i = 0; i < count; i++) {
                    for (int j = i + 1; j < count; j++) {
                        final AlmostLockedSetPair link1 = links.get(i);
                        if (link1.hasRestrictedCandidates() == false) {
                            continue;
                        }
                        final AlmostLockedSetPair link2 = links.get(j);
                        if (link2.hasRestrictedCandidates() == false) {
                            continue;
                        }
                        final BitSet128 r1 = link1.getRestrictedCandidates();
                        final BitSet128 r2 = link2.getRestrictedCandidates();
                        for (int x = 1; x <= 9; x++) {
                            if (r1.get(x)) {
                                // When both links restrict 2 and 5, x = 2, y = 5 is tried and x =
                                // 5, y = 2 is skipped; if only the first link restricts 5, x = 5,
                                // y = 2 is still tried.
                                for (int y = 1; y <= 9; y++) {
                                    // Skip a pair of values already seen in the other order
                                    if (y != x && r2.get(y)
                                            && (y > x
                                            || (r1.get(y) == false
                                            || r2.get(x) == false))) {
                                        final CandidateSet set1 = link1.getOtherSet(set0);
                                        final CandidateSet set2 = link2.getOtherSet(set0);

                                        // set0 goes in the middle argument, so searchSetPairs gets
                                        // the chain as outer, middle, outer.
                                        searchSetPairs(set1, set0, set2, x, y, listener);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up values that set1 and set3 share through their own link, other than x and y, and for
     * each such value u reports a step clearing u from cells that see every u cell of both outer
     * sets.
     */
    private static void searchSetPairs(final CandidateSet set1,
                                       final CandidateSet set2,
                                       final CandidateSet set3,
                                       final int x, final int y,
                                       final HintListener listener)
            throws PuzzleException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        // x and y link the outer sets to the middle one, so they are excluded from the outer
        // pair's values.
        final BitSet values = new BitSet(10);
        values.set(x);
        values.set(y);

        final Collection<Integer> link1values = commonValues(set1, set3, values);
        if (link1values == null) {
            return;
        }
        for (final Integer u : link1values) {
            final List<Cell> restrict1 = set1.getCandidatesWith(u);
            final List<Cell> restrict2 = set3.getCandidatesWith(u);
            final Map<Cell, BitSet> map = buildEliminations(u, restrict1, restrict2);
            final PuzzleStep step = new AlmostLockedSetXyWing(set1, set2, set3, x, y, u, map);
            if (step.hasCandidates()) {
                listener.addStep(step);
            }
        }
    }

    /**
     * Visits each unordered pair of sets once and creates a link when they share a value but no
     * cell; each link goes into the returned list and onto both sets.
     */
    private static Collection<AlmostLockedSetPair> buildLinks(final Set<CandidateSet> sets,
                                                              final BitSet128[] peerSets)
            throws InterruptedException {
        final Collection<AlmostLockedSetPair> pairs = new ArrayList<>();
        final Set<Integer> done = new HashSet<>();
        for (final CandidateSet set1 : sets) {
            for (final CandidateSet set2 : sets) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                final int index1 = set1.getIndex();
                final int index2 = set2.getIndex();
                // The smaller index goes in the high 16 bits, so both orders give one key: 3 and 7
                // give 3·65536 + 7 = 196615. Keys stay distinct only while indices fit in 16 bits.
                final Integer index = index1 < index2 ? (index1 << 16) + index2 : index1 + (index2 << 16);
                if (done.contains(index)) {
                    continue;
                }
                done.add(index);
                // A set met against itself shares all its cells and is skipped here.
                if (set1.intersects(set2) && set1.sharesCellWith(set2) == false) {
                    final AlmostLockedSetPair newPair = new AlmostLockedSetPair(set1, set2);
                    if (newPair.getCommonCount() > 0) {
                        pairs.add(newPair);
                        set1.addLink(newPair);
                        set2.addLink(newPair);
                        // A common value is restricted when every cell holding
                        // it in one set sees every such cell in the other
                        final BitSet128 commonCandidates;
                        commonCandidates = newPair.getCommonCandidates();
                        for (int digit = 1; digit <= 9; digit++) {
                            if (commonCandidates.get(digit)) {
                                final Collection<Cell> c1 = set1.getCandidatesWith(digit);
                                final Collection<Cell> c2 = set2.getCandidatesWith(digit);
                                // Starts true; the first pair of cells that do not see each other
                                // clears it, and the labelled break leaves both loops.
                                boolean restrict = true;
                                outer:
                                for (final Cell cell1 : c1) {
                                    final BitSet128 seen = peerSets[cell1.getIndex()];
                                    for (final Cell cell2 : c2) {
                                        if (seen.get(cell2.getIndex()) == false) {
                                            restrict = false;
                                            break outer;
                                        }
                                    }
                                }
                                if (restrict) {
                                    newPair.restrictCandidate(digit);
                                }
                            }
                        }
                    }
                }
            }
        }
        return pairs;
    }

    /**
     * Collects in ascending order the common values of the link between set1 and set2 that are not
     * in values; returns null when there is no such link or no such value. The sets are the same
     * instances linked in buildLinks, so the identity test finds the link.
     */
    private static Collection<Integer> commonValues(final CandidateSet set1,
                                                    final CandidateSet set2,
                                                    final BitSet values) {
        Collection<Integer> common = null;
        for (final AlmostLockedSetPair link1 : set1.getLinks()) {
            if (link1.getOtherSet(set1) == set2) {
                final BitSet128 linked1;
                linked1 = link1.getCommonCandidates();
                for (int u = 1; u <= 9; u++) {
                    if (values.get(u) == false && linked1.get(u)) {
                        if (common == null) {
                            common = new TreeSet<>();
                        }
                        common.add(u);
                    }
                }
            }
        }
        return common;
    }

    /**
     * Reads only the first two collections. The result starts from the peers of the first cell met
     * and is narrowed to the peers of each later cell, leaving cells that see all of them; those
     * holding digit map to a one-value bit set. Two empty collections give an empty map.
     */
    private static Map<Cell, BitSet> buildEliminations(final int digit,
                                                       final Collection<Cell>... collections) {
        final Map<Cell, BitSet> map = new TreeMap<>();
        boolean first = true;
        final Set<Cell> result = new LinkedHashSet<>();
        for (int i = 0; i < 2; i++) {
            for (final Cell cell : collections[i]) {
                if (first) {
                    result.addAll(cell.getPeers());
                } else {
                    result.retainAll(cell.getPeers());
                }
                first = false;
            }
        }
        // One singleton instance is shared by every entry of the map.
        final BitSet clear = BitSetUtil.singleton(digit);
        for (final Cell cell : result) {
            if (cell.hasCandidate(digit)) {
                map.put(cell, clear);
            }
        }
        return map;
    }

    @Override
    public final String getTitle() {
        return HintType.getFormattedString(ResourceIds.StringIds.producer_almost_locked_set, new Object[0]);
    }
}
