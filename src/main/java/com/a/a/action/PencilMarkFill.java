/*
 * Replaces the candidate colors of one cell. The constructor encodes the wanted colors into
 * markBits by painting them on a scratch Cell and running GridCodec.writeCell. apply first encodes
 * the cell's current state into pencilMarks as an undo snapshot, then decodes markBits into the
 * cell. undo decodes the snapshot back. Each count records how many bits of its set write must
 * store, and the stream constructor reads them back in that order.
 */
package com.a.a.action;

import com.app.core.codec.GridCodec;
import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.SudokuGrid;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Map;

/**
 * Action to replace the pencil mark colors of a single cell.
 * 
 */
public final class PencilMarkFill extends Action {
	private int row, col;
	private int pencilCount;
	private BitSet pencilMarks;
	private BitSet markBits;
	private int markCount;

	@Override
	public final Action copy() {
		return duplicate();
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	public PencilMarkFill(int row, int col, Map<Integer, CellColor> colors) {
		this(row, col);
		this.col = col;
		// clear pencil marks
		pencilCount = 0;
		pencilMarks = new BitSet();
		markBits = new BitSet();
		// The scratch cell at 0,0 serves only as a container for encoding and is never placed on a
		// grid.
		Cell cell = new Cell(0, 0);
		for (int i : colors.keySet()) {
			cell.setColorAt(i, colors.get(i));
		}
		markCount = GridCodec.writeCell(cell, markBits, 0);
	}

	private PencilMarkFill(int row, int col) {
		this.row = row;
		this.col = col;
	}

	PencilMarkFill(ObjectInputStream ois) throws IOException {
		byte rc = ois.readByte();
		row = (rc & 0xF0) >>> 4;
		col = rc & 0x0F;
		pencilCount = ois.readShort();
		pencilMarks = GridCodec.readRowBits(ois);
		markCount = ois.readShort();
		markBits = GridCodec.readRowBits(ois);
	}

	@Override
	public final void write(ObjectOutputStream oos) throws IOException {
		Action.writeHeader(oos, ActionType.MODIFY_PENCILMARK_COLORS);
		oos.writeByte((row << 4) + col);
		oos.writeShort(pencilCount);
		GridCodec.writeRowBits(oos, pencilMarks, pencilCount);
		oos.writeShort(markCount);
		GridCodec.writeRowBits(oos, markBits, markCount);
	}

	private PencilMarkFill duplicate() {
		PencilMarkFill action = new PencilMarkFill(row, col);
		action.pencilCount = pencilCount;
		action.pencilMarks = (BitSet) pencilMarks.clone();
		action.markCount = markCount;
		action.markBits = (BitSet) markBits.clone();
		return action;
	}

	@Override
	public final void apply(SudokuGrid grid) {
		grid.beginUpdate();

		pencilMarks.clear();
		// Reset so that each apply builds its snapshot from offset 0 again.
		pencilCount = 0;

		Cell cell = grid.cellAt(row, col);
		pencilCount = GridCodec.writeCell(cell, pencilMarks, pencilCount);
		// only the pencil mark colors are replaced: the cell keeps its own color
		CellColor cellColor = cell.getColor();
		// The cell color is read before decoding and set again afterwards, so no color carried in
		// the scratch-cell bits reaches the grid.
		GridCodec.readCell(cell, markBits, 0);
		cell.setColor(cellColor);

		// Both apply and undo batch their changes between beginUpdate and endUpdate, then notify
		// listeners once.
		grid.endUpdate(true);
		grid.notifyListeners();
	}

	@Override
	public final void undo(SudokuGrid grid) {
		grid.beginUpdate();

		GridCodec.readCell(grid.cellAt(row, col), pencilMarks, 0);

		grid.endUpdate(true);
		grid.notifyListeners();
	}

	@Override
	public final long randomId() {
		return (long) Math.floor(Math.random() * Long.MAX_VALUE);
	}
}
