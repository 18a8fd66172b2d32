/*
 * Maps a numeric rating to a named level, each with a message resource id and an ordinal level
 * from 0 to 9.
 */
package com.soltevik.app.step;

import com.soltevik.app.hints.ResourceIds.StringIds;

/**
 * Sudoku difficulty level.
 * 
 */
public enum Difficulty {

	UNKNOWN(0.00, 0.00, StringIds.sudoku_difficulty_unknown, 0),
	/**
	 * Lower bounds are inclusive; each range reaches up to the next range's lower bound. Ranges are
	 * tested from VERY_EASY upward. Any score below 0.99, including 0,
	 * yields UNKNOWN.
	 */
	VERY_EASY(0.99, 1.25, StringIds.sudoku_difficulty_veryeasy, 1), EASY(1.26, 1.55, StringIds.sudoku_difficulty_easy, 2), MODERATE(1.56, 2.35, StringIds.sudoku_difficulty_moderate, 3), ADVANCED(2.36, 2.85, StringIds.sudoku_difficulty_advanced, 4), HARD(2.86, 3.55, StringIds.sudoku_difficulty_hard, 5), VERY_HARD(
			3.56, 4.45, StringIds.sudoku_difficulty_veryhard, 6), FIENDISH(4.46, 6.25, StringIds.sudoku_difficulty_fiendish, 7), NIGHTMARE(6.26, 10.05, StringIds.sudoku_difficulty_nightmare, 8), BEYOND_NIGHTMARE(
			10.06, 99.9, StringIds.sudoku_difficulty_beyond_nightmare, 9);

	/**
	 * fromScore compares only against minScore; maxScore is stored but fromScore does not read it.
	 */
	private double minScore;
	private double maxScore;
	private int messageId;
	private int level;

	private Difficulty(final double aMinScore, final double aMaxScore, final int aMessageId, final int level) {
		this.minScore = aMinScore;
		this.maxScore = aMaxScore;
		this.messageId = aMessageId;
		this.level = level;
	}

	public final int getMessageId() {
		return this.messageId;
	}

	/**
	 * Get the difficulty level from the current score.
	 * 
	 * @param score
	 *            the score
	 * @return the difficulty
	 */
	public static final Difficulty fromScore(final double score) {
		final Difficulty difficulty;
		// The gap between one range's max and the next range's min still falls in the lower range:
		// 1.255 is above VERY_EASY's max of 1.25 but below EASY's min of 1.26, so it returns
		// VERY_EASY.
		if (score >= VERY_EASY.minScore && score < EASY.minScore) {
			difficulty = VERY_EASY;
		} else if (score >= EASY.minScore && score < MODERATE.minScore) {
			difficulty = EASY;
		} else if (score >= MODERATE.minScore && score < ADVANCED.minScore) {
			difficulty = MODERATE;
		} else if (score >= ADVANCED.minScore && score < HARD.minScore) {
			difficulty = ADVANCED;
		} else if (score >= HARD.minScore && score < VERY_HARD.minScore) {
			difficulty = HARD;
		} else if (score >= VERY_HARD.minScore && score < FIENDISH.minScore) {
			difficulty = VERY_HARD;
		} else if (score >= FIENDISH.minScore && score < NIGHTMARE.minScore) {
			difficulty = FIENDISH;
		} else if (score >= NIGHTMARE.minScore && score < BEYOND_NIGHTMARE.minScore) {
			difficulty = NIGHTMARE;
		} else if (score >= BEYOND_NIGHTMARE.minScore) {
			// There is no upper bound, so 150 returns BEYOND_NIGHTMARE even though it exceeds
			// 99.9.
			difficulty = BEYOND_NIGHTMARE;
		} else {
			// Reached for scores below 0.99, negative scores and NaN, since every comparison with
			// NaN is false.
			difficulty = UNKNOWN;
		}
		return difficulty;
	}
}
