/*
 * An immutable pairing of two cells, each with its own int value. The row and column getters ask
 * the stored Cell objects at call time, while the two values are fixed when the pair is
 * constructed.
 */
package com.soltevik.bitset;

import com.soltevik.app.model.Cell;

import java.io.Serializable;

public final class CellPair implements Serializable {
	private static final long serialVersionUID = -352975665830784092L;
	
	private final Cell first;
	private final int firstValue;
	
	private final Cell second;
	private final int secondValue;
	
	public CellPair(final Cell one, final int oneValue, final Cell two, final int twoValue) {
		// Cells are kept as the references passed in, with no copy or null check.
		this.first = one;
		this.firstValue = oneValue;
		
		this.second = two;
		this.secondValue = twoValue;
	}
	
	public final int getFirstRow() {
		return this.first.getRow();
	}
	
	public final int getFirstColumn() {
		return this.first.getColumn();
	}
	
	public final int getFirstValue() {
		return this.firstValue;
	}
	
	public final int getSecondRow() {
		return this.second.getRow();
	}
		
	public final int getSecondColumn() {
		return this.second.getColumn();
	}
	
	public final int getSecondValue() {
		return this.secondValue;
	}
}
