package com.soltevik.app.step;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.model.Cell;

import java.io.Serializable;

/**
 * An assumption or conclusion of a chain: the cell contains the value (on) or not (off).
 */
public final class Elimination implements Serializable {

	private static final long serialVersionUID = 2350426217391425437L;

	public final Cell cell;
	public final int value;
	public final boolean on;

	public Elimination(final Cell cell, final int value, final boolean on) {
		this.cell = cell;
		this.value = value;
		this.on = on;
	}

	/**
	 * @return e.g. "r1c2 contains 5"
	 */
	public String getText() {
		return HintType.getFormattedString(on ? StringIds.contains : StringIds.doesntcontain, cell, value);
	}

	/**
	 * @return e.g. "r1c2 must contain 5"
	 */
	public String getDetail() {
		return HintType.getFormattedString(on ? StringIds.mustcontain : StringIds.cantcontain, cell, value);
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof Elimination && ((Elimination) o).cell.equals(cell) && ((Elimination) o).value == value && ((Elimination) o).on == on;
	}

	@Override
	public int hashCode() {
		return (cell.getIndex() * 10 + value) * 2 + (on ? 1 : 0);
	}

	@Override
	public String toString() {
		return cell + (on ? "=" : "!=") + value;
	}
}
