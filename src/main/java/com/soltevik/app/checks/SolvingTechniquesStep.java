/*
 * Builds, once at construction, an HTML text that lists the titles of up to five rated techniques,
 * and returns it as the title at every clue level.
 */
package com.soltevik.app.checks;

import com.soltevik.app.step.Rated;
import com.soltevik.bitset.TextUtil;

import java.util.List;

public final class SolvingTechniquesStep extends com.soltevik.app.step.ChainStep {

	private static final long serialVersionUID = -3848803616843872720L;
	private String techniquesText;

	public SolvingTechniquesStep(final com.soltevik.app.model.Grid2 puzzle, final List<Rated> techniques) {
		super(puzzle);

		// With a null list the text stays null and getTitle returns null.
		if (null != techniques) {
			final StringBuilder buffer = new StringBuilder();
			int number = 0;
			for (final Rated technique : techniques) {
				if (number > 0) {
					buffer.append(", ");
				}
				buffer.append(technique.getTitle());
				// Stops after the fifth title, e.g. seven techniques give "A, B, C, D, E"; a comma
				// goes before every title but the first.
				if (++number == 5) {
					break;
				}
			}
			this.techniquesText = TextUtil.format(TextUtil.readResource(com.soltevik.app.hints.HintType.SOLVING_TECHNIQUES.getHtmlPath()), buffer);
		}
	}

	@Override
	public final String getTitle(final com.soltevik.app.hints.ClueLevel level) {
		return this.techniquesText;
	}

	@Override
	public final int getRank() {
		return 1;
	}

	@Override
	public final String toString() {
		return com.soltevik.app.hints.HintType.SOLVING_TECHNIQUES.toString();
	}
}
