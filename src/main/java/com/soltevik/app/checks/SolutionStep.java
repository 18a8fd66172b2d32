/*
 * A step that, once applied, calls copyTo on the stored solution grid with the played grid as
 * argument and returns the played grid. Its text comes from the SOLUTION hint type.
 */
package com.soltevik.app.checks;

import com.soltevik.bitset.TextUtil;

/**
 * The step which will produce the solution upon execution.
 * 
 */
public final class SolutionStep extends com.soltevik.app.step.ChainStep {

	private static final long serialVersionUID = -7186860285089023645L;
	private final com.soltevik.app.model.Grid2 givenPuzzle;
	private final com.soltevik.app.model.Grid2 solutionPuzzle;

	public SolutionStep(final com.soltevik.app.model.Grid2 givenPuzzle, final com.soltevik.app.model.Grid2 solutionPuzzle) {
		super(givenPuzzle);
		this.givenPuzzle = givenPuzzle;
		this.solutionPuzzle = solutionPuzzle;
	}

	@Override
	public final String toString() {
		return com.soltevik.app.hints.HintType.SOLUTION.toString();
	}

	@Override
	public final String getTitle(final com.soltevik.app.hints.ClueLevel level) {
		final String html = TextUtil.readResource(com.soltevik.app.hints.HintType.SOLUTION.getHtmlPath());
		return TextUtil.format(html);
	}

	@Override
	public final com.soltevik.app.model.Grid2 apply() {
		// Both grids are held by reference from construction, so this uses whatever state the
		// solution grid has when apply runs.
		this.solutionPuzzle.copyTo(this.givenPuzzle);
		return this.givenPuzzle;
	}
}
