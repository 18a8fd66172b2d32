/*
 * Holds one avoidable-rectangle hint and serves its display data per clue level. Four corners come
 * in a fixed order: the opposite filled corner, the two side corners (filled then empty in the
 * two-candidate form), and the scanned cell; every method works on list positions. twoCandidates,
 * set only by the five-argument constructor, selects the descriptor, score, and which corners
 * carry eliminations or notes. row holds the side-corner value, and column holds the extra value
 * in the two-candidate form and 0 otherwise.
 */
package com.soltevik.app.avoidable;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.bitset.CellPair;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.TextUtil;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AvoidableRectangleHint extends PuzzleStep implements Rated {

    private static final long serialVersionUID = -2836551837474894338L;

    /**
     * Four cells are expected; indices 2 and 3 are the corners that receive eliminations or notes.
     */
    private final List<Cell> cells;
    private final int candidate;
    private final int row;
    private final int column;

    private final boolean twoCandidates;

    /**
     * One-candidate form: dikeColumn is stored in row, and column stays 0.
     */
    public AvoidableRectangleHint(final List<Cell> cells, final int candidate,
                final int dikeColumn, final Map<Cell, BitSet> links) {
        super(links);

        this.cells = cells;
        this.candidate = candidate;
        this.row = dikeColumn;
        this.twoCandidates = false;
        this.column = 0;
    }

    /**
     * Two-candidate form: candidateRow goes to row and candidateColumn goes to column.
     */
    public AvoidableRectangleHint(final List<Cell> cells, final int candidate, final int candidateRow,
                final int candidateColumn, final Map<Cell, BitSet> links) {
        super(links);

        this.cells = cells;
        this.candidate = candidate;
        this.row = candidateRow;
        this.twoCandidates = true;
        this.column = candidateColumn;
    }

    @Override
    public Collection<Cell> getCandidates(final ClueLevel clueLevel) {
        // SMALL_CLUE shows all four corners; other levels drop the scanned cell, and the
        // two-candidate form also drops the empty side corner.
        switch (clueLevel) {
        case SMALL_CLUE:
            return cells;
        default:
            List<Cell> hintCells = new ArrayList<>(cells);
            // Index 3 is removed first so that index 2 still names the same corner; the reverse
            // order would ask for index 3 of a three-element list.
            hintCells.remove(3);
            if (twoCandidates) {
                hintCells.remove(2);
            }
            return hintCells;
        }
    }

    @Override
    public Map<Cell, BitSet> getCandidateMap(final ClueLevel clueLevel, final int index) {
        // A map is returned for the two-candidate form at every level but SMALL_CLUE, and for the
        // one-candidate form only at levels other than SMALL_CLUE and HINT; otherwise the result
        // is null.
        if (clueLevel != ClueLevel.SMALL_CLUE && (twoCandidates || clueLevel != ClueLevel.HINT)) {
            Map<Cell, BitSet> eliminations = new HashMap<>();
            // The scanned cell is shown losing candidate, and in the two-candidate form the empty
            // side corner is shown losing row.
            eliminations.put(cells.get(3), BitSetUtil.singleton(candidate));
            if (twoCandidates) {
                eliminations.put(cells.get(2), BitSetUtil.singleton(row));
            }
            return eliminations;
        }
        return null;
    }

    @Override
    public Map<Cell, BitSet> getNotes(final ClueLevel clueLevel, final int index) {
        // At HINT level the two-candidate form marks the extra value on both empty corners, and
        // both entries share one BitSet.
        if (twoCandidates && clueLevel == ClueLevel.HINT) {
            Map<Cell, BitSet> placements = new HashMap<>();
            BitSet placement = BitSetUtil.singleton(column);
            placements.put(cells.get(3), placement);
            placements.put(cells.get(2), placement);
            return placements;
        }

        return null;
    }

    @Override
    public Map<Candidate, BitSet> getCandidatesFor(final ClueLevel clueLevel) {
        if (clueLevel != ClueLevel.HINT) {
            return null;
        }

        return super.getCandidatesFor(clueLevel);
    }

    @Override
    public Collection<CellPair> getPencilNotes(final ClueLevel clueLevel, final int candidate) {
        if (clueLevel != ClueLevel.HINT) {
            return null;
        }

        Collection<CellPair> links = new ArrayList<>();
        // The links form the loop 0→1→3→2→0 around the rectangle's edges; 0 and 3, and 1 and 2,
        // are diagonal pairs, so no link crosses the middle.
        links.add(new CellPair(cells.get(0), 0, cells.get(1), 0));
        links.add(new CellPair(cells.get(1), 0, cells.get(3), 0));
        links.add(new CellPair(cells.get(3), 0, cells.get(2), 0));
        links.add(new CellPair(cells.get(2), 0, cells.get(0), 0));

        return links;
    }

    @Override
    public double getScore() {
        // The two-candidate form scores 4.5, the one-candidate form 4.7.
        return twoCandidates ? 4.5 : 4.7;
    }

    /**
     * Gets the hint explanation.
     * @param clueLevel the level of clue requested
     * @return the hint explanation
     */
    @Override
    public String getTitle(final ClueLevel clueLevel) {
        // Template placeholders take the four corners in list order, then candidate, row and
        // column.
        Cell originC1 = cells.get(0);
        Cell dikeC2 = cells.get(1);
        Cell originC3 = cells.get(2);
        Cell dikeC4 = cells.get(3);

        HintType type = getDescriptor();
        String template = TextUtil.readResource(type.getStepHtmlPath(clueLevel));

        return TextUtil.format(template, originC1.toString(), dikeC2.toString(), originC3.toString(),
                dikeC4.toString(), candidate, row, column);
    }

    @Override
    public String getTitle() {
        // Name variant 2 or 1 follows twoCandidates.
        return getDescriptor().getName(twoCandidates ? 2 : 1);
    }

    @Override
    public Uri getIconUri() {
        return getDescriptor().getUrl();
    }

    @Override
    public String toString() {
        // The text lists the four corners, candidate and row; column is not included.
        Cell[] array = new Cell[4];
        cells.toArray(array);
        return getTitle() + ": " + Cell.toString(array) + " " + candidate + ", " + row;
    }

    private HintType getDescriptor() {
        return twoCandidates ? HintType.AVOIDABLE_RECTANGLE_2 : HintType.AVOIDABLE_RECTANGLE_1;
    }
}
