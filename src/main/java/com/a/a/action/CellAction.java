/*
 * Applies one cell edit as two steps: a value step (a SetValue when a value is given, otherwise a
 * ClearValueAction) and then a pencil-mark step that either installs a given candidate set or runs
 * a ClearPencilMarksAction. The two flags choose which field of each pair is used, and the other
 * field stays null. apply runs the value step first, undo runs the steps in the opposite order,
 * and write and the stream constructor handle the flags and then each step in the same order.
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
 * Action that sets or clears the value of a {@link Cell} and either replaces
 * or clears its pencil marks.
 */
public final class CellAction extends Action {
	/**
	 * When pencil marks are stored, these are packed into one byte as (row << 4) + col, so each
	 * must fit in 0..15.
	 */
	private int row, col;
	private boolean hasValueAction;
	private boolean hasPencilMarks;
	private SetValue valueAction;
	private ClearValueAction candidateAction;
	private ClearPencilMarksAction cellAction;
	private BitSet pencilMarks;
	private BitSet pencilMarkSnapshot;

	@Override
	public final Action copy() {
		return duplicate();
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	public CellAction(int row, int col, boolean hasValue, int value, boolean isGiven, boolean hasPencilMarks, BitSet pencilMarks, boolean unique, boolean showConflicts) {
		this(row, col, hasValue, hasPencilMarks);
		if (hasValue) {
			valueAction = new SetValue(row, col, value, isGiven, false, unique, showConflicts);
		} else {
			candidateAction = new ClearValueAction(row, col, false, unique, showConflicts);
		}
		if (hasPencilMarks) {
			this.pencilMarks = pencilMarks;
			// Starts empty so that write has a set to encode before the first apply; apply
			// replaces it with the cell's real candidates.
			pencilMarkSnapshot = new BitSet();
		} else {
			this.cellAction = new ClearPencilMarksAction(row, col);
		}
	}

	private CellAction(int row, int col, boolean hasValue, boolean hasPencilMarks) {
		this.row = row;
		this.col = col;
		this.hasValueAction = hasValue;
		this.hasPencilMarks = hasPencilMarks;
	}

	/**
	 * Reads fields in the order write emits them after its header. Take row 8 and col 5: they pack
	 * to 0x85, which readByte returns as -123. Even so, (rc & 0xF0) >>> 4 gives 8 and rc & 0x0F
	 * gives 5, because the masks drop the sign extension.
	 */
	CellAction(ObjectInputStream ois) throws IOException {
		hasValueAction = ois.readBoolean();
		hasPencilMarks = ois.readBoolean();
		if (hasValueAction) {
			valueAction = (SetValue) Action.readAction(ois);
		} else {
			candidateAction = (ClearValueAction) Action.readAction(ois);
		}
		if (hasPencilMarks) {
			byte rc = ois.readByte();
			row = (rc & 0xF0) >>> 4;
			col = rc & 0x0F;
			pencilMarkSnapshot = GridCodec.readBlockBits(ois);
			pencilMarks = GridCodec.readBlockBits(ois);
		} else {
			cellAction = (ClearPencilMarksAction) Action.readAction(ois);
		}
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.MODIFY_CELL);
		oos.writeBoolean(hasValueAction);
		oos.writeBoolean(hasPencilMarks);
		if (hasValueAction) {
			valueAction.write(oos);
		} else {
			candidateAction.write(oos);
		}
		if (hasPencilMarks) {
			oos.writeByte((row << 4) + col);
			GridCodec.writeBlockBits(oos, pencilMarkSnapshot);
			GridCodec.writeBlockBits(oos, pencilMarks);
		} else {
			cellAction.write(oos);
		}
	}

	/**
	 * Copies each step through its own duplicate and clones both bit sets, so applying the copy
	 * leaves this action's snapshot untouched.
	 */
	private CellAction duplicate() {
		CellAction action = new CellAction(row, col, hasValueAction, hasPencilMarks);
		if (hasValueAction) {
			action.valueAction = valueAction.duplicate();
		} else {
			action.candidateAction = candidateAction.duplicate();
		}
		if (hasPencilMarks) {
			action.pencilMarkSnapshot = (BitSet) pencilMarkSnapshot.clone();
			action.pencilMarks = (BitSet) pencilMarks.clone();
		} else {
			action.cellAction = cellAction.duplicate();
		}
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		if (hasValueAction) {
			valueAction.apply(grid);
		} else {
			candidateAction.apply(grid);
		}
		if (hasPencilMarks) {
			Cell cell = grid.cellAt(row, col);
			// Taken after the value step has run, so it holds the candidates that step left; the
			// clone keeps it separate from the cell's live set.
			pencilMarkSnapshot = (BitSet) cell.getCandidates().clone();
			cell.setCandidates(pencilMarks);
		} else {
			cellAction.apply(grid);
		}
	}

	@Override
	public final void undo(SudokuGrid grid) {
		// The steps are undone in reverse order, so the value step's undo comes last and brings
		// back the candidates from before the action.
		if (hasPencilMarks) {
			grid.cellAt(row, col).setCandidates(pencilMarkSnapshot);
		} else {
			cellAction.undo(grid);
		}
		if (hasValueAction) {
			valueAction.undo(grid);
		} else {
			candidateAction.undo(grid);
		}
	}

	@Override
	public final long randomId() {
		// Scales a double in [0, 1) by Long.MAX_VALUE and floors it. The result is a non-negative
		// id that does not depend on the action's content.
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}
}
