/*
 * Changes one cell's color through Cell.toggleColor and records the color the cell had before, so
 * undo can set it back directly instead of toggling again. The previous color is serialized along
 * with the target color, so an action that is read back can still be undone.
 */
package com.a.a.action;

import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGrid;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Action to set a {@link CellColor} in a {@link Cell}.
 * 
 */
public final class SetCellColor extends Action {
	private int row;
	private int col;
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

	public SetCellColor(int row, int col, CellColor color) {
		this.row = row;
		this.col = col;
		this.color = color;
	}

	SetCellColor(ObjectInputStream ois) throws IOException {
		// Row sits in the high nibble and col in the low nibble: for example, byte 0x37 gives row
		// 3 and col 7.
		byte rc = ois.readByte();
		row = (rc & 0xF0) >>> 4;
		col = rc & 0x0F;
		previousColor = CellColor.fromCode(ois.readByte());
		color = CellColor.fromCode(ois.readByte());
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.SET_CELL_COLOR);
		oos.writeByte((row << 4) + col);
		oos.writeByte(previousColor.getCode());
		oos.writeByte(color.getCode());
	}

	private SetCellColor duplicate() {
		SetCellColor action = new SetCellColor(row, col, color);
		action.previousColor = previousColor;
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		Cell cell = grid.cellAt(row, col);
		// Recorded before the toggle on every apply, so undo always returns to the state just
		// before the most recent apply.
		previousColor = cell.getColor();
		cell.toggleColor(color);
	}

	@Override
	public final void undo(SudokuGrid grid) {
		grid.cellAt(row, col).setColor(previousColor);
	}

	@Override
	public final long randomId() {
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}

}
