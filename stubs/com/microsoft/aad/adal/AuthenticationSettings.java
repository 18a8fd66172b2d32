/*
 * Stand-in for the Azure AD sign-in library (not served; sign-in is a host): the settings the app
 * sets below Android 4.3.
 */
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private byte[] secretKey;

    public void setSecretKey(byte[] key) {
        secretKey = key;
    }
}
