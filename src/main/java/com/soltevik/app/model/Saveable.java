package com.soltevik.app.model;

/**
 * The layout of a grid: its regions (block codes) and variant constraints.
 */
public interface Saveable {

	/**
	 * @return the region number of each cell as [column][row], or null for standard 3x3 boxes
	 */
	byte[][] getBlockCodes();

	boolean isJigsaw();

	/**
	 * @return true if the grid has extra regions
	 */
	boolean isKiller();

	Constraints getConstraints();
}
