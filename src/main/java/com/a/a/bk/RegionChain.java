/*
 * Represents a chain hint for one digit in one unit, holding one elimination per chain in the
 * candidates map. Each elimination's partner from getPartner is the assumption that starts that
 * chain, and the elimination is its result. The clue, suppress and highlight methods show one
 * chain per blockHintDepth step in the map's iteration order. They fall back to the base chain's
 * views once the depth reaches the number of chains. Target, main candidate, title and text all
 * read the first entry, so the map must not be empty.
 */
package com.a.a.bk;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.CellPair;
import com.soltevik.bitset.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 区域显示链提示项.
public final class RegionChain extends Chain {
    /**
     * The map is kept as passed, not copied, so its iteration order fixes the chain numbering and
     * later changes to it show through.
     */
    public RegionChain(Puzzle puzzle, Map<Cell, BitSet> fixedMap, Unit region, int digit, Map<Integer, Elimination> candidates) {
        super(puzzle, fixedMap, true, true);
        this.region = region;
        this.digit = digit;
        this.candidates = candidates; //key:Integer & value:Elimination
    }

    @Override
    public final boolean isValid() {
        return puzzle.rules.isRegionChainEnabled() && super.isValid();
    }

    @Override
    public final int getSize() {
        return candidates.size();
    }

    @Override
    public final Unit[] getRegions(ClueLevel clueLevel) {
        // SMALL_CLUE does not show the unit.
        return clueLevel == ClueLevel.SMALL_CLUE ? null : new Unit[] {region};
    }

    final Unit getRegion() {
        return region;
    }

    @Override
    public final Collection<Cell> getTargets(ClueLevel clueLevel) {
        // Both branches give a one-element list holding the first chain's cell; the SMALL_CLUE one
        // is immutable and the other fixed-size.
        Cell c = candidates.values().iterator().next().cell;
        return clueLevel == ClueLevel.SMALL_CLUE ? Collections.singletonList(c) : Arrays.asList(c);
    }

    @Override
    public final Map<Cell, BitSet> getSmallClueMap(ClueLevel clueLevel, int blockHintDepth) {
        Map<Cell, BitSet> rc = new HashMap<Cell, BitSet>();
        // Other levels get an empty map, not null; when two partners share a cell, the later one
        // in iteration order replaces the earlier.
        if (clueLevel == ClueLevel.SMALL_CLUE) {
            // clue map holds the corresponding pairs for the chain.
            for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
                Elimination c = it.next();
                Elimination pair = getPartner(c);
                rc.put(pair.cell, BitSetUtil.singleton(pair.value));
            }
        }
        return rc;
    }

    @Override
    public final Map<Cell, BitSet> getClueMap(ClueLevel clueLevel, int blockHintDepth) {
        Map<Cell, BitSet> rc = new HashMap<Cell, BitSet>();
        // Looked up only when blockHintDepth is below getSize.
        Elimination e = blockHintDepth < getSize() ? getCandidateAt(blockHintDepth) : null;
        // Guarded because getCandidateAt would run past the last key once the depth reaches the
        // chain count. For example, with three chains, depths 0, 1 and 2 show each chain's
        // eliminations and depth 3 or more shows the base clue map. Levels other than BIG_CLUE and
        // HINT return the empty map.
        switch (clueLevel) {
            case BIG_CLUE:
                // BIG_CLUE marks every on elimination and every on partner across all chains;
                // getSuppressMap collects the off ones the same way.
                for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
                    Elimination c = it.next();
                    if (c.on) {
                        rc.put(c.cell, BitSetUtil.singleton(c.value));
                    }
                    Elimination pair = getPartner(c);
                    if (pair.on) {
                        rc.put(pair.cell, BitSetUtil.singleton(pair.value));
                    }
                }
                break;
            case HINT:
                if (blockHintDepth >= getSize()) {
                    rc = super.getBaseClueMap(clueLevel, blockHintDepth);
                } else {
                    rc = getEliminationMap(e, true, false);
                }
                break;
        }
        return rc;
    }

    @Override
    public final Map<Cell, BitSet> getSuppressMap(ClueLevel clueLevel, int blockHintDepth) {
        Map<Cell, BitSet> rc = new HashMap<Cell, BitSet>();
        Elimination e = blockHintDepth < getSize() ? getCandidateAt(blockHintDepth) : null;
        switch (clueLevel) {
            case BIG_CLUE:
                for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
                    Elimination c = it.next();
                    if (!c.on) {
                        rc.put(c.cell, BitSetUtil.singleton(c.value));
                    }
                    Elimination pair = getPartner(c);
                    if (!pair.on) {
                        rc.put(pair.cell, BitSetUtil.singleton(pair.value));
                    }
                }
                break;
            case HINT:
                if (blockHintDepth >= getSize()) {
                    rc = super.getBaseSuppressMap(clueLevel, blockHintDepth);
                } else {
                    // Same chain as getClueMap at this depth, with the boolean set to false for
                    // the suppressed view.
                    rc = getEliminationMap(e, false, false);
                }
                break;
        }
        return rc;
    }

    @Override
    public final Map<Candidate, BitSet> getHintMap(ClueLevel clueLevel) {
        return clueLevel == ClueLevel.HINT ? super.getHintMap(clueLevel) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Collection<CellPair> getHighlights(ClueLevel clueLevel, int blockHintDepth) {
        Collection<CellPair> rc = null;
        // A negative depth takes the else branch, where getCandidateAt returns the first chain.
        if (blockHintDepth >= getSize()) {
            rc = getBaseHighlights(clueLevel, blockHintDepth);
        } else {
            Elimination e = getCandidateAt(blockHintDepth);
            rc = clueLevel == ClueLevel.HINT ? getPairs(e) : null;
        }
        return rc;
    }

    private Elimination getCandidateAt(int i) {
        // Walks the key iterator i steps, so a lookup costs time linear in i; i must be below the
        // map size or next throws NoSuchElementException.
        Iterator<Integer> it = candidates.keySet().iterator();
        for (; i > 0; i--) {
            it.next();
        }
        int key = it.next();
        return candidates.get(key);
    }

    @Override
    public final int countCandidates() {
        int rc = 0;
        for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
            // The total is the sum of countCells over every chain's elimination.
            rc += countCells(it.next());
        }
        return rc;
    }

    // Overrides the getCandidates().
    @Override
    protected final Collection<Elimination> getCandidates() {
        // A read-only view over the live values, so ChainIdentity sees the chains in map order.
        return Collections.unmodifiableCollection(candidates.values());
    }

    @Override
    public final int getPriority() {
        return 6;
    }

    @Override
    public final double getScore() {
        // The puzzle's base bonus is added to the base chain score.
        return getBaseScore() + puzzle.getBaseBonus();
    }

    @Override
    public final String getTitle() {
        // A non-null text from the puzzle's describeWith takes precedence. Otherwise the title
        // depends on whether the puzzle is dynamic and gets the detail suffix, which toString
        // leaves off.
        String title = puzzle.describeWith(this);
        if (title == null) {
            title = puzzle.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.getName() : HintType.REGION_FORCING_CHAIN.getName();
            title = title + super.getDetailSuffix();
        }
        return title;
    }

    @Override
    public final Uri getHelpUri() {
        return puzzle.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.getUrl() : HintType.REGION_FORCING_CHAIN.getUrl();
    }

    @Override
    protected final Elimination getMainCandidate() {
        return candidates.values().iterator().next();
    }

    @Override
    public final String describe(ClueLevel clueLevel) {
        String html = TextUtil.readResource(puzzle.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.getStepHtmlPath(clueLevel) : HintType.REGION_FORCING_CHAIN.getStepHtmlPath(clueLevel));

        // First list all the assumptions and the forced results.
        StringBuffer assumptions = new StringBuffer();
        List<Cell> cells = new ArrayList<Cell>();
        String i = HintType.getFormattedString(StringIds.if_);
        String t = HintType.getFormattedString(StringIds.then);
        for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
            Elimination e = it.next();
            Elimination anti = getPartner(e);
            // Each list item gives the partner's text as the assumption and the elimination's
            // detail as its result; the partner cells are gathered in the same order for the
            // joined cell list.
            assumptions.append("<li>" + i + " " + anti.getText() + ", " + t + " " + e.getDetail());
            cells.add(anti.cell);
        }

        // The arguments are, in order: the assumption list, the digit, the unit label, the first
        // chain's detail, the numbered chain details, the joined partner cells, and then the first
        // chain's cell and value.
        String text = TextUtil.format(html, assumptions, Integer.toString(digit), region.getLabel(),
                candidates.values().iterator().next().getDetail(), describeChainDetails(),
                Cell.joinCells(cells.toArray(new Cell[cells.size()])),
                candidates.values().iterator().next().cell.toString(),
                Integer.valueOf(candidates.values().iterator().next().value));
        text = super.formatDescription(text);
        return text;
    }

    @Override
    public final String toString() {
        String name = puzzle.describeWith(this);
        if (name == null) {
            name = puzzle.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.toString() : HintType.REGION_FORCING_CHAIN.toString();
        }
        Elimination firstCandidate = candidates.values().iterator().next();
        return name + ": " + digit + " in " + region.toString() + " ==> " + firstCandidate.toString() + (firstCandidate.on ? " on" : " off");
    }

    // 每条链的标题(按序号)和它的说明.
    private StringBuilder describeChainDetails() {
        StringBuilder builder = new StringBuilder();
        // Chains are numbered from 1 in map iteration order, each heading followed by a closing
        // bold tag and that chain's elimination description.
        int index = 1;
        for (Iterator<Elimination> it = candidates.values().iterator(); it.hasNext(); ) {
            Elimination e = it.next();
            builder.append(HintType.getFormattedString(StringIds.reasoning_chainDetails, Integer.valueOf(index)) + "</b>");
            builder.append(describeElimination(e));
            index++;
        }
        return builder;
    }

    private final int digit;
    private final Unit region;
    /**
     * Keyed by Integer; only iteration order and lookup by key are used here.
     */
    @SuppressWarnings("unchecked")
    private Map<Integer, Elimination> candidates;

    private static final long serialVersionUID = -3844332451922396436L;

}
