/*
 * A unit labelled with the extra-region name resource and order 3; it only forwards its index and
 * cells to Unit.
 */
package com.soltevik.app.model;

import com.soltevik.app.hints.ResourceIds;

/**
 * A extra region of a variant.
 */
public final class CageHint extends Unit {

	private static final long serialVersionUID = 31L;

	CageHint(final int index, final Cell[] cells) {
		super(index, cells);
	}

	@Override
	int getOrder() {
		return 3;
	}

	@Override
	int getNameId() {
		return ResourceIds.StringIds.hint_region_extraregion;
	}
}
