/*
 * Stand-in for Google sign-in in Play services (a host, not rebuilt here): a failed sign-in.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
