/*
 * A unit made of a box or jigsaw region's cells, reporting order 0 and the block name resource id.
 */
package com.soltevik.app.model;

import com.soltevik.app.hints.ResourceIds;

/**
 * A box or jigsaw region.
 */
public final class Block extends Unit {

	private static final long serialVersionUID = 01L;

	Block(final int index, final Cell[] cells) {
		super(index, cells);
	}

	@Override
	int getOrder() {
		return 0;
	}

	@Override
	int getNameId() {
		return ResourceIds.StringIds.hint_region_block;
	}
}
