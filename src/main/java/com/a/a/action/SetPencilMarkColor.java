/*
 * Changes the color of one candidate in one cell through Cell.toggleColorAt. It keeps that
 * candidate's previous color so undo can set it back directly. The stream form holds the packed
 * position, the candidate and both color codes, so a restored action can be undone.
 */
package com.a.a.action;

import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGrid;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Action to set a {@link CellColor} on a pencil mark of a {@link Cell}.
 * 
 */
public final class SetPencilMarkColor extends Action {
	private int row;
	private int col;
	private int candidate;
	private CellColor color = CellColor.NOCOLOR;
	private CellColor previousColor = CellColor.NOCOLOR;

	@Override
	public final Action copy() {
		return duplicate();
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	public SetPencilMarkColor(int row, int col, int candidate, CellColor color) {
		this.row = row;
		this.col = col;
		this.candidate = candidate;
		this.color = color;
	}

	SetPencilMarkColor(ObjectInputStream ois) throws IOException {
		byte rc = ois.readByte();
		row = (rc & 0xF0) >>> 4;
		col = rc & 0x0F;
		// The candidate travels as a single byte between the position byte and the two color
		// codes, so reader and writer must keep this order.
		candidate = ois.readByte();
		previousColor = CellColor.fromCode(ois.readByte());
		color = CellColor.fromCode(ois.readByte());
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.SET_PENCILMARK_COLOR);
		oos.writeByte((row << 4) + col);
		oos.writeByte(candidate);
		oos.writeByte(previousColor.getCode());
		oos.writeByte(color.getCode());
	}

	private SetPencilMarkColor duplicate() {
		SetPencilMarkColor action = new SetPencilMarkColor(row, col, candidate, color);
		action.previousColor = previousColor;
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		Cell cell = grid.cellAt(row, col);
		// Read per candidate before toggling, so undo affects only this candidate and leaves the
		// cell's other candidate colors as they are.
		previousColor = cell.getColorAt(candidate);
		cell.toggleColorAt(candidate, color);
	}

	@Override
	public final void undo(SudokuGrid grid) {
		grid.cellAt(row, col).setColorAt(candidate, previousColor);
	}

	@Override
	public final long randomId() {
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}

}
