/*
 * A message step for a grid with too few givens, passing the minimum and the actual count as the
 * message's two arguments in that order.
 */
package com.soltevik.app.checks;

import android.net.Uri;

import com.soltevik.app.step.Highlightable;
import com.soltevik.app.step.Rated;

public final class TooFewGivensStep extends MessageStep implements Highlightable, Rated {

	private static final long serialVersionUID = -4698787095380102249L;

	public TooFewGivensStep(final com.soltevik.app.model.Grid2 puzzle, final com.soltevik.app.hints.HintType type, final int minGivens, final int count) {
		super(puzzle, type, minGivens, count);
	}

	@Override
	public final com.soltevik.app.model.Grid2 apply() {
		// Changes nothing and returns the grid given at construction.
		return puzzle;
	}

	@Override
	public final String getTitle() {
		// The title is the class's simple name, TooFewGivensStep.
		return getClass().getSimpleName();
	}

	@Override
	public final Uri getIconUri() {
		return com.soltevik.app.hints.HintType.TOO_FEW_GIVENS.getUrl();
	}

	@Override
	public final double getScore() {
		return 0.0;
	}

	@Override
	public final int getRank() {
		return 1;
	}
}
