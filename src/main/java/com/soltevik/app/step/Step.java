package com.soltevik.app.step;

import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;

/**
 * A generic element of a puzzle solving instruction chain.
 * 
 */
public interface Step {

	/**
	 * Gets the Step title.
	 * 
	 * @return the step title
	 */
	String getTitle();

	/**
	 * Checks the puzzle and reports detected steps.
	 * 
	 * @param puzzle
	 *            the current puzzle in play
	 * @param listener
	 *            the interface to report detected {@link Step}s to
	 * @throws PuzzleException
	 *             when the check fails
	 * @throws InterruptedException
	 *             when the caller interrupts / cancels the thread
	 */
	abstract void check(com.soltevik.app.model.Grid2 puzzle, HintListener listener) throws PuzzleException, InterruptedException;
}
