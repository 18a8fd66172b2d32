/*
 * Loads and shows interstitial ads for subclasses, which decide when to call showAd and react
 * through onAdDismissed. onStart loads an ad when interstitials should be shown and none is ready,
 * the listener tracks whether one is loaded, and closing an ad immediately loads the next one. The
 * adLoaded flag and interstitialAd instance are shared between the listener callbacks and the
 * synchronized methods.
 */
package com.onegravity.sudoku;

import android.os.Bundle;

import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * This abstract class is used to show Interstitial Ads.
 */
public abstract class InterstitialActivity extends BaseActivity {

	private InterstitialAd interstitialAd;
	private AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() { InterstitialActivity.this.adLoaded = true; }

		@Override
		public void onAdFailedToLoad(int errorCode) {
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				AppLog.logWarning("sampleco");
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				AppLog.logWarning("sampleco");
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				AppLog.logWarning("sampleco");
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				AppLog.logWarning("sampleco");
				break;
			}
			// Every failure code, listed or not, clears the flag so showAd won't show a stale ad.
			InterstitialActivity.this.adLoaded = false;
		}

		@Override
		public void onAdClosed() { 
			InterstitialActivity.this.adLoaded = false;
			// Skips reloading and calling back into the subclass once onDestroy has run.
			if (!destroyed) {
				loadAd();
				onAdDismissed();
			}
		}

		@Override
		public void onAdLeftApplication() {
			InterstitialActivity.this.adLoaded = false; 
		}
	};

	protected abstract void onAdDismissed();

	private boolean destroyed;

	private boolean adLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		destroyed = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An ad still loaded from an earlier start is kept instead of being requested again.
		if (AppInfo.shouldShowInterstitials() && !isAdLoaded()) loadAd();
		AppUtils.updateAds(this, AppInfo.shouldShowInterstitials());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.resumeAd(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.pauseAd(this);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a close callback arriving during teardown is ignored.
		destroyed =true;
		super.onDestroy();
		AppUtils.destroyAd(this);
	}

	protected final synchronized boolean isAdLoaded() {
		return adLoaded;
	}

	protected final synchronized void showAd() {
		if (adLoaded && interstitialAd != null) {
			interstitialAd.show();
		}
	}

	/**
	 * Each call replaces interstitialAd with a new instance, so only the latest request can be
	 * shown.
	 */
	private synchronized void loadAd() {
		String adUnitId = getString(R.string.admob_mediationId_Interstitial);

		// create the interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(adUnitId);

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.setAdListener(adListener);
		interstitialAd.loadAd(adRequest);
	}

}
