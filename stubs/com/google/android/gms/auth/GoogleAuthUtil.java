/*
 * Stand-in for Google sign-in in Play services (a host, not rebuilt here): every account on the
 * device gets a token at once ("token-" + account name), which the tokeninfo stand-in of
 * LoopbackServer knows.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account");
        }
        return "token-" + accountName;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
