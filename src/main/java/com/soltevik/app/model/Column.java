/*
 * Column unit of nine cells; getOrder returns 2, which Unit.compareTo and hashCode use to rank it
 * before comparing the index.
 */
package com.soltevik.app.model;

import com.soltevik.app.hints.ResourceIds;

/**
 * A column.
 */
public final class Column extends Unit {

	private static final long serialVersionUID = 21L;

	Column(final int index, final Cell[] cells) {
		super(index, cells);
	}

	@Override
	int getOrder() {
		return 2;
	}

	@Override
	int getNameId() {
		return ResourceIds.StringIds.hint_region_column;
	}
}
