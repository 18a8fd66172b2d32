/*
 * A unit labelled with the row name resource and order 1; it only forwards its index and cells to
 * Unit.
 */
package com.soltevik.app.model;

import com.soltevik.app.hints.ResourceIds;

/**
 * A row.
 */
public final class Block2 extends Unit {

	private static final long serialVersionUID = 11L;

	Block2(final int index, final Cell[] cells) {
		super(index, cells);
	}

	@Override
	int getOrder() {
		return 1;
	}

	@Override
	int getNameId() {
		return ResourceIds.StringIds.hint_region_row;
	}
}
