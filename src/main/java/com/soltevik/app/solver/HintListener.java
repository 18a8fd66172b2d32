package com.soltevik.app.solver;

import com.soltevik.app.step.BaseStep;

/**
 * Receives the steps a producer finds.
 */
public interface HintListener {

	void addHint(BaseStep step) throws PuzzleException;

	default void addStep(final BaseStep step) throws PuzzleException {
		addHint(step);
	}
}
