/*
 * Reacts to interstitial events by resetting the shared ad state in ActivityNative and telling the
 * Unity ad object how the display ended. Clearing interstitialAd lets Ad_interstitialLoad start a
 * fresh request.
 */
package com.welvovio;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {

	@Override
	public void onAdClosed() {
		ActivityNative.log( "Interstitial closed" );

		// The null check keeps one ad from being reported twice when both the click-out and the
		// close events fire.
		if ( ActivityNative.interstitialAd != null ) {
			ActivityNative.interstitialLoaded = false;
			ActivityNative.interstitialAd = null;

			// "False" means the ad was closed without a click-through.
			ActivityNative.notifyInterstitialShown( ActivityNative.FALSE_STRING );
		}
	}

	@Override
	public void onAdFailedToLoad( int errorCode ) {
		ActivityNative.log( "Interstitial loading failed " + errorCode );

		ActivityNative.interstitialLoaded = false;
		// There is no check here: a load failure always clears the state and notifies.
		ActivityNative.interstitialAd = null;

		ActivityNative.notifyInterstitialLoadingFailed();
	}

	@Override
	public void onAdLeftApplication() {
		ActivityNative.log( "Interstitial clicked" );

		if ( ActivityNative.interstitialAd != null ) {
			ActivityNative.interstitialLoaded = false;
			ActivityNative.interstitialAd = null;

			ActivityNative.notifyInterstitialShown( ActivityNative.TRUE_STRING );
		}
	}

	@Override
	public void onAdLoaded() {
		ActivityNative.log( "Interstitial loaded" );

		// Only the flag changes; LoadInterstitialTask set interstitialAd before loading began.
		ActivityNative.interstitialLoaded = true;
	}

	@Override
	public void onAdOpened() {
		ActivityNative.log( "Interstitial displayed" );
	}
}
