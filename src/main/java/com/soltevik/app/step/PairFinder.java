/*
 * Declares one operation that derives eliminations from a puzzle grid and an error grid.
 */
package com.soltevik.app.step;

import java.io.Serializable;
import java.util.Collection;

public interface PairFinder extends Serializable {

	Collection<Elimination> findPairs(final com.soltevik.app.model.Grid2 puzzle, final com.soltevik.app.model.Grid2 error);
}
