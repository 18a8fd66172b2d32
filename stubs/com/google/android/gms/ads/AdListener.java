/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the listener the app's ad slots
 * pass in. The stand-in's AdView and InterstitialAd never load an ad and report NO_FILL.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
