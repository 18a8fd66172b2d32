package com.soltevik.app.als;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.BitSetIterator;
import com.soltevik.bitset.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Almost locked candidates: N-1 cells of one house, outside its
 * intersection with a second house, hold exactly N values, and so do N-1
 * cells of the second house. When the cells of the intersection cover all
 * of these values, they can be eliminated from the remaining cells of the
 * house where they still appear.
 */
public final class AlmostLockedCandidates extends PuzzleStep implements Rated {
    private static final long serialVersionUID = -3087062061987696929L;

    private final int degree;   // N
    private final Set<Cell> firstCells;
    private final Set<Cell> secondCells;
    private final BitSet values;
    private final Unit firstHouse;
    private final Unit secondHouse;

    /**
     * Highlight marks built here for the hint display; the eliminations themselves go to the
     * superclass through the constructor's map.
     */
    private Map<Cell, BitSet> eliminations;

    /**
     * Construct a new hint from two sets with identical values in two
     * intersecting houses.
     *
     * @param degree the number of values in each set
     * @param first  the set in the house where values are eliminated
     * @param second the set in the other house
     * @param map    the map of cells to eliminations
     */
    public AlmostLockedCandidates(int degree, CandidateSet first,
                                  CandidateSet second,
                                  Map<Cell, BitSet> map) {
        // The map passed in holds the eliminations this step makes.
        super(map);
        this.degree = degree;
        this.firstCells = first.getCells();
        this.secondCells = second.getCells();
        this.values = first.getValues();
        this.firstHouse = first.getHouse();
        this.secondHouse = second.getHouse();

        // Mark the set's values in the cells of the first house that keep them
        eliminations = new HashMap<>();
        // Cells of the first house that lose nothing get their remaining set values marked, so the
        // display shows where the values are locked.
        for (final Cell cell : this.firstHouse.getCells()) {
            if (!map.containsKey(cell)) {
                // Cloned so that and() narrows a copy rather than the BitSet returned by
                // getCandidates.
                final BitSet sieve = (BitSet) cell.getCandidates().clone();
                sieve.and(this.values);
                this.eliminations.put(cell, sieve);
            }
        }

        // Mark all candidates of the second set's cells
        for (final Cell cell : this.secondCells) {
            // As the finder builds them, these cells lie outside the first house, so no entry from
            // the loop above is replaced.
            this.eliminations.put(cell, cell.getCandidates());
        }
    }

    @Override
    public final Unit[] getSources(final ClueLevel clue) {
        // The small clue shows no houses, only the cells of both sets.
        return (clue == ClueLevel.SMALL_CLUE) ? null : new Unit[]{
                this.firstHouse, this.secondHouse};
    }

    @Override
    public final Collection<Cell> getCandidates(final ClueLevel clue) {
        if (clue == ClueLevel.SMALL_CLUE) {
            final Collection<Cell> cells = new ArrayList<>();
            cells.addAll(this.firstCells);
            cells.addAll(this.secondCells);
            return cells;
        }
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns null for the small clue, otherwise the marked candidates of
     * this step.
     */
    @Override
    public final Map<Cell, BitSet> getCandidateMap(final ClueLevel clue, final int candidate) {
        // The candidate argument plays no part; the same map serves every candidate.
        return (clue == ClueLevel.SMALL_CLUE) ? null : this.eliminations;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Only the hint clue returns a map; all others return null.
     */
    @Override
    public final Map<Candidate, BitSet> getCandidatesFor(final ClueLevel clue) {
        return (clue == ClueLevel.HINT) ? super.getCandidatesFor(clue) : null;
    }

    @Override
    public final double getScore() {
        // Degree 2 scores 4.5, degree 3 scores 5.2 and every other degree scores 5.8.
        return (this.degree == 2) ? 4.5 : (this.degree == 3) ? 5.2 : 5.8;
    }

    @Override
    public final String getTitle() {
        return (this.degree == 2) ?
                HintType.ALMOST_LOCKED_CANDIDATES_2.getName(new Object[]{this.degree}) :
                HintType.ALMOST_LOCKED_CANDIDATES_N.getName(new Object[]{this.degree});
    }

    @Override
    public final Uri getIconUri() {
        return (this.degree == 2) ? HintType.ALMOST_LOCKED_CANDIDATES_2
                .getUrl() : HintType.ALMOST_LOCKED_CANDIDATES_N.getUrl();
    }

    @Override
    public final boolean equals(final Object obj) {
        // Degree is not compared; hashCode below uses the same five fields, so equal steps hash
        // alike.
        boolean result = false;
        if (obj instanceof AlmostLockedCandidates) {
            final AlmostLockedCandidates other = (AlmostLockedCandidates) obj;
            if (this.firstCells.equals(other.firstCells)
                    && this.secondCells.equals(other.secondCells)
                    && this.firstHouse.equals(other.firstHouse)
                    && this.secondHouse.equals(other.secondHouse)
                    && this.values.equals(other.values)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode()
                ^ this.firstCells.hashCode()
                ^ this.secondCells.hashCode()
                ^ this.firstHouse.hashCode()
                ^ this.secondHouse.hashCode();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Presents a different text and extra information depending upon the
     * degree of the sets (using {@link
     * HintType#ALMOST_LOCKED_CANDIDATES_2} or {@link
     * HintType#ALMOST_LOCKED_CANDIDATES_N}).
     */
    @Override
    public final String getTitle(final ClueLevel clue) {
        if (this.degree == 2) {
            // A degree 2 set holds exactly two values, so two nextSetBit calls find both, e.g. 3
            // and 7 for {3, 7}.
            final int first = this.values.nextSetBit(0);
            final int second = this.values.nextSetBit(first + 1);
            return TextUtil.format(TextUtil.readResource(HintType.ALMOST_LOCKED_CANDIDATES_2
                            .getStepHtmlPath(clue)),
                    Cell.formatNames(this.firstCells),
                    Cell.formatNames(this.secondCells),
                    first, second, this.firstHouse.getName(),
                    this.secondHouse.getName());
        }

        // Joins the values in ascending order, e.g. "2, 5, 8" for {2, 5, 8}.
        final StringBuffer buffer = new StringBuffer();
        boolean isFirst = true;
        for (final BitSetIterator<Integer> it = new BitSetIterator<>(this.values);
             it.hasNext(); ) {
            buffer.append(((isFirst) ? "" : ", ") + it.nextIndex());
            isFirst = false;
        }
        // Degree 2 has already returned above, so this picks the triple label for 3 and the quad
        // label for any higher degree.
        final int string = (this.degree == 2) ? ResourceIds.StringIds.hint_pair
                : (this.degree == 3) ? ResourceIds.StringIds.hint_triple
                : ResourceIds.StringIds.hint_quad;
        // The argument order must match the placeholders of the step template.
        return TextUtil.format(TextUtil.readResource(HintType.ALMOST_LOCKED_CANDIDATES_N
                        .getStepHtmlPath(clue)),
                Cell.formatNames(this.firstCells),
                Cell.formatNames(this.secondCells), buffer,
                this.firstHouse.getName(), this.secondHouse.getName(),
                HintType.getFormattedString(string, new Object[0]),
                this.firstCells.size(), this.values.cardinality());
    }

    @Override
    public final String toString() {
        String toString = getTitle() + ": " + this.firstCells.toString()
                + this.secondCells.toString()
                + this.firstHouse.toString() + this.secondHouse.toString()
                + " on values " + this.values.toString();
        return toString;
    }
}
