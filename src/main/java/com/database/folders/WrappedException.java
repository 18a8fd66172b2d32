/*
 * Checked exception whose message adds the cause's simple class name and message to its own text.
 */
package com.database.folders;

public final class WrappedException extends Exception {
  private static final long serialVersionUID = -4591877206953461899L;
  private String message;
  private Throwable cause;

  public WrappedException(String message, Throwable cause) {
    super(message, cause);
    this.message = message;
    this.cause = cause;
  }

  /**
   * The cause must be non-null, or building the message throws NullPointerException.
   */
  @Override
  public final String getMessage() {
    return this.message + " (caused by " + this.cause.getClass().getSimpleName() + ": " + this.cause.getMessage() + ")";
  }
}
