package com.soltevik.app.checks;

import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;

/**
 * Reports the pencil marks that the current puzzle no longer allows as a step eliminating them.
 */
public final class PencilMarkFinder extends CandidateAnalyzer {

	public PencilMarkFinder(final com.soltevik.app.model.Grid2 puzzle) {
		super(puzzle);
	}

	@Override
	public final void check(final com.soltevik.app.model.Grid2 puzzle, final HintListener listener) throws PuzzleException {
		// analyze - > are some values revoked?
		if (!analyze(puzzle) && removedCandidates.size() > 0) {
			// The step keeps its own copy of the map, since a later analyze call clears and refills it.
			listener.addStep(new PencilMarkStep(new java.util.HashMap<>(super.removedCandidates)));
		}
	}

}
