package com.soltevik.app.model;

/**
 * A cell taken as key for candidates (e.g. those removed from it by a step).
 */
public class Candidate extends Cell {

	private static final long serialVersionUID = -2406316170264929432L;

	public Candidate(final Cell cell) {
		super(cell.getPuzzle(), cell.getX(), cell.getY());
		candidates = cell.candidates;
		setValue(cell.getValue(), cell.isGiven());
	}
}
