/*
 * Sends progress text for the hint panel over the default EventBus. postMessage sends a visible
 * message, and postResource first resolves a string resource through the application context.
 * postClear reuses one shared invisible, empty instance. The subscriber shows the text only while
 * it is analyzing; an invisible event hides the progress views.
 */
package com.soltevik.hint;

import android.content.Context;

import com.onegravity.sudoku.SudokuApplication;

import org.greenrobot.eventbus.EventBus;

final class HintMessageEvent {

    private static final HintMessageEvent empty = new HintMessageEvent(false, "");

    static void postClear() {
        EventBus.getDefault().post(empty);
    }

    static void postResource(int resource) {
        Context context = SudokuApplication.getAppContext();
        String message = context.getString(resource);
        postMessage(message);
    }

    static void postMessage(String message) {
        HintMessageEvent str = new HintMessageEvent(true, message);
        EventBus.getDefault().post(str);
    }

    private final boolean visible;
    private final String message;

    private HintMessageEvent() {
        this(false, "");
    }

    private HintMessageEvent(boolean visible, String message) {
        super();
        this.visible = visible;
        this.message = message;
    }

    final boolean isVisible() {
        return visible;
    }

    final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return visible + ": " + message;
    }
}
