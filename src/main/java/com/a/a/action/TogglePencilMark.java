/*
 * Toggles one candidate in one cell. Before toggling, it clones the cell's candidate set so undo
 * can restore that set whole instead of toggling again. The snapshot is also serialized, so an
 * action that is read back can still be undone.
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
 * Action to toggle a pencil mark in a {@link Cell}.
 * 
 */
public final class TogglePencilMark extends Action {
	private int row, col;
	private int candidate;
	private BitSet previousPencilMarks;

	@Override
	public final Action copy() {
		return duplicate();
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	public TogglePencilMark(int row, int col, int candidate) {
		this.row = row;
		this.col = col;
		this.candidate = candidate;
	}

	TogglePencilMark(ObjectInputStream ois) throws IOException {
		byte rc = ois.readByte();
		row = (rc & 0xF0) >>> 4;
		col = rc & 0x0F;
		candidate = ois.readByte();
		// The snapshot is read as row bits, matching the fixed length that write uses.
		previousPencilMarks = GridCodec.readRowBits(ois);
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.TOGGLE_PENCIL_MARK);
		oos.writeByte((row << 4) + col);
		oos.writeByte(candidate);
		// A fixed length of 9 bits is written for the snapshot.
		GridCodec.writeRowBits(oos, previousPencilMarks, 9);
	}

	private TogglePencilMark duplicate() {
		TogglePencilMark action = new TogglePencilMark(row, col, candidate);
		// The snapshot exists only after apply or a read, so copying a fresh action leaves it
		// null.
		if (previousPencilMarks != null) {
			action.previousPencilMarks = (BitSet) previousPencilMarks.clone();
		}
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		Cell cell = grid.cellAt(row, col);
		// Cloned before toggling so that the snapshot keeps the old state after toggleCandidate
		// changes the cell.
		previousPencilMarks = (BitSet) cell.getCandidates().clone();
		cell.toggleCandidate(candidate);
	}

	@Override
	public final void undo(SudokuGrid grid) {
		grid.cellAt(row, col).setCandidates(previousPencilMarks);
	}

	@Override
	public final long randomId() {
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}
}
