/*
 * A chain step that carries a hint type and its format arguments. toString builds plain text from
 * the type's description, while getTitle loads the type's HTML resource and fills the same
 * arguments into it.
 */
package com.soltevik.app.checks;

import com.soltevik.app.step.ChainStep;
import com.soltevik.bitset.TextUtil;

public class MessageStep extends ChainStep {

	private static final long serialVersionUID = -1783310658414990623L;
	private final com.soltevik.app.hints.HintType message;
	/**
	 * Arguments are kept in call order, so subclasses such as TooFewGivensStep rely on the order
	 * in which they pass them.
	 */
	private final Object[] messageArgs;
	private final com.soltevik.app.model.Cell unusedCell = null;

	public MessageStep(final com.soltevik.app.model.Grid2 puzzle, final com.soltevik.app.hints.HintType message, final Object... messageArgs) {
		super(puzzle);
		this.message = message;
		this.messageArgs = messageArgs;
	}

	@Override
	public String toString() {
		return this.message.getDescription(this.messageArgs);
	}

	@Override
	public final String getTitle(final com.soltevik.app.hints.ClueLevel level) {
		final String html = TextUtil.readResource(this.message.getHtmlPath());
		return TextUtil.format(html, this.messageArgs);
	}
}
