/*
 * Checked exception without a message, signalling that the task queue is shut down.
 */
package com.a.a.threadpool;

public final class ShutdownException extends Exception {

    private static final long serialVersionUID = -2998761292866963071L;

    ShutdownException() {
        super();
    }

}
