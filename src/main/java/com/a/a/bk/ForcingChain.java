/*
 * Represents a chain hint that starts from one candidate, and picks its kind once in the
 * constructor from the cells related to that candidate. Most methods then switch on that kind to
 * choose the rule flag that enables it, its priority, score, title, help link and step text. The
 * clue, suppress and highlight methods build the display data for each clue level and hand over to
 * the base chain's versions once blockHintDepth is above zero. getCandidates returns only this one
 * candidate, so ChainIdentity compares these chains by it and its related eliminations.
 */
package com.a.a.bk;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.bitset.CellPair;
import com.soltevik.bitset.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

// 由单个候选数导出的显示链提示项.
public final class ForcingChain extends Chain {
    public ForcingChain(Puzzle puzzle, Map<Cell, BitSet> fixedMap, boolean isChainLocating, boolean isTwoSided, Elimination candidate) {
        super(puzzle, fixedMap, isChainLocating, isTwoSided);

        this.candidate = candidate;

        // 查询{候选数}与{主候选数}相关的数独格, 并保存至相关数独格集合(BitSet)中.
        BitSet peers = new BitSet();
        // peers gathers the union of the candidate sets of the related cells other than the
        // candidate's own cell, and maxCount keeps the largest number of bits in any one of those
        // sets.
        int maxCount = 0;
        for (Elimination e : getRelatedEliminations(candidate)) {
            if (!e.cell.equals(candidate.cell)) {
                BitSet cells = e.cell.getCandidates();
                peers.or(cells);
                maxCount = Math.max(maxCount, cells.cardinality());
            }
        }

        // n is the size of that union; for example, if every related cell holds only the same two
        // bits, both n and maxCount are 2.
        int n = peers.cardinality();
        chainType = ChainKind.FORCING_CHAIN;
        // A chain that is both two-sided and chain-locating becomes an XY chain only when maxCount
        // is exactly 2, and otherwise a plain forcing chain; no other case yields FORCING_CHAIN.
        // In the other case, a two-sided chain with n of 2 is remote pairs, a two-sided one for
        // which countCells gives 6 is the turbot form, and everything else, including any
        // one-sided chain, is an X chain.
        if (isTwoSided && isChainLocating) {
            chainType = maxCount == 2 ? ChainKind.FORCING_XYCHAIN : ChainKind.FORCING_CHAIN;
        } else {
            chainType = isTwoSided && n == 2 ? ChainKind.REMOTE_PAIRS : (isTwoSided && n != 2 && countCells(candidate) == 6 ? ChainKind.FORCING_XCHAIN_TURBOT : ChainKind.FORCING_XCHAIN);
        }
    }

    @Override
    public final boolean isValid() {
        boolean valid = false;
        // Each kind is valid only while its rule flag is on and the base checks pass; the flag is
        // tested first, so a disabled kind skips the base check.
        switch (chainType) {
            case ChainKind.FORCING_CHAIN:
                valid = puzzle.rules.isForcingChainEnabled() && super.isValid();
                break;
            case ChainKind.FORCING_XCHAIN_TURBOT:
            case ChainKind.FORCING_XCHAIN:
                valid = puzzle.rules.isXChainEnabled() && super.isValid();
                break;
            case ChainKind.FORCING_XYCHAIN:
            case ChainKind.REMOTE_PAIRS:
                valid = puzzle.rules.isXyChainEnabled() && super.isValid();
                break;
            default:
                valid = super.isValid();
                break;
        }
        return valid;
    }

    @Override
    public final int getSize() {
        // The chain rests on a single candidate.
        return 1;
    }

    @Override
    public final Collection<Cell> getTargets(ClueLevel clueLevel) {
        return Collections.singletonList(candidate.cell);
    }

    @Override
    public final Map<Cell, BitSet> getClueMap(ClueLevel clueLevel, int blockHintDepth) {
        Map<Cell, BitSet> rc = null;
        switch (clueLevel) {
            case SMALL_CLUE:
                rc = Collections.singletonMap(candidate.cell, BitSetUtil.singleton(candidate.value));
                break;
            case BIG_CLUE:
                rc = getEliminationMap(candidate, true, true);
                // Put after the elimination map so the candidate's own cell shows only the
                // candidate value, replacing any entry the map already had for that cell.
                rc.put(candidate.cell, BitSetUtil.singleton(candidate.value));
                break;
            case HINT:
                if (blockHintDepth > 0) {
                    rc = getBaseClueMap(clueLevel, blockHintDepth);
                } else {
                    // In this branch blockHintDepth is zero or below, so the second argument is
                    // true only at depth zero.
                    rc = getEliminationMap(candidate, blockHintDepth == 0, true);
                }
                break;
        }
        return rc;
    }

    @Override
    public final Map<Cell, BitSet> getSuppressMap(ClueLevel clueLevel, int blockHintDepth) {
        Map<Cell, BitSet> rc = null;
        if (blockHintDepth > 0) {
            rc = getBaseSuppressMap(clueLevel, blockHintDepth);
        } else {
            // Here blockHintDepth is at most zero, so the second argument is false.
            rc = getEliminationMap(candidate, blockHintDepth > 0, true);
            // SMALL_CLUE shows nothing suppressed, so the computed map is dropped.
            if (clueLevel == ClueLevel.SMALL_CLUE) {
                rc = null;
            }
        }
        return rc;
    }

    @Override
    public final Map<Candidate, BitSet> getHintMap(ClueLevel clueLevel) {
        Map<Candidate, BitSet> rc = null;
        if (clueLevel == ClueLevel.HINT) {
            rc = super.getHintMap(clueLevel);
            // For an on candidate, the entry for its own cell position is taken out of the base
            // hint map, matched by row and column rather than by equality.
            if (candidate.on) {
                for (Iterator<Candidate> it = rc.keySet().iterator(); it.hasNext(); ) {
                    Candidate c = it.next();
                    if ((c.getRow() == candidate.cell.getRow()) && (c.getColumn() == candidate.cell.getColumn())) {
                        rc.remove(c);
                        // Stopping right after removing through the map, not the iterator, keeps
                        // the iterator from advancing over a changed map, which fail-fast
                        // iterators reject.
                        break;
                    }
                }
            }
        }
        return rc;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Collection<CellPair> getHighlights(ClueLevel clueLevel, int blockHintDepth) {
        Collection<CellPair> rc = null;
        if (blockHintDepth > 0) {
            rc = getBaseHighlights(clueLevel, blockHintDepth);
        } else {
            Elimination e = candidate;
            // Pairs are highlighted only at HINT level; other levels get null.
            rc = clueLevel == ClueLevel.HINT ? getPairs(e) : null;
        }
        return rc;
    }

    @Override
    public final int countCandidates() {
        // cached after the first call.
        if (cachedCount < 0) {
            // A value of -1 marks a count not yet computed; once a non-negative count is stored it
            // is reused.
            cachedCount = countCells(candidate);
        }
        return cachedCount;
    }

    // Overrides the getCandidates().
    @Override
    protected final Collection<Elimination> getCandidates() {
        return Collections.singletonList(candidate);
    }

    @Override
    public final int getPriority() {
        // Remote pairs and the turbot form get the lowest numbers and the plain forcing chain the
        // highest; a kind outside the five gets 0.
        int priority = 0;
        switch (chainType) {
            case ChainKind.FORCING_XCHAIN_TURBOT:
                priority = 2;
                break;
            case ChainKind.FORCING_XCHAIN:
                priority = 3;
                break;
            case ChainKind.FORCING_XYCHAIN:
                priority = 4;
                break;
            case ChainKind.REMOTE_PAIRS:
                priority = 1;
                break;
            case ChainKind.FORCING_CHAIN:
                priority = 5;
                break;
            default:
                break;
        }

        return priority;
    }

    @Override
    public final double getScore() {
        // A fixed value per kind is added to the base chain score, for example 6.8 plus the base
        // score for an XY chain; an unknown kind adds nothing.
        double score = 0;
        switch (chainType) {
            case ChainKind.FORCING_XCHAIN_TURBOT:
            case ChainKind.FORCING_XCHAIN:
                score = 6.6;
                break;
            case ChainKind.FORCING_XYCHAIN:
                score = 6.8;
                break;
            case ChainKind.REMOTE_PAIRS:
                score = 5.0;
                break;
            case ChainKind.FORCING_CHAIN:
                score = 7.0;
                break;
            default:
                break;
        }

        return score + getBaseScore();
    }

    @Override
    public final Cell getHint(ClueLevel clueLevel) {
        // Only an on candidate names a cell to fill; an off candidate gives null.
        return candidate.on ? candidate.cell : null;
    }

    @Override
    public final int getValue() {
        return candidate.value;
    }

    @Override
    public final String getTitle() {
        // Gives null when chainType is none of the five kinds, as getHelpUri does.
        String title = null;
        switch (chainType) {
            case ChainKind.FORCING_XCHAIN_TURBOT:
                title = HintType.FORCING_XCHAIN_TURBOT.getName();
                break;
            case ChainKind.FORCING_XCHAIN:
                title = HintType.FORCING_XCHAIN.getName();
                break;
            case ChainKind.FORCING_XYCHAIN:
                title = HintType.FORCING_XYCHAIN.getName();
                break;
            case ChainKind.REMOTE_PAIRS:
                title = HintType.REMOTE_PAIRS.getName();
                break;
            case ChainKind.FORCING_CHAIN:
                title = HintType.FORCING_CHAIN.getName();
                break;
        }
        return title;
    }

    @Override
    public final Uri getHelpUri() {
        Uri uri = null;
        switch (chainType) {
            case ChainKind.FORCING_XCHAIN_TURBOT:
                uri = HintType.FORCING_XCHAIN_TURBOT.getUrl();
                break;
            case ChainKind.FORCING_XCHAIN:
                uri = HintType.FORCING_XCHAIN.getUrl();
                break;
            case ChainKind.FORCING_XYCHAIN:
                uri = HintType.FORCING_XYCHAIN.getUrl();
                break;
            case ChainKind.REMOTE_PAIRS:
                uri = HintType.REMOTE_PAIRS.getUrl();
                break;
            case ChainKind.FORCING_CHAIN:
                uri = HintType.FORCING_CHAIN.getUrl();
                break;
        }
        return uri;
    }

    @Override
    protected final Elimination getMainCandidate() {
        return candidate;
    }

    @Override
    public final String describe(ClueLevel clueLevel) {
        // Starts from FORCING_CHAIN so an unknown kind still finds step text.
        HintType hintType = HintType.FORCING_CHAIN;
        switch (chainType) {
            case ChainKind.FORCING_XCHAIN_TURBOT:
                hintType = HintType.FORCING_XCHAIN_TURBOT;
                break;
            case ChainKind.FORCING_XCHAIN:
                hintType = HintType.FORCING_XCHAIN;
                break;
            case ChainKind.FORCING_XYCHAIN:
                hintType = HintType.FORCING_XYCHAIN;
                break;
            case ChainKind.REMOTE_PAIRS:
                hintType = HintType.REMOTE_PAIRS;
                break;
            case ChainKind.FORCING_CHAIN:
                hintType = HintType.FORCING_CHAIN;
                break;
            default:
                break;
        }
        String stepHtml = TextUtil.readResource(hintType.getStepHtmlPath(clueLevel));

        // The first argument is the candidate flipped, with the same cell and value and on
        // inverted. It is followed by the candidate's detail, text, elimination description, an
        // empty string, its cell and its value.
        String description = TextUtil.format(stepHtml, new Elimination(candidate.cell, candidate.value, !candidate.on).getText(), candidate.getDetail(),
                candidate.getText(), describeElimination(candidate), "", Cell.joinCells(new Cell[]{candidate.cell}),
                Integer.valueOf(candidate.value));
        description = super.formatDescription(description);
        return description;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getTitle());
        sb.append(": ");
        sb.append(candidate.toString());
        sb.append(candidate.on ? " on" : " off");
        return sb.toString();
    }

    //candidate that forms part of this chain.
    private final Elimination candidate;
    private int cachedCount = -1;

    // the kind of forcing chain.
    private int chainType;

    private static final long serialVersionUID = -5834175387854660716L;

    // 显示链类型.
    static final class ChainKind {
        /**
         * These are kind codes stored in chainType; priority and score come from the switches
         * above, not from these numbers.
         */
        public static final int FORCING_XCHAIN_TURBOT = 1;
        public static final int FORCING_XCHAIN = 2;
        public static final int REMOTE_PAIRS = 3;
        public static final int FORCING_XYCHAIN = 4;
        public static final int FORCING_CHAIN = 5;
    }
}
