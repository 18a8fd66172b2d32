/*
 * A hint that places one digit of the solution straight into a cell and reports a fixed score. Its
 * title, icon and step text all come from the BRUTE_FORCE hint type. The step text is that type's
 * resource for a clue level, filled in with the target and an index.
 */
package com.soltevik.app.hints;

import android.net.Uri;

import com.soltevik.app.model.Cell;
import com.soltevik.app.step.AbstractHint;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.TextUtil;

import java.util.Collections;

/**
 * Places one digit of the solution where no solving technique applies.
 */
public final class BruteForceHint extends AbstractHint implements Rated {

	private static final long serialVersionUID = -8052339817232735301L;

	/**
	 * Rated beyond nightmare: no technique of the solver applies.
	 */
	static final double SCORE = 10.06;

	public BruteForceHint(final Cell target, final int value) {
		// The single-element list holds only the target cell; the first and last arguments are
		// null.
		super(null, target, value, Collections.singletonList(target), null);
	}

	@Override
	public String getTitle() {
		return HintType.BRUTE_FORCE.getName();
	}

	@Override
	public Uri getIconUri() {
		return HintType.BRUTE_FORCE.getUrl();
	}

	@Override
	public double getScore() {
		return SCORE;
	}

	@Override
	public String getTitle(final ClueLevel level) {
		// The HTML template is chosen by clue level, read as text, then formatted with the level's
		// target and the hint index.
		return TextUtil.format(TextUtil.readResource(HintType.BRUTE_FORCE.getStepHtmlPath(level)), getTarget(level), getIndex());
	}
}
