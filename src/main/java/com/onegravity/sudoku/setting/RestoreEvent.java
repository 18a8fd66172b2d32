/*
 * Event type holding only a long id, handed to IdHolder's constructor.
 */
package com.onegravity.sudoku.setting;

import com.a.a.dialogs.IdHolder;

public final class RestoreEvent extends IdHolder {
    public RestoreEvent(long id) {
        super(id);
    }
}
