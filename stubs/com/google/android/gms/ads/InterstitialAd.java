/**
 * Stand-in for Google's interstitial ad, as the ad service is not rebuilt here: loading reports onAdLoaded on the
 * main thread; showing reports onAdOpened, then onAdClosed, as a person closing the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd( Context context ) {
	}

	public void setAdUnitId( String adUnitId ) {
	}

	public void setAdListener( AdListener listener ) {
		this.listener = listener;
	}

	public void loadAd( AdRequest request ) {
		// Loading here always succeeds and never calls onAdFailedToLoad, unlike the real ad, whose
		// load can fail.
		new Handler( Looper.getMainLooper() ).post( () -> {
			loaded = true;
			listener.onAdLoaded();
		} );
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
