/*
 * Runs on the UI thread through Ad_interstitialLoad: it builds a default ad request, replaces the
 * shared interstitialAd with a new one using the fixed ad unit, attaches an InterstitialAdListener
 * and starts loading.
 */
package com.welvovio;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Loads the interstitial asynchronously. */
final class LoadInterstitialTask implements Runnable {

	public void run() {
		AdRequest.Builder requestBuilder = new AdRequest.Builder();

		AdRequest request = requestBuilder.build();

		// Build interstitial advertisement object.
		ActivityNative.interstitialLoaded = false;
		// Assigned before loadAd, so Ad_interstitialLoadingIs reports true until the listener
		// fires.
		ActivityNative.interstitialAd = new InterstitialAd( ActivityNative.instance );
		ActivityNative.interstitialAd.setAdUnitId( ActivityNative.AD_UNIT_ID );
		ActivityNative.interstitialAd.setAdListener( new InterstitialAdListener() );
		// Start loading.
		ActivityNative.interstitialAd.loadAd( request );
	}
}
