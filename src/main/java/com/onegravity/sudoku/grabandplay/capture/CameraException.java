package com.onegravity.sudoku.grabandplay.capture;

/**
 * The camera could not be opened or offers no usable picture or preview size.
 */
public class CameraException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraException(String message) {
        super(message);
    }

    public CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
