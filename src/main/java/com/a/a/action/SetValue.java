/*
 * Sets a cell's value and given flag, and can also update candidates in one of two ways. If
 * hasSubAction is set, it runs a ComputeCandidatesAction and delegates undo to it. Otherwise, if
 * hasCandidates is set, it snapshots every cell's candidates into pencilMarks and calls
 * GridCodec.applyUniqueCandidates. apply records the old value and flag for undo, and write stores
 * all of this so a read action can be undone.
 */
package com.a.a.action;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGrid;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Action to change a {@link Cell} value.
 * 
 */
public final class SetValue extends Action {
	private int row, col, value;
	private boolean wasGiven;
	/**
	 * The value the cell held before the last apply, narrowed to a byte.
	 */
	private byte previousValue;
	private boolean wasFixed;
	private boolean highlight = false;
	private boolean hasCandidates = false;
	/**
	 * Chooses how candidates are handled on apply: hasSubAction takes precedence over
	 * hasCandidates, and when both are false only the value changes.
	 */
	private boolean hasSubAction = false;
	/**
	 * Null until the first apply creates it, which is why write sends a separate presence flag in
	 * addition to hasSubAction.
	 */
	private ComputeCandidatesAction subAction;
	// full candidate matrix
	private int pencilMarkCount;
	private BitSet pencilMarks;

	@Override
	public final Action copy() {
		return duplicate();
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	public SetValue(int row, int col, int value, boolean isGiven, boolean highlight, boolean hasCandidates,
			boolean hasSubAction) {
		this.row = row;
		this.col = col;
		this.value = value;
		this.wasGiven = isGiven;
		this.highlight = highlight;
		this.hasCandidates = hasCandidates;
		this.hasSubAction = hasSubAction;
		pencilMarkCount = 0;
		pencilMarks = new BitSet();
	}

	SetValue(ObjectInputStream ois) throws IOException {
		row = ois.readByte();
		col = ois.readByte();
		value = ois.readByte();
		wasGiven = ois.readBoolean();
		previousValue = ois.readByte();
		wasFixed = ois.readBoolean();
		highlight = ois.readBoolean();
		hasCandidates = ois.readBoolean();
		hasSubAction = ois.readBoolean();
		subAction = ois.readBoolean() ? (ComputeCandidatesAction) Action.readAction(ois) : null;
		pencilMarkCount = ois.readShort();
		pencilMarks = GridCodec.readRowBits(ois);
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.SET_VALUE);
		oos.writeByte(row);
		oos.writeByte(col);
		oos.writeByte(value);
		oos.writeBoolean(wasGiven);
		oos.writeByte(previousValue);
		oos.writeBoolean(wasFixed);
		oos.writeBoolean(highlight);
		oos.writeBoolean(hasCandidates);
		oos.writeBoolean(hasSubAction);
		// The presence flag tells the reader whether a nested action follows.
		if (subAction != null) {
			oos.writeBoolean(true);
			subAction.write(oos);
		} else {
			oos.writeBoolean(false);
		}
		oos.writeShort(pencilMarkCount);
		GridCodec.writeRowBits(oos, pencilMarks, pencilMarkCount);
	}

	/**
	 * Public so that a containing action can copy its value step.
	 */
	public final SetValue duplicate() {
		SetValue action = new SetValue(row, col, value, wasGiven, highlight, hasCandidates, hasSubAction);
		action.previousValue = previousValue;
		action.wasFixed = wasFixed;
		action.subAction = subAction != null ? subAction.duplicate() : null;
		action.pencilMarkCount = pencilMarkCount;
		action.pencilMarks = (BitSet) pencilMarks.clone();
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		grid.beginUpdate();
		Cell cell = grid.cellAt(row, col);
		previousValue = (byte) cell.getValue();
		wasFixed = cell.isGiven();
		cell.setValue(value, wasGiven);

		if (hasSubAction) {
			// A new sub-action is created on each apply, so undo reverts the recomputation from
			// the latest apply.
			subAction = new ComputeCandidatesAction(highlight);
			subAction.apply(grid);
		} else if (hasCandidates) {
			pencilMarks.clear();
			pencilMarkCount = 0;
			// Snapshots all 81 cells with y in the outer loop and x in the inner loop; each call
			// returns the next bit offset. Undo reads the snapshot back in exactly this order.
			for (int y = 0; y < 9; y++)
				for (int x = 0; x < 9; x++)
					pencilMarkCount = GridCodec.writeCellCandidates(grid.cellAt(x, y).getCandidates(),
							pencilMarks, pencilMarkCount);
			GridCodec.applyUniqueCandidates(grid, row, col, value, highlight);
		}

		grid.endUpdate(true);
	}

	@Override
	public final void undo(SudokuGrid grid) {
		grid.beginUpdate();
		Cell cell = grid.cellAt(row, col);
		// Restores both the old value and the given flag that apply recorded.
		cell.setValue(previousValue, wasFixed);
		if (hasSubAction) {
			subAction.undo(grid);
		} else if (hasCandidates) {
			int offset = 0;
			for (int y = 0; y < 9; y++)
				for (int x = 0; x < 9; x++)
					offset = GridCodec.readCellCandidates(grid.cellAt(x, y).getCandidates(), pencilMarks,
							offset);
		}
		grid.endUpdate(true);
	}

	@Override
	public final long randomId() {
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}
}
