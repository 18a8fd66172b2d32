/*
 * Import failure holding its own message and an optional cause, which getMessage folds into the
 * text it returns.
 */
package com.onegravity.sudoku.importer;

public final class ImportException extends Exception {

    private static final long serialVersionUID = -8723620646898698144L;

    private String message;

    private Throwable cause;
    
    public ImportException(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }
    
    @Override
    public final String getMessage() {
        // A null message appends as "null"; with a cause such as an IOException with message
        // "timeout", the suffix reads " (caused by IOException: timeout)".
        StringBuilder builder = new StringBuilder().append(message).append((cause == null) ? "" : 
            " (caused by " + cause.getClass().getSimpleName() + ": " + cause.getMessage() + ")");
        return builder.toString();
    }
}
