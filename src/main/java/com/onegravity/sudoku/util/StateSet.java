/*
 * Holds a sorted set of game states, converts it to and from a colon-separated list of enum names,
 * and builds a readable summary of the selection. The states are kept in a TreeSet, so serialize
 * and getDescription follow the enum's declaration order.
 */
package com.onegravity.sudoku.util;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.State;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.TreeSet;

public final class StateSet implements Serializable {

    private static final long serialVersionUID = -3933978936514220793L;

    private TreeSet<State> states;

    /**
     * With add true the set starts with NOT_PLAYED, PLAYING and SOLVED; otherwise it starts empty.
     */
    public StateSet(final boolean add) {
        populate(add);
    }

    public StateSet(final Setting setting) {
        populate(false);
        String string = SettingsStore.getString(setting);
        StringTokenizer tokenizer = new StringTokenizer(string, ":");
        while (tokenizer.hasMoreTokens()) {
            // Here an unknown name is not caught, so IllegalArgumentException propagates to the
            // caller, unlike in the String constructor.
            add(State.valueOf(State.class, tokenizer.nextToken()));
        }
    }

    public StateSet(final String string) {
        populate(false);
        StringTokenizer tokenizer = new StringTokenizer(string, ":");
        while (tokenizer.hasMoreTokens()) {
            try {
                add(State.valueOf(State.class, tokenizer.nextToken()));
            } catch (final IllegalArgumentException ex) {
                AppLog.logWarning("SudokuApp");
            }
        }
    }

    public final String serialize() {
        final StringBuffer sb = new StringBuffer();
        for (final State state : states) {
            sb.append((sb.length() == 0) ? "" : ":").append(state.name());
        }
        return sb.toString();
    }

    private void populate(final boolean add) {
        states = new TreeSet<State>();
        if (add) {
            add(State.NOT_PLAYED);
            add(State.PLAYING);
            add(State.SOLVED);
        }
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * StateSet(false).add(State.PLAYING).add(State.SOLVED).
     */
    public final StateSet add(final State state) {
        states.add(state);
        return this;
    }

    public final void remove(final State state) {
        states.remove(state);
    }

    public final boolean isEmpty() {
        return states.isEmpty();
    }

    public final boolean contains(final State state) {
        return states.contains(state);
    }

    public final String getDescription() {
        final String ret;
        // Three entries, as after populate(true), give the localized "all" text. Two entries give
        // the getName values of the first and last state joined by a comma and a space; one gives
        // its getName value, and none gives the "none" text.
        if (states.size() == 3) {
            ret = SudokuApplication.getAppContext().getString(R.string.sudoku_state_all);
        } else if (states.size() == 2) {
            ret = states.first().getName() + ", " + states.last().getName();
        } else if (states.size() == 1) {
            ret = states.first().getName();
        } else {
            ret = SudokuApplication.getAppContext().getString(R.string.sudoku_state_none);
        }
        return ret;
    }

}
