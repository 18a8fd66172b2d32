package com.soltevik.app.als;

import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.BitSetIterator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * A set of cells of one house together with the values they hold, used as
 * an almost locked set ("ALS"). Each set also keeps the links to other sets
 * that were built for it.
 */
public final class CandidateSet implements Comparable {
    /**
     * One iterator is shared by all instances; reset changes its state, so every use is
     * synchronized on it.
     */
    private static final BitSetIterator<Integer> valueIterator = new BitSetIterator<>();

    private final int index;
    private final int degree;
    private final SortedSet<Cell> cells;
    private final BitSet values;
    private final Unit house;
    /**
     * Bits at the indices of the set's cells, giving a quick shared-cell test in sharesCellWith.
     */
    private final BitSet128 cellIndices = new BitSet128();
    /**
     * Maps each value of the set to the cells holding it; values outside the set have no entry.
     */
    private final Map<Integer, List<Cell>> candidatesByValue = new HashMap<>();

    private static final List<AlmostLockedSetPair> emptyLinks = Collections.emptyList();
    /**
     * Created on the first addLink; until then getLinks returns a shared empty, unmodifiable list.
     */
    private List<AlmostLockedSetPair> links = null;

    /**
     * Construct a new ALS with the specified cells and potential candidates.
     *
     * @param index  the index of this object from the generator
     * @param degree the number of values of the set
     * @param cells  the cells of the set
     * @param values the potential values of the cells in the set
     * @param house  the house containing the cells
     */
    CandidateSet(final int index, final int degree,
                 final SortedSet<Cell> cells, final BitSet values,
                 final Unit house) {
        this.index = index;
        this.degree = degree;
        // The cells and values are kept by reference; both finders pass a fresh TreeSet and a
        // cloned BitSet.
        this.cells = cells;
        this.values = values;
        this.house = house;

        for (final Cell cell : this.cells) {
            this.cellIndices.set(cell.getIndex());
        }

        synchronized (valueIterator) {
            valueIterator.reset(values);
            while (valueIterator.hasNext()) {
                final Integer value = valueIterator.nextIndex();
                final List<Cell> candidates = new ArrayList<>();
                for (final Cell cell : cells) {
                    if (cell.hasCandidate(value)) {
                        candidates.add(cell);
                    }
                }
                this.candidatesByValue.put(value, candidates);
            }
        }
    }

    /**
     * Return the set of cells in this ALS.
     *
     * @return the set of cells in this ALS
     */
    final SortedSet<Cell> getCells() {
        return this.cells;
    }

    /**
     * Return the cells in this ALS containing a specific value.
     *
     * @param value the cell value to use for the lookup
     * @return the cells containing the value, or null if it is not a value
     * of this ALS
     */
    final List<Cell> getCandidatesWith(final Integer value) {
        return this.candidatesByValue.get(value);
    }

    /**
     * Return the set of candidates which appear in the cells of this ALS.
     *
     * @return the set of candidates which appear in the cells of this ALS
     */
    final BitSet getValues() {
        return this.values;
    }

    /**
     * Check if this ALS has a cell in common with another.
     *
     * @param other the other ALS to check
     * @return true if both ALSs contain a common cell
     */
    final boolean sharesCellWith(final CandidateSet other) {
        return this.cellIndices.intersects(other.cellIndices);
    }

    /**
     * Check if this ALS has a candidate value in common with another.
     *
     * @param other the other ALS to check
     * @return true if both ALSs contain a common value
     */
    final boolean intersects(final CandidateSet other) {
        return this.values.intersects(other.values);
    }

    /**
     * Return the house which contains this ALS.
     *
     * @return the house which contains this ALS
     */
    final Unit getHouse() {
        return this.house;
    }

    /**
     * FishFinder gives each set a distinct index, which buildLinks relies on; AlmostLockedFinder
     * gives 0 to all.
     */
    final int getIndex() {
        return this.index;
    }

    final void addLink(final AlmostLockedSetPair pair) {
        if (this.links == null) {
            this.links = new ArrayList<>();
        }
        this.links.add(pair);
    }

    public final List<AlmostLockedSetPair> getLinks() {
        return (this.links == null) ? emptyLinks : this.links;
    }

    /**
     * Order by degree, then by cells.
     */
    @Override
    public final int compareTo(final Object obj) {
        // Backs TreeSet membership in FishFinder, so a second set with the same degree and cells
        // is dropped there.
        return compareDegreeThenCells((CandidateSet) obj);
    }

    /**
     * Check equality of this object with another by degree and cells.
     *
     * @return true if this object equals it; false otherwise
     */
    @Override
    public final boolean equals(final Object obj) {
        return (obj instanceof CandidateSet)
                && compareDegreeThenCells((CandidateSet) obj) == 0;
    }

    /**
     * Both finders build a set of degree N from N-1 cells, so at equal degree the cell sets have
     * the same size and containsAll holds only when they are equal.
     */
    private int compareDegreeThenCells(final CandidateSet other) {
        if (this.degree != other.degree) {
            return (this.degree < other.degree) ? -1 : +1;
        }

        // Same degree: equal only if this set contains all cells of the other,
        // otherwise ordered by the indices of the cells in set order
        if (this.cells.containsAll(other.cells)) {
            return 0;
        }
        final Iterator<Cell> mine = this.cells.iterator();
        final Iterator<Cell> theirs = other.cells.iterator();
        while (mine.hasNext() && theirs.hasNext()) {
            final int diff = Integer.compare(mine.next().getIndex(), theirs.next().getIndex());
            if (diff != 0) {
                return diff;
            }
        }
        return mine.hasNext() ? +1 : -1;
    }

    /**
     * Return a string representation of this object.
     *
     * @return a string representation of this object
     */
    @Override
    public final String toString() {
        String toString;
        toString = "degree:     " + this.degree + "\n";
        toString += "cells:      " + Cell.formatCells(this.cells) + "\n";
        toString += "potentials: " + this.values;
        return toString;
    }
}
