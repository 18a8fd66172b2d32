/*
 * A naked single hint whose shown parts depend on the clue level: the target cell is exposed only
 * at HINT level, and other levels show candidate cells instead. hasCandidates picks the
 * NAKED_SINGLE or NAKED_SINGLE_NO_CAND descriptor for title, icon and template. When it is false,
 * only the target cell is shown and no candidate map is given.
 */
package com.soltevik.app.naked;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.step.AbstractHint;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.TextUtil;
import com.soltevik.app.model.Cell;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class NakedSingleHint extends AbstractHint implements Rated {

    private static final long serialVersionUID = 7488158989346575713L;

    private boolean hasCandidates;

    /**
     * A null first argument goes to AbstractHint; hasCandidates tells whether the single came from
     * stored candidates.
     */
    public NakedSingleHint(final Cell target, final int value, final Collection<Cell> sourceCells,
                final Map<Cell, BitSet> removableCandidates, final boolean hasCandidates) {
        super(null, target, value, sourceCells, removableCandidates);
        this.hasCandidates = hasCandidates;
    }

    @Override
    public double getScore() {
        // Every naked single gets the fixed score 2.3.
        return 2.3;
    }

    @Override
    public String getTitle() {
        return hasCandidates ? HintType.NAKED_SINGLE.getName() : HintType.NAKED_SINGLE_NO_CAND.getName();
    }

    @Override
    public Uri getIconUri() {
        return hasCandidates ? HintType.NAKED_SINGLE.getUrl() : HintType.NAKED_SINGLE_NO_CAND.getUrl();
    }

    @Override
    public Cell getTarget(final ClueLevel clueLevel) {
        // Only the HINT level exposes the target; other levels get null.
        return clueLevel == ClueLevel.HINT ? super.getTarget(clueLevel) : null;
    }

    @Override
    public Collection<Cell> getCandidates(final ClueLevel clueLevel) {
        // HINT level gets no candidate cells. Other levels get AbstractHint's cells when
        // hasCandidates is true, or just the target cell otherwise.
        return hasCandidates ? clueLevel != ClueLevel.HINT ? super.getCandidates(clueLevel) : null
                : clueLevel != ClueLevel.HINT ? Collections.singletonList(super.getTarget(clueLevel)) : null;
    }

    @Override
    public Map<Cell, BitSet> getCandidateMap(final ClueLevel clueLevel, final int candidate) {
        return hasCandidates && clueLevel != ClueLevel.HINT ? super.getCandidateMap(clueLevel, candidate) : null;
    }

    @Override
    public String getTitle(final ClueLevel clueLevel) {
        String template = TextUtil.readResource(hasCandidates ? HintType.NAKED_SINGLE.getStepHtmlPath(clueLevel)
                : HintType.NAKED_SINGLE_NO_CAND.getStepHtmlPath(clueLevel));
        // super.getTarget is used because this class's override returns null outside HINT level,
        // which would make toString fail there; getIndex is passed as decimal text.
        return TextUtil.format(template, super.getTarget(clueLevel).toString(), Integer.toString(super.getIndex()));
    }

    @Override
    public String toString() {
        return getTitle() + ": " + super.toString();
    }
}
