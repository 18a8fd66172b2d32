/*
 * A naked subset hint for one unit. It keeps the subset cells, their values in ascending order,
 * each subset cell's candidates within those values for display, and the eliminations passed to
 * PuzzleStep. The number of values (2, 3, anything else treated as a quad) chooses the descriptor
 * for title, icon and template, and sets the base score. findPairs lists the candidates of the
 * subset cells in a given grid that lie outside the subset values.
 */
package com.soltevik.app.naked;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.step.PairFinder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.TextUtil;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

public final class NakedSubsetHint extends PuzzleStep implements PairFinder, Rated {

    private static final long serialVersionUID = -8595195355741223011L;

    /**
     * The subset cells; the finder passes a clone of its working array.
     */
    private final Cell[] cells;
    private final int[] values;
    /**
     * Per subset cell, its candidates restricted to the subset values, kept in subset order.
     */
    private final Map<Cell, BitSet> candidates;

    private final Unit unit;

    public NakedSubsetHint(final Cell[] cells, final int[] values,
                final Map<Cell, BitSet> candidates, final Map<Cell, BitSet> links, final Unit unit) {
        super(links);

        this.cells = cells;
        this.values = values;
        this.candidates = candidates;
        this.unit = unit;
    }

    @Override
    public Map<Candidate, BitSet> getCandidatesFor(final ClueLevel clueLevel) {
        // Only the HINT level gets the base class map; other levels get null.
        return clueLevel == ClueLevel.HINT ? super.getCandidatesFor(clueLevel) : null;
    }

    @Override
    public Map<Cell, BitSet> getCandidateMap(final ClueLevel clueLevel, final int index) {
        // Every level but SMALL_CLUE gets the stored map itself, not a copy.
        return clueLevel != ClueLevel.SMALL_CLUE ? candidates : null;
    }

    @Override
    public Unit[] getSources(final ClueLevel clueLevel) {
        // The unit is the only source at every clue level.
        return new Unit[]{unit};
    }

    @Override
    public Collection<Cell> getCandidates(final ClueLevel clueLevel) {
        // No candidate cells are listed at any level.
        return null;
    }

    @Override
    public double getScore() {
        // Base score is 3.0 for two values, 3.6 for three and 5.0 for any other count; a cage unit
        // adds 0.2, so a triple in a cage scores 3.8.
        int scoreSize = values.length;
        final double scoreValue;
        if (scoreSize == 2) {
            scoreValue = 3.0;
        } else if (scoreSize == 3) {
            scoreValue = 3.6;
        } else {
            scoreValue = 5.0;
        }

        return scoreValue + (unit instanceof CageHint ? 0.2 : 0);
    }

    @Override
    public String getTitle() {
        int titleSize = values.length;
        final HintType hintType;
        if (titleSize == 2) {
            hintType = HintType.NAKED_PAIR;
        } else if (titleSize == 3) {
            hintType = HintType.NAKED_TRIPLE;
        } else {
            hintType = HintType.NAKED_QUAD;
        }

        return hintType.getName();
    }

    @Override
    public Uri getIconUri() {
        int iconSize = values.length;

        final HintType hintType;
        if (iconSize == 2) {
            hintType = HintType.NAKED_PAIR;
        } else if (iconSize == 3) {
            hintType = HintType.NAKED_TRIPLE;
        } else {
            hintType = HintType.NAKED_QUAD;
        }

        return hintType.getUrl();
    }

    @Override
    public Collection<Elimination> findPairs(final Grid2 grid, final Grid2 solution) {
        Collection<Elimination> pairs = new ArrayList<>();

        // The subset values as a set, for the membership test below.
        BitSet subset = new BitSet(10);
        for (int i = 0; i < values.length; ++i) {
            subset.set(values[i]);
        }

        for (Cell cell : cells) {
            // The cell at the same coordinates in grid is read, but each Elimination names the
            // stored subset cell.
            Cell clone = grid.getCell(cell.getX(), cell.getY());

            for (int k = 1; k <= 9; ++k) {
                // Each candidate outside the subset values is reported with false as the third
                // argument: values {2,5} and a grid cell with {2,5,9} give one entry, for 9.
                if (clone.hasCandidate(k) && !subset.get(k)) {
                    pairs.add(new Elimination(cell, k, false));
                }
            }
        }

        return pairs;
    }

    /**
     * Gets the explanation.
     * @param clueLevel the clue level
     * @return the explanation
     */
    @Override
    public String getTitle(final ClueLevel clueLevel) {
        int explanationSize = values.length;

        final HintType hintType;

        if (explanationSize == 2) {
            hintType = HintType.NAKED_PAIR;
        } else if (explanationSize == 3) {
            hintType = HintType.NAKED_TRIPLE;
        } else {
            hintType = HintType.NAKED_QUAD;
        }

        // sizeStrings is indexed by count minus two, so 2 gives two, 3 gives three and 4 gives
        // four.
        int[] sizeStrings = new int[] {StringIds.two, StringIds.three, StringIds.four};
        String template = TextUtil.readResource(hintType.getStepHtmlPath(clueLevel));
        String subsetName = HintType.getFormattedString(sizeStrings[values.length - 2]);

        String cellFmt = TextUtil.joinWithAnd(cells);
        String valFmt = TextUtil.joinWithAnd(values);
        String unitFmt = unit.getName();
        String type = getTitle();
        String imagePrefix = explanationSize == 2 ? "Naked_Pair" : explanationSize == 3 ? "Naked_Triple" : "Naked_Quad";

        // Placeholders receive, in order, the size word, cells, values, unit name, title and image
        // prefix.
        return TextUtil.format(template, subsetName, cellFmt, valFmt, unitFmt, type, imagePrefix);
    }

    @Override
    public String toString() {
        StringBuilder subsetBuilder = new StringBuilder();

        subsetBuilder.append(getTitle()).append(": ");
        // More than four cells are replaced by fixed placeholder text.
        if (cells.length <= 4) {
            subsetBuilder.append(Cell.toString(cells));
        } else {
            subsetBuilder.append("Cells [...]");
        }

        subsetBuilder.append(": ");

        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                subsetBuilder.append(",");
            }
            subsetBuilder.append(Integer.toString(values[i]));
        }

        subsetBuilder.append(" in ").append(unit.toString());
        return subsetBuilder.toString();
    }
}
