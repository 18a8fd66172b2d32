/*
 * Callback that Observable runs, without arguments, after an observed object changes.
 */
package com.app.core.grid;

public interface Listener {
    void onChanged();
}
