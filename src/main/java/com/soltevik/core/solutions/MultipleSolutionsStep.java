/*
 * Wraps the puzzle in a MessageStep of type MULTIPLE_SOLUTIONS; getRank overrides the rank with
 * the constant 1.
 */
package com.soltevik.core.solutions;

import com.soltevik.app.checks.MessageStep;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.model.Grid2;

/**
 * Tells that the puzzle has more than one solution.
 */
public final class MultipleSolutionsStep extends MessageStep {

	private static final long serialVersionUID = 4128402939411203946L;

	public MultipleSolutionsStep(final Grid2 puzzle) {
		super(puzzle, HintType.MULTIPLE_SOLUTIONS);
	}

	@Override
	public int getRank() {
		return 1;
	}
}
