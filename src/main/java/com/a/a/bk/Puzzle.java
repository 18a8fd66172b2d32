package com.a.a.bk;

import com.soltevik.app.hints.SolverStrategies;

import java.io.Serializable;

/**
 * The settings a chain was found under: the enabled techniques and whether the search was dynamic.
 */
public final class Puzzle implements Serializable {

	private static final long serialVersionUID = 6027311472516617395L;

	final transient SolverStrategies rules;
	final boolean dynamic;

	public Puzzle(final SolverStrategies rules, final boolean dynamic) {
		this.rules = rules;
		this.dynamic = dynamic;
	}

	/**
	 * @return the score added to chains of a dynamic search
	 */
	double getBaseBonus() {
		return dynamic ? 0.5 : 0;
	}

	/**
	 * @return a name for the chain other than its technique's, null if none
	 */
	String describeWith(final Chain chain) {
		return null;
	}
}
