/*
 * Immutable-looking messages that carry a type plus two ints and an optional object between
 * capture components, with one cached instance per type for messages that carry no arguments.
 */
package com.onegravity.sudoku.grabandplay;

import java.util.HashMap;
import java.util.Map;

/**
 * Event passed between the capture components.
 * Uses singleton for parameter-less messages to avoid creating too many instances.
 */
public class CaptureEvent {

    /**
     * Filled lazily by getEvent(Type) and never cleared, so each cached instance lives as long as
     * the class and is shared by every caller asking for that type.
     */
    private static Map<Type, CaptureEvent> sEvents = new HashMap<Type, CaptureEvent>();

    /**
     * Repeated calls with the same type return the very same object, e.g. two calls with
     * MESSAGE_TAKE_PICTURE yield one instance whose args are 0, 0 and null.
     */
    public static CaptureEvent getEvent(Type type) {
        CaptureEvent event = sEvents.get(type);
        if (event == null) {
            event = new CaptureEvent(type);
            sEvents.put(type, event);
        }
        return event;
    }

    /**
     * Always builds a new instance, because the arguments differ per message and must not be
     * cached.
     */
    public static CaptureEvent getEvent(Type type, int arg1, int arg2, Object obj) {
        return new CaptureEvent(type, arg1, arg2, obj);
    }

    
    public enum Type {

        MESSAGE_EDIT_SUDOKU,
        MESSAGE_PLAY_SUDOKU,
        MESSAGE_SAVE_SUDOKU,
        MESSAGE_EXPORT_SUDOKU,
        MESSAGE_DISMISS_SUDOKU,
        MESSAGE_TAKE_PICTURE,
        MESSAGE_SHOW_MENU,

        MESSAGE_START_CAPTURE_PROCESS,
        MESSAGE_RESTART_CAPTURE_PROCESS,

        MESSAGE_CAMERA_AUTO_FOCUSED,
        MESSAGE_REQUEST_AUTO_FOCUS,

        MESSAGE_PREVIEW_TAKEN,
        MESSAGE_PICTURE_TAKEN,

        MESSAGE_SOLVE_SUDOKU,

        MESSAGE_SUDOKU_SOLVED,
        MESSAGE_SHOW_ERROR

    }

    private final Type mType;
    private final int mArg1;
    private final int mArg2;
    /**
     * Not final, so destroyObj can drop the payload reference while type and args stay fixed.
     */
    private Object mObj;


    public CaptureEvent(Type type) {
        this(type, 0, 0, null);
    }

    public CaptureEvent(Type type, int arg1, int arg2, Object obj) {
        mType = type;
        mArg1 = arg1;
        mArg2 = arg2;
        mObj = obj;
    }

    public Type type() {
        return mType;
    }

    public int arg1() {
        return mArg1;
    }

    public int arg2() {
        return mArg2;
    }

    public Object obj() {
        return mObj;
    }

    public void destroyObj() {
        mObj = null;
    }

}
