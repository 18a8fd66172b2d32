package com.app.core.grid;

import com.a.a.action.Action;
import com.a.a.action.ApplyHintAction;
import com.a.a.action.CellAction;
import com.a.a.action.ClearAllPencilMarksAction;
import com.a.a.action.ClearCellAction;
import com.a.a.action.ClearCellColorsAction;
import com.a.a.action.ClearColorsAction;
import com.a.a.action.ClearValueAction;
import com.a.a.action.ComputeCandidatesAction;
import com.a.a.action.PencilMarkFill;
import com.a.a.action.SetCellColor;
import com.a.a.action.SetPencilMarkColor;
import com.a.a.action.SetValue;
import com.a.a.action.TogglePencilMark;
import com.app.core.codec.GridCodec;
import com.app.core.writer.ObjectDataWriter;
import com.soltevik.engine.game.CheckMode;
import com.app.core.grid.SudokuGame.Type;
import com.soltevik.app.model.CellLookup;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Saveable;
import com.onegravity.sudoku.util.BitSetIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.BitSet;
import java.util.Map;
import java.util.Stack;

/**
 * This class represents a Sudoku board, which is a 9x9 grid of {@link Cell}s.
 */
public final class SudokuGrid extends Observable implements Listener, Saveable {

	//block/box indexes of the standard 3x3 boxes
	private final static byte[][] boxIndex = new byte[][]{
			{0, 0, 0, 3, 3, 3, 6, 6, 6},
			{0, 0, 0, 3, 3, 3, 6, 6, 6},
			{0, 0, 0, 3, 3, 3, 6, 6, 6},
			{1, 1, 1, 4, 4, 4, 7, 7, 7},
			{1, 1, 1, 4, 4, 4, 7, 7, 7},
			{1, 1, 1, 4, 4, 4, 7, 7, 7},
			{2, 2, 2, 5, 5, 5, 8, 8, 8},
			{2, 2, 2, 5, 5, 5, 8, 8, 8},
			{2, 2, 2, 5, 5, 5, 8, 8, 8}
	};

	/** Type of this SudokuGrid */
	private transient SudokuGame.Type variant;

	/** all cells in this SudokuGrid: [row][col] */
	private Cell[][] cells;

	/** if game is not dirty then it is newly created or a clean copy but unaltered */
	private boolean clean;

	/** raised by bumpLevel(); above 1 the grid is no longer clean */
	private byte level; 

	/** the block code for each cell in the grid (for jigsaw sudoku puzzles) */
	private byte[][] blockCodes;

	/** The peers of each cell, indexed by row*9+column */
	private transient int[][] peers;

	/** values per block code, computed by RegionColoring */
	private transient int[] regionCounts;

	/** is the program solution known? */
	private boolean hasSolution;

	/** solution for this puzzle (if any) */
	private byte[] solution;	
	
	/** undo and redo actions (primary) */
	private Stack<Action> undoStack, redoStack;

	/** undo and redo actions (meta) */
	private Stack<Action> undoStackAlt, redoStackAlt;

	/** undo and redo actions (primary, extra) */
	private Stack<Action> undoStackExtra, redoStackExtra;

	/** snapshot for this SudokuGrid (if any) */
	private SudokuGrid snapshot;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------

	/** Construct a new empty SudokuGrid */
	public static SudokuGrid blank() {
		return new SudokuGrid(Type.NORMAL, "000000000000000000000000000000000000000000000000000000000000000000000000000000000", null);
	}

	/**
	 * Constructor.
	 * 
	 * @param type			this grid's variant type
	 * @param data			a string of 81 digits representing the state of the grid
	 * @param blockCodeData	a string over values [1..9] representing the block code of each cell in a jigsaw SudokuGrid
	 */
	public SudokuGrid(Type type, String data, String blockCodeData) {
		//create empty SudokuGrid
		this(type);
		if (data == null || data.length()<81) throw new IllegalArgumentException("Size of data must be 81 characters");

		String str = data.substring(0, 81);
		if (blockCodeData != null) {
			if (blockCodeData.length()<81) throw new IllegalArgumentException("Size of block codes must be 81 characters");
			String bcstr = blockCodeData.substring(0, 81);
			blockCodes = new byte[9][9];
			StringCharacterIterator iter = new StringCharacterIterator(bcstr);
			char c = iter.first();
			for (char i=0; c != CharacterIterator.DONE; c=iter.next(), i++) {
				final int x = Character.digit(c, 10)-1;
				if (x<0 || x>8) {
					blockCodes = null;
					break;
				}
				blockCodes[i%9][i/9] = (byte)x;
			}
		} else {
			if (type.isJigsaw()) throw new IllegalArgumentException("Jigsaw puzzles MUST have block codes!");
			blockCodes = null;
		}
		
		//update the grid with the values in the data string
		beginUpdate();
		StringCharacterIterator iter = new StringCharacterIterator(str);
		char c = iter.first();
		for (char i=0; c != CharacterIterator.DONE; c=iter.next(), i++) {
			final int value = Character.digit(c, 10);
			final int column = i%9;
			final int row = i/9;
			final Cell cell = new Cell(column, row);
			if (value>0 && value<=9) {
				cell.setValue(value, true);
			}
			cell.addListener(this);
			setCell(column, row, cell);
		}
		endUpdate(false);

		//build the regions
		peers = CellLookup.build(this);
		regionCounts = RegionColoring.colorRegions(this);
	}


	/**
	 * Constructor used from deserialization (read old preference format or new SDK file format)
	 * 
	 * @param in		open stream
	 * @param catAll	if true then the moves, solution and snapshot are not read
	 * @param type		this grid's variant type
	 * @throws IOException 
	 */
	public SudokuGrid(ObjectInputStream in, boolean catAll, Type type) throws IOException {
		this(type);

		try {
			// old format: magic number, SVID (missing in version one) and version
			((Long) in.readObject()).longValue();

			try {
				((Long) in.readObject()).intValue();
			} catch (Exception e) {
				// version one has no SVID
			}

			in.readByte();
			readCells(in);
		} catch (Exception ex) {
			// not the old format
			byte version = in.readByte();
			if (version == 9) {
				readCells(in);
			}
			else {
				BitSet bits = GridCodec.readRowBits(in);
				for (int bitIndex = 0, i = 0; i < 9; i++) {
					for (int j = 0; j < 9; j++) {
						Cell cell = new Cell(j, i);
						bitIndex = cell.readState(bits, bitIndex, version);
						setCell(j, i, cell);
						cell.addListener(this);
					}
				}

				// no solution
				hasSolution = false;
				solution = null;

				// clean?
				if (version >= 5) {
					byte b = in.readByte();
					clean = (b & 0X1) > 0;
					
					//read block codes
					if ((b & 0X02) > 0) {
						bits = GridCodec.readRowBits(in);
						byte lastSeen = -1;
						blockCodes = new byte[9][9];
						for (int i = 0, bitIndex = 0; i < 9; i++) {
							for (int j = 0; j < 9; j++) {
								if (bits.get(bitIndex++)) {
									final int x = ((bits.get(bitIndex++)) ? 8 : 0) + ((bits.get(bitIndex++)) ? 4 : 0) + ((bits.get(bitIndex++)) ? 2 : 0) + ((bits.get(bitIndex++)) ? 1 : 0);
									blockCodes[j][i] = lastSeen = (byte)x;
								} else {
									blockCodes[j][i] = lastSeen;
								}
							}
						}
					}

				}
				
				if (!catAll) {			
		
					// move stuff
					byte b = in.readByte();
					undoStack = ((b & 0X01) > 0) 
								? readMoves(in, version) 
								: null;
					redoStack = ((b & 0X02) > 0) 
								? readMoves(in, version) 
								: null;
					undoStackAlt = ((b & 0X04) > 0) 
								? readMoves(in, version) 
								: null;
					redoStackAlt = ((b & 0X08) > 0) 
								? readMoves(in, version) 
								: null;
					if (version >= 3) {
						undoStackExtra = ((b & 0X40) > 0) 
								? readMoves(in, version) 
								: null;
						redoStackExtra = ((b & 0X80) > 0) 
								? readMoves(in, version) 
								: null;
					}
	
					// solution?
					if ((b & 0X10) > 0) {
						try {
							bits = GridCodec.readRowBits(in);
							byte[] tmpsol = new byte[81];
							for (int bitIndex = 0, i = 0; i < 81; i++) {
								byte val = 0;
								if (bits.get(bitIndex++)) {
									val = (byte) (((bits.get(bitIndex++)) ? 8 : 0) + ((bits.get(bitIndex++)) ? 4 : 0) + ((bits.get(bitIndex++)) ? 2 : 0) + ((bits.get(bitIndex++)) ? 1 : 0));
								}
								tmpsol[i] = val;
							}
							setSolution(tmpsol);
						} catch (Exception ignored) {}
					}
		
					// snapshot?
					try {
						snapshot = ((b & 0X20) > 0) 
								? new SudokuGrid(in, false, type) 
								: null;
					} catch (IOException ignored) {}
				}
				
				if (version == 4) {
					//version 4 stores the clean flag here
					clean = (in.readByte() & 0X01) > 0;
				}
				if (version >= 6) {
					//read level
					level = in.readByte();
				}
			}
		}
		
		peers = CellLookup.build(this);
		regionCounts = RegionColoring.colorRegions(this);
	}


	
	/**
	 * Construct a new empty SudokuGrid
	 * 
	 * @param type
	 */
	private SudokuGrid(Type type) {
		variant = type;
		cells = new Cell[9][9];
		clean = true;
		level = 0;
	}

	
	/**
	 * Copy this grid into a new SudokuGrid.
	 * 
	 * @param clearValues	passed to {@link Cell#copy} for each cell
	 * @param withHistory	if true then copy the {@link Action}s as well
	 */
	public SudokuGrid copy(boolean clearValues, boolean withHistory) {
		final SudokuGrid newGrid = new SudokuGrid(variant);
		for (int j = 0; j < 9; j++) {
			for (int k = 0; k < 9; k++) {
				newGrid.setCell(k, j, cellAt(k, j).copy(clearValues));
			}
		}
		newGrid.clean = clean;
		newGrid.level = level;
		newGrid.blockCodes = blockCodes;
		newGrid.peers = peers;
		newGrid.regionCounts = regionCounts;
		if (solution != null) {
			newGrid.solution = solution.clone();
		}
		newGrid.hasSolution = hasSolution;
		if (withHistory) {
			newGrid.undoStack = (undoStack == null ? null : (Stack<Action>) undoStack .clone());
			newGrid.redoStack = (redoStack == null ? null : (Stack<Action>) redoStack .clone());
			newGrid.undoStackExtra = (undoStackExtra == null ? null : (Stack<Action>) undoStackExtra.clone());
			newGrid.redoStackExtra = (redoStackExtra == null ? null : (Stack<Action>) redoStackExtra.clone());
			newGrid.undoStackAlt = (undoStackAlt == null ? null : (Stack<Action>) undoStackAlt.clone());
			newGrid.redoStackAlt = (redoStackAlt == null ? null : (Stack<Action>) redoStackAlt.clone());
		}
		return newGrid;
	}

	/**
	 * Copy the cells from grid to this.
	 * 
	 * @param grid
	 * @param withHistory
	 */
	public void copyFrom(SudokuGrid grid, boolean withHistory) {
		beginUpdate();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				final Cell lhs = cellAt(x, y);
				final Cell rhs = grid.cellAt(x, y);
				if (rhs.isEmpty()) {
					lhs.clearValue();
				} else {
					lhs.setValue(rhs.getValue(), rhs.isGiven());
				}
				lhs.setColor(rhs.getColor());
				lhs.setCandidates((BitSet)rhs.getCandidates().clone());
				if (rhs.hasColors() || lhs.hasColors()) {
					for (int i=1; i<10; i++) {
						lhs.setColorAt(i, rhs.getColorAt(i));
					}
				}
			}
		}
		clean = grid.clean;
		level = grid.level;
		blockCodes = grid.blockCodes;
		peers = grid.peers;
		regionCounts = grid.regionCounts;
		if (grid.solution != null) {
			solution = grid.solution.clone();
		}
		hasSolution = grid.hasSolution;
		if (withHistory) {
			undoStack = (grid.undoStack == null ? null : (Stack<Action>) grid.undoStack .clone());
			redoStack = (grid.redoStack == null ? null : (Stack<Action>) grid.redoStack .clone());
			undoStackExtra = (grid.undoStackExtra == null ? null : (Stack<Action>) grid.undoStackExtra.clone());
			redoStackExtra = (grid.redoStackExtra == null ? null : (Stack<Action>) grid.redoStackExtra.clone());
			undoStackAlt = (grid.undoStackAlt == null ? null : (Stack<Action>) grid.undoStackAlt.clone());
			redoStackAlt = (grid.redoStackAlt == null ? null : (Stack<Action>) grid.redoStackAlt.clone());
		}
		endUpdate(true);
	}

	/**
	 * Write this grid, its history, solution and snapshot to a stream.
	 * 
	 * @param out	an open stream
	 * @throws IOException
	 */
	public void save(ObjectOutputStream out) throws IOException {
		out.writeByte(6);

		//cells (including color and candidates)
		BitSet bits = new BitSet();
		int bitIndex = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				bitIndex = cellAt(j, i).writeState(bits, bitIndex);
			}
		}
		GridCodec.writeRowBits(out, bits, bitIndex);

		//clean flag and block codes
		byte b = (byte)((clean?0X1:0)
						+(blockCodes!=null?0X2:0));
		out.writeByte(b);
		if (blockCodes!=null) {
			bits = new BitSet();
			bitIndex = encodeBlockCodes(bits);
			GridCodec.writeRowBits(out, bits, bitIndex);
		}
		
		//write flags
		boolean hasSnapshot = snapshot != null;
		boolean catchAllUndo = hasMoves(true, true, false);
		boolean catchAllRedo = hasMoves(true, false, false);
		boolean solverUndo   = hasMoves(false, true, false);
		boolean solverRedo   = hasMoves(false, false, false);
		boolean catchAllUndoExtra = hasMoves(true, true, true);
		boolean catchAllRedoExtra = hasMoves(true, false, true);
		b = (byte) ((catchAllUndo  ? 0X01 : 0) 
					+ (catchAllRedo  ? 0X02 : 0) 
					+ (solverUndo    ? 0X04 : 0)
					+ (solverRedo    ? 0X08 : 0)
					+ (hasSolution   ? 0X10 : 0) 
					+ (hasSnapshot   ? 0X20 : 0)
					+ (catchAllUndoExtra ? 0X40 : 0)
					+ (catchAllRedoExtra ? 0X80 : 0));
		out.writeByte(b);
		
		//write moves
		writeMoves(out, true, true, false);
		writeMoves(out, true, false, false);
		writeMoves(out, false, true, false);
		writeMoves(out, false, false, false);
		writeMoves(out, true, true, true);
		writeMoves(out, true, false, true);

		//write solution (if any)
		if (hasSolution) {
			bits = new BitSet();
			bitIndex = 0;
			for (byte value : solution) {
				bits.set(bitIndex++, value!=0);
				if (value!=0) {
					bits.set(bitIndex++, (value&8)>0);
					bits.set(bitIndex++, (value&4)>0);
					bits.set(bitIndex++, (value&2)>0);
					bits.set(bitIndex++, (value&1)>0);
				}
			}
			GridCodec.writeRowBits(out, bits, bitIndex);
		}

		//write snapshot (if any)
		if (hasSnapshot) {
			snapshot.save(out);
		}

		out.writeByte(level);
	}

	private boolean hasMoves(boolean isCatchAll, boolean undo, boolean strategy) {
		final Stack<Action> moves = undo 
			? undoStackFor(isCatchAll,strategy) 
			: redoStackFor(isCatchAll,strategy);	
		return moves.size()>0;
	}
	private void writeMoves(ObjectOutputStream out, boolean isCatchAll, boolean undo, boolean strategy) throws IOException {
		if (hasMoves(isCatchAll,undo, strategy)) {
			final Stack<Action> moves = undo 
				? undoStackFor(isCatchAll,strategy) 
				: redoStackFor(isCatchAll,strategy);
			out.writeShort(moves.size());
			for (Action m : moves) {
				m.write(out);
			}
		}
	}
	
	private int encodeBlockCodes(BitSet bits) {
		int bitIndex = 0;
		byte lastSeen = -1;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				final byte bc = blockCodes[j][i];
				if (bc == lastSeen) {
					bits.clear(bitIndex++);
				} else {
					bits.set(bitIndex++);
					//high bit set (4 bits, 1 nibble total)
					bits.set(bitIndex++, (bc & 8) > 0);
					bits.set(bitIndex++, (bc & 4) > 0);
					bits.set(bitIndex++, (bc & 2) > 0);
					bits.set(bitIndex++, (bc & 1) > 0);
					lastSeen = bc;
				}
			}
		}	
		return bitIndex;
	}

	/**
	 * Read a stack of {@link Action}s from the input stream.
	 * 
	 * @param in		open stream
	 * @param version	stream version
	 */
	private static Stack<Action> readMoves(ObjectInputStream in, int version) {
		final Stack<Action> moves = new Stack<Action>();
		try {
			final int n = (version == 1)  ? in.readByte() : in.readShort();
			for (int i = 0; i < n; i++) {
				moves.push(Action.readAction(in));
			}
		} catch (IOException ex) {
		}
		return moves;
	}
	
	private void readCells(final ObjectInputStream in) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				final Cell cell = new Cell(in, j, i);
				setCell(j, i, cell);
				cell.addListener(this);
			}
		}
		hasSolution = false;
		solution = new byte[81];
	}

	// ---------------------------------------------------------------------------------------------
	// Solution methods
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * Set the solution of this SudokuGrid from the cell values of rhs.
	 * 
	 * @param rhs
	 */
	public void setValuesFrom(final SudokuGrid rhs) {
		byte[] tmpsol = new byte[81];
		for (int i = 0; i < 9; i++) {
			for (int k = 0; k < 9; k++) {
				tmpsol[i * 9 + k] = (byte)rhs.cellAt(k, i).getValue();
			}
		}
		setSolution(tmpsol);
	}

	
	/**
	 * Set the solution from tmpsol; it is only kept if every value is in [1..9].
	 * 
	 * @param tmpsol
	 */
	private void setSolution(final byte[] tmpsol) {
		boolean ok = true;
		for (int i = 0; i < 81; i++) {
			if (tmpsol[i] <= 0 || tmpsol[i] > 9) {
				ok = false;
				break;
			}
		}
		if (ok) {
			solution = tmpsol;
			hasSolution = true;
		} else {
			hasSolution = false;
			solution = null;
		}
	}

	/** set the values in the grid to the solution (if known) */
	public void applySolution() {
		if (hasSolution) {
			beginUpdate();
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					cellAt(j, i).setValue(solution[i * 9 + j]);
				}
			}
			endUpdate(true);
		}
	}

	/** clear the solution (if known) */
	public void clearSolution() {
		hasSolution = false;
		solution = null;
	}

	
	public boolean isSolutionKnown() {
		return hasSolution;
	}
	
	/** 
	 * Test whether the filled cells of this SudokuGrid match the known solution.
	 * 
	 * @return true if the solution is known AND every non-empty cell matches it
	 */
	public boolean matchesSolution() {
		boolean match = false;
		if (hasSolution) {
			match = true;
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					final Cell cell = cellAt(j, i);
					if (!cell.isEmpty() && cell.getValue() != solution[i * 9 + j]) {
						match = false;
						break;
					}
				}
			}
		}
		return match;
	}
	
	/**
	 * Get the solution value for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @return the solution value, or 0 if the solution is not known
	 */
	public int solutionValue(int column, int row) {
		return hasSolution ? solution[column+row*9] : 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Moves and Actions
	// ---------------------------------------------------------------------------------------------

	//values
	/**
	 * Record and apply a {@link SetValue} action for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @param value
	 * @param isSingle
	 * @param isCatchAll
	 * @param isStrategy
	 * @param clearRedoOnCapture
	 */
	public void applyMark(int column, int row, int value, boolean isSingle, boolean isCatchAll, boolean isStrategy, boolean clearRedoOnCapture) {
		applyAndRecord(new SetValue(column, row, value, isSingle, false, isStrategy, clearRedoOnCapture), isCatchAll, false, true);
	}
	
	/**
	 * Record and apply a {@link ClearValueAction} for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @param isCatchAll
	 * @param isStrategy
	 * @param clearRedoOnCapture
	 */
	public void applyValue(int column, int row, boolean isCatchAll, boolean isStrategy, boolean clearRedoOnCapture) {
		applyAndRecord(new ClearValueAction(column, row, false, isStrategy, clearRedoOnCapture), isCatchAll, false, true);
	}

	/**
	 * Record and apply a {@link ClearCellAction} for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @param isCatchAll
	 * @param isStrategy
	 * @param clearRedoOnCapture
	 */
	public void applyToggle(int column, int row, boolean isCatchAll, boolean isStrategy, boolean clearRedoOnCapture) {
		applyAndRecord(new ClearCellAction(column, row, isStrategy, clearRedoOnCapture), isCatchAll, false, true);
	}
	
	/**
	 * Record and apply a {@link CellAction} for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @param isCatchAll
	 * @param isStrategy
	 * @param limit
	 * @param doAll
	 * @param doCatchAll
	 * @param mask
	 * @param doValue
	 * @param clearRedoOnCapture
	 */
	public void applyLine(int column, int row, boolean isCatchAll, boolean isStrategy, int limit, boolean doAll, boolean doCatchAll, BitSet mask, boolean doValue, boolean clearRedoOnCapture) {
		applyAndRecord(new CellAction(column, row, isStrategy, limit, doAll, doCatchAll, mask, doValue, clearRedoOnCapture), isCatchAll, false, true);
	}
		
	/**
	 * Record and apply a {@link TogglePencilMark} action for the cell at [column, row].
	 * 
	 * @param column
	 * @param row
	 * @param count
	 * @param isCatchAll
	 */
	public void applyCount(int column, int row, int count, boolean isCatchAll) {
		applyAndRecord(new TogglePencilMark(column, row, count), isCatchAll, false, true);
	}

	//clear pencilmarks
	/**
	 * Clear all pencil marks of this SudokuGrid as a single action.
	 */
	public void applyClear() {
		applyAndRecord(new ClearAllPencilMarksAction(), true, false, true);
	}

	//compute pencilmarks
	/**
	 * Compute the candidates; the action is only recorded if isCatchAll is set.
	 * 
	 * @param isCatchAll
	 */
	public void applyBulk(final boolean isCatchAll) {
		Action move = new ComputeCandidatesAction(false);
		if (isCatchAll) {
			applyAndRecord(move, true, false, true);
		} else {
			//apply move only
			move.apply(this);
		}
	}

	//solve
	public void applyNote(final boolean isCatchAll, final Grid2 grid) {
		applyAndRecord(new ApplyHintAction(grid), isCatchAll, false, true);
	}

	//set guess color for one cell
	/**
	 * Set the color of the cell at [column, row] to color.
	 * 
	 * @param isStrategy
	 * @param column
	 * @param row
	 * @param color
	 */
	public void applyColor(boolean isStrategy, int column, int row, CellColor color) {
		applyAndRecord(new SetCellColor(column, row, color), isStrategy, true, true);
	}

	//clear guess colors for one cell
	/**
	 * Clear the guess colors in the cell at [column, row].
	 * 
	 * @param isStrategy
	 * @param column
	 * @param row
	 */
	public void applyCellValue(boolean isStrategy, int column, int row) {
		applyAndRecord(new ClearCellColorsAction(column, row), isStrategy, true, true);
	}
	
	//guess colors for one cell
	/**
	 * Set the guess color for value in the cell at [column, row] to color.
	 * 
	 * @param isStrategy
	 * @param column
	 * @param row
	 * @param value
	 * @param color
	 */
	public void applyCellColor(boolean isStrategy, int column, int row, int value, CellColor color) {
		applyAndRecord(new SetPencilMarkColor(column, row, value, color), isStrategy, true, true);
	}
	
	//fill guess colors for one cell
	/**
	 * Set the guess colors for the cell at [column, row] as a single action.
	 * 
	 * @param isStrategy
	 * @param column
	 * @param row
	 * @param map
	 */
	public void applyColorMap(boolean isStrategy, int column, int row, Map<Integer, CellColor> map) {
		applyAndRecord(new PencilMarkFill(column, row, map), isStrategy, true, true);
	}

	//reset colors
	/**
	 * Clear the colors from this SudokuGrid as a single action.
	 * 
	 * @param isStrategy
	 */
	public void applyReset(boolean isStrategy) {
		applyAndRecord(new ClearColorsAction(), isStrategy, true, true);
	}

	// ---------------------------------------------------------------------------------------------
	// Undo/Redo methods
	// ---------------------------------------------------------------------------------------------

	/**
	 * Test whether an undo is available.
	 * 
	 * @param isCatchall
	 * @param isStrategy
	 */
	public boolean hasUndo(boolean isCatchall, boolean isStrategy) {
		return !undoStackFor(isCatchall, isStrategy).empty();
	}

	/**
	 * Undo the last set of {@link Action}s (consecutive actions with the same id are undone together).
	 * 
	 * @param isCatchall
	 * @param isStrategy
	 */
	public synchronized void undo(boolean isCatchall, boolean isStrategy) {
		final Stack<Action> undoStack = undoStackFor(isCatchall,isStrategy);
		final Stack<Action> redoStack = redoStackFor(isCatchall,isStrategy);
		if (!undoStack.empty()) {
			Action m;
			do {
				m = undoStack.pop();
				pushBounded(m, redoStack);
				m.undo(this);
			} while (!undoStack.empty() && m.randomId() == undoStack.peek().randomId());
		}
	}

	/**
	 * Test whether a redo is available.
	 * 
	 * @param isCatchall
	 * @param isStrategy
	 */
	public boolean hasRedo(boolean isCatchall, boolean isStrategy) {
		return !redoStackFor(isCatchall, isStrategy).empty();
	}

	/**
	 * Redo the latest undo.
	 * 
	 * @param isCatchall
	 * @param isStrategy
	 */
	public synchronized void redo(boolean isCatchall, boolean isStrategy) {
		final Stack<Action> redoStack = redoStackFor(isCatchall,isStrategy);
		if (!redoStack.empty()) {
			Action m;
			do {
				m = redoStack.pop();
				applyAndRecord(m, isCatchall, isStrategy, false);
			} while (!redoStack.empty() && m.randomId() == redoStack.peek().randomId());
		}
	}
	
	/** clear the undo/redo stacks */
	public synchronized void clearHistory(boolean includeSnapshot) {
		clearUndo(includeSnapshot, false);
		clearUndo(includeSnapshot, true);
		clearRedo(includeSnapshot, false);
		clearRedo(includeSnapshot, true);
	}
	private synchronized void clearUndo(boolean isCatch, boolean isStrategy) {
		undoStackFor(isCatch,isStrategy).clear();
	}
	private synchronized void clearRedo(boolean isCatch, boolean isStrategy) {
		redoStackFor(isCatch,isStrategy).clear();
	}

	// ---------------------------------------------------------------------------------------------
	// Helper methods
	// ---------------------------------------------------------------------------------------------

	private synchronized void applyAndRecord(Action move, boolean isCatchAll, boolean isStrategy, boolean clearRedoOnCapture) {
		final Stack<Action> undoStack = undoStackFor(isCatchAll, isStrategy);
		pushBounded(move, undoStack);

		//deactivate redo stack
		if (clearRedoOnCapture) {
			clearRedo(isCatchAll,isStrategy);
		}
		
		//apply the action to the current grid
		move.apply(SudokuGrid.this);
	}

	private static void pushBounded(Action move, Stack<Action> stack) {
		if (stack.size()>=Short.MAX_VALUE) {
			stack.remove(0);  //drop the oldest action
		}
		stack.push(move);
	}

	private Stack<Action> undoStackFor(boolean isCatchAll, boolean isStrategy) {
		final Stack<Action> stack;
		if (isCatchAll) {
			if (isStrategy) {
				undoStackExtra = undoStackExtra==null ? new Stack<Action>() : undoStackExtra;
				stack = undoStackExtra;
			} else {
				undoStack = undoStack==null ? new Stack<Action>() : undoStack;
				stack = undoStack;
			}
		} else {
			undoStackAlt = undoStackAlt==null ? new Stack<Action>() : undoStackAlt;
			stack = undoStackAlt;
		}
		return stack;
	}

	private Stack<Action> redoStackFor(boolean isCatchAll, boolean isStrategy) {
		final Stack<Action> stack;
		if (isCatchAll) {
			if (isStrategy) {
				redoStackExtra = redoStackExtra==null ? new Stack<Action>() : redoStackExtra;
				stack = redoStackExtra;
			} else {
				redoStack = redoStack==null ? new Stack<Action>() : redoStack;
				stack = redoStack;
			}
		} else {
			redoStackAlt = redoStackAlt==null ? new Stack<Action>() : redoStackAlt;
			stack = redoStackAlt;
		}
		return stack;
	}

	// ---------------------------------------------------------------------------------------------
	// Snapshot methods
	// ---------------------------------------------------------------------------------------------

	/** Test if a snapshot is available */
	public synchronized boolean hasSnapshot() {
		return snapshot!=null;
	}

	/** Take a snapshot */
	public synchronized void takeSnapshot() {
		this.snapshot = copy(true, true);
	}

	/** Restore a previously generated snapshot */
	public synchronized void restoreSnapshot() {
		if (hasSnapshot()) {
			copyFrom(snapshot, true);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// SudokuGrid accessors
	// ---------------------------------------------------------------------------------------------

	@Override
	public final void onChanged() {
		notifyListeners();
	}


	public final Cell cellAt(int column, int row) {
		return cells[row][column];
	}

	public final Cell getCell(int column, int row) {
		return cellAt(column, row);
	}

	public void applyInput(int column, int row, boolean isCatchAll, boolean isStrategy, int limit, boolean doAll, boolean doCatchAll, BitSet mask, boolean doValue, boolean clearRedoOnCapture) {
		applyLine(column, row, isCatchAll, isStrategy, limit, doAll, doCatchAll, mask, doValue, clearRedoOnCapture);
	}

	public void applyColors(boolean isStrategy, int column, int row, Map<Integer, CellColor> map) {
		applyColorMap(isStrategy, column, row, map);
	}

	/** true if the solution is known */
	public boolean isCellConsistent() {
		return isSolutionKnown();
	}

	public boolean isValueValid(final Cell cell, CheckMode checkMode) {
		return isValueConsistent(cell, checkMode);
	}

	public void writeTo(ObjectDataWriter out) throws IOException {
		save(out);
	}

	/** the solve is final: it can't be undone */
	public void commitSolve() {
		clearHistory(true);
	}

	/** a grid solved by the solver is no longer clean */
	public void setSolverLock(boolean locked) {
		if (locked) markDirty();
	}

	/**
	 * Set the cell at [column, row] to cell.
	 * 
	 * @param column
	 * @param row
	 * @param cell
	 */
	final private void setCell(int column, int row, Cell cell) {
		cells[row][column] = cell;
		notifyListeners();
	}

	/**
	 * Restore the values, candidates and history stack in this SudokuGame to that originally loaded.
	 */
	public final void reset(boolean clean) {
		beginUpdate();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cellAt(j, i).clearUserData();
			}
		}
		clearHistory(true);
		clearHistory(false);
		snapshot = null;
		endUpdate(true);
		this.clean = clean;
	}

	/**
	 * Test whether all positions in the grid are occupied -- not that they necessarily honor constraints!
	 */
	public boolean isComplete() {
		for (final Cell[] row : cells) {
			for (final Cell cell : row) {
				if (cell.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Test whether all positions [x,y] can be populated without conflict.
	 */
	public boolean isValid() {
		final BitSetIterator<Integer> it = new BitSetIterator<>();
		for (int pos=0; pos < 81; pos++) {
			final int x = pos%9;
			final int y = pos/9;
			if (!isCellConsistent(x, y)) {
				return false;
			}
			final Cell cell = cellAt(x, y);
			if (cell.isEmpty()) {
				it.setBitSet(cell.getCandidates());
				while (it.hasNext()) {
					int number = it.nextIndex();
					if (!hasNoConflict(x, y, number)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Tally the digits 1..9 in the cells of this SudokuGame.
	 * 
	 * @param checkMode
	 * @return an int[] with the count of each digit
	 */
	public int[] countDigits(CheckMode checkMode) {
		int[] counts = new int[9];
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				final Cell cell = cellAt(x, y);
				final int value = cell.getValue();
				if (!cell.isEmpty() && isValueConsistent(cell, checkMode)) {
					counts[value-1]++;
				}
			}
		}
		return counts;
	}


	// ---------------------------------------------------------------------------------------------
	// Constraint checker
	// ---------------------------------------------------------------------------------------------

	/**
	 * Test whether "value" can be placed in a cell without conflict.
	 * 
	 * @param cell
	 * @param value
	 * @return true if "value" doesn't conflict with any of the cell's peers
	 */
	public boolean canPlace(final Cell cell, final int value) {
		return hasNoConflict(cell.getColumn(), cell.getRow(), value);
	}

	/**
	 * Test whether this cell's value is consistent with the constraint -or- the solution (if
	 * checkMode is INCORRECT and the solution is known).
	 * 
	 * @param cell
	 * @param checkMode
	 * @return true if cell is consistent with its peers OR cell's value honors the solution
	 */
	public boolean isValueConsistent(final Cell cell, CheckMode checkMode) {
		final int column = cell.getColumn();
		final int row = cell.getRow();
		if (checkMode!=CheckMode.INCORRECT || !hasSolution) {
			return isCellConsistent(column, row);
		}
		return cell.isEmpty() || (byte)cell.getValue()==solution[column+row*9];
	}

	/**
	 * Test whether this SudokuGrid honors the Singles (Sudoku) constraint at (x, y).
	 * 
	 * @param column
	 * @param row
	 * @return true if cell does NOT clash with any of its peers
	 */
	private boolean isCellConsistent(final int column, final int row) {
		final Cell cell = cellAt(column, row);
		if (cell.isEmpty()) {
			return true;
		}
		return hasNoConflict(column, row, cell.getValue());		
	}

	/**
	 * Test whether value present in cell (x,y) creates a conflict in the Singles (Sudoku) constraint.
	 * 
	 * @param column
	 * @param row
	 * @param value
	 * @return true if and only if value doesn't clash with any of its peers
	 */
	private boolean hasNoConflict(int column, int row, int value) {
		for (int pos : getPeers(column, row)) {
			final Cell cell = cellAt(pos % 9, pos / 9);
			if (cell. getValue() == value) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Variant support
	// ---------------------------------------------------------------------------------------------

	/** @return this board's variant type */
	public final Type getVariant() {
		return variant;
	}

	/**
	 * 
	 * @param column
	 * @param row
	 * @return the region count stored for the block code of the cell
	 */
	public final int getRegionCount(int column, int row) {
		final int blockCode = getBlockCode(column, row);
		return regionCounts[blockCode];
	}

	/**
	 * Returns the block code for the specified coordinates.
	 * 
	 * @param column
	 * @param row
	 * @return the block code of this cell, or its 3x3 box index if no block codes are set
	 */
	public final int getBlockCode(int column, int row) {
		return (blockCodes==null ? boxIndex : blockCodes) [column][row];
	}


	
	/**
	 * @return the block codes, or the 3x3 box indexes if no block codes are set
	 */
	@Override
	public final byte[][] getBlockCodes() {
		return blockCodes==null ? boxIndex : blockCodes;
	}

	/**
	 * Get the peers for a cell.
	 * 
	 * @param column
	 * @param row
	 * @return the positions (row*9+column) of the cell's peers
	 */
	public final int[] getPeers(int column, int row) {
		return peers[row*9+column];
	}

	// ---------------------------------------------------------------------------------------------
	// State methods
	// ---------------------------------------------------------------------------------------------

	/** Test whether this SudokuGrid is a jigsaw puzzle */
	@Override
	public final boolean isJigsaw() {
		return variant.isJigsaw();
	}

	@Override
	public final boolean isKiller() {
		return variant.isVariant();
	}
	
	@Override
	public final Constraints getConstraints() {
		return variant.getVariant();
	}

	public final void markDirty() {
		clean = false;
	}
	
	/** increment level (limited) */
	final void bumpLevel() {
		level = (byte)Math.min((level+1), 127);
		
		//any level > 1 is not clean
		if (level>1) {
			markDirty();
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// Util
	// ---------------------------------------------------------------------------------------------

	/**
	 * A {@link SudokuGrid} is only considered to be equal to another {@link SudokuGrid} if all of
	 * its cells are equal.
	 */
	@Override
	public final boolean equals(Object param) {
		if (param instanceof SudokuGrid) {
			final SudokuGrid grid = (SudokuGrid) param;
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					if (!grid.cellAt(j, i).equals(cellAt(j, i))) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * This returns the rows of the grid as digits, with '.' for empty cells.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 9; column++) {
				final Cell cell = cellAt(column, row);
				sb.append(cell.isEmpty() ? "." : cell.getValue());
			}
			sb.append('\n');
		}
		return sb.toString();
	}

}
