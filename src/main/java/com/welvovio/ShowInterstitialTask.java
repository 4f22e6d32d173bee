/*
 * Runs on the UI thread and shows the shared interstitial if the ad SDK reports it loaded;
 * otherwise it tells the Unity ad object at once that the display ended without a click.
 */
package com.welvovio;

/** Shows a pre-loaded interstitial. */
final class ShowInterstitialTask implements Runnable {

	public void run() {
		if ( ActivityNative.interstitialAd != null && ActivityNative.interstitialAd.isLoaded() ) {
			// Mark the interstitial as loaded.
			ActivityNative.interstitialLoaded = true;
			// Show the interstitial.
			ActivityNative.interstitialAd.show();
		} else {
			// Notify the listener.
			ActivityNative.notifyInterstitialShown( ActivityNative.FALSE_STRING );
		}
	}
}
