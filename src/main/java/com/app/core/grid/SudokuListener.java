/*
 * Callbacks SudokuGame invokes when its grid turns solved or unsolved.
 */
package com.app.core.grid;

public interface SudokuListener {

    public boolean onSolved();
    public void onResumed();
}
