/*
 * Models a 9×9 grid as 81 row-major slots. It holds a byte value per cell, with 0 meaning empty, a
 * candidate BitSet per cell, and peer index lists from CellLookup. The constructor places each
 * filled cell of the given Grid2 through setValue. setValue fixes that cell's candidates to its
 * digit and removes the digit from each peer's candidates. The getters return the live candidate
 * sets, so a caller's changes alter this grid.
 */
package com.soltevik.bitset;

import com.soltevik.app.model.CellLookup;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;

import java.io.Serializable;
import java.util.BitSet;

public final class SudokuGrid implements Serializable {
	private static final long serialVersionUID = 8648431148361845770L;
	
	private byte[] values;
	
	private BitSet[] candidates;
	
	private int[][] peers;
	
	public SudokuGrid(final Grid2 grid) {
		this.values = new byte[81];
		
		this.candidates = new BitSet[81];
		
		this.peers = CellLookup.getPeers(grid);
		
		for (int row = 0; row < 9; ++row) {
			for (int column = 0; column < 9; ++column) {
				// getCell takes the column first, then the row.
				Cell cell = grid.getCell(column, row);
				
				if (!cell.isEmpty()) {
					this.setValue(column, row, cell.getValue());
				}
				
			}
		}
	}
	
	public final boolean isCellEmpty(final int index) {
		return (this.values[index] == 0); 
	}
	
	public final void setValue(final int column, final int row, final int value) {
		// Row-major index: for example, column 4 and row 2 give 22.
		final int index = row * 9 + column;
		
		this.values[index] = (byte) value;
		
		final BitSet valueSet = this.candidatesAt(index);
		
		// Clearing before setting leaves the placed digit as the only candidate.
		valueSet.clear();
		valueSet.set(value);
		
		final int[] peerIndices = this.peers[index];
		
		// remove value as a candidate digit from the cells it can see
		for (int i = 0; i < peerIndices.length; ++i) {
			// Calling candidatesAt on a peer creates its full candidate set first if needed, so
			// the digit is removed from a real set.
			this.candidatesAt(peerIndices[i]).clear(value);
		}
	}
	
	public final boolean hasCandidate(final int column, final int row, final int digit) {
		return candidatesAt(row * 9 + column).get(digit);
	}
	
	public final BitSet getCandidates(final int column, final int row) {
		return this.candidatesAt(row * 9 + column);
	}
	
	public final BitSet candidatesAt(final int index) {
		if (this.candidates[index] == null) {
			this.candidates[index] = new BitSet();
			// The upper bound 10 is exclusive, so digits 1 to 9 are set and index 0 stays clear.
			this.candidates[index].set(1, 10); // created lazily: an untouched cell can hold all digits
		}
		
		return this.candidates[index];
	}
	
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		
		for (int row = 0; row < 9; ++row) {
			for (int column = 0; column < 9; ++column) {
				byte value = this.values[row * 9 + column];
				
				// Any value outside 1 to 9, including an empty 0, prints as '.'.
				if (value > 0 && value <= 9) {
					sb.append(String.valueOf(value));
				}
				else {
					sb.append('.');
				}
			}
			
			sb.append('\n');
		}
		
		return sb.toString();
	}
}
