package com.soltevik.solver;

import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Step;

/**
 * Told by the {@link HintNavigator} about its progress and the hints it finds.
 */
public interface HintListener {

	/**
	 * A hint was found.
	 */
	void onClue(BaseStep hint);

	/**
	 * The producer starts searching.
	 */
	void onMessage(Step producer);
}
