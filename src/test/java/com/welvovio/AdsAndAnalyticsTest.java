/*
 * Checks, under Robolectric, the interstitial ad and analytics entry points that ActivityNative
 * offers the game. Each test starts an ActivityGoogle, calls the static entry points and runs
 * posted work with Host.idle. It then compares what the app logged under the tags Unity and
 * Flurry. The ad tests rely on static state in ActivityNative, which the setup clears before each
 * test.
 */
package com.welvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AdsAndAnalyticsTest {

	@Before
	public void startActivity() {
		// The ad fields are static and can outlive a test, so they are cleared by hand; a leftover
		// ad would change what Ad_interstitialLoad and Ad_interstitialShow do.
		ActivityNative.interstitialAd = null;
		ActivityNative.interstitialLoaded = false;
		Robolectric.buildActivity( ActivityGoogle.class ).setup();
	}

	@Test
	public void interstitialLoadsOnce() {
		ActivityNative.Ad_interstitialLoad();
		assertTrue( ActivityNative.Ad_interstitialLoadingIs() );
		InterstitialAd loading = ActivityNative.interstitialAd;
		// A second load while the first is still pending must not start another one: the same ad
		// object is expected once the looper has run.
		ActivityNative.Ad_interstitialLoad();
		Host.idle();
		assertSame( loading, ActivityNative.interstitialAd );
		assertTrue( ActivityNative.Ad_interstitialLoadedIs() );
		assertFalse( ActivityNative.Ad_interstitialLoadingIs() );
	}

	@Test
	public void failedInterstitialLoadIsReported() {
		ActivityNative.Ad_interstitialLoad();
		// Fails the pending load directly through a new listener. The code 3 does not appear in
		// the reported message, which ends in a space, and the ad is dropped.
		new InterstitialAdListener().onAdFailedToLoad( 3 );
		assertEquals( Arrays.asList( "Ad InterstitialLoadingFailed " ), Host.messages( "Unity" ) );
		assertNull( ActivityNative.interstitialAd );
	}

	@Test
	public void shownInterstitialIsReportedClosedOrClicked() {
		// Showing with nothing loaded reports False at once. The second show, of a loaded ad,
		// clears the ad and also reports False. Only the listener's left-application event, after
		// a third load, reports True.
		ActivityNative.Ad_interstitialShow();
		ActivityNative.Ad_interstitialLoad();
		Host.idle();
		ActivityNative.Ad_interstitialShow();
		assertNull( ActivityNative.interstitialAd );
		ActivityNative.Ad_interstitialLoad();
		Host.idle();
		new InterstitialAdListener().onAdLeftApplication();
		assertEquals( Arrays.asList( "Ad InterstitialShown False", "Ad InterstitialShown False", "Ad InterstitialShown True" ),
			Host.messages( "Unity" ) );
	}

	@Test
	public void analyticsRecordsWhatTheGameGives() {
		// Starting a session first sets the version, plain HTTP and a 60000 ms continue time, and
		// only then starts it; resuming later just starts again with the key.
		ActivityNative.Flurry_startSession( "key", "1.2" );
		ActivityNative.Flurry_logEvent( "start" );
		ActivityNative.Flurry_logEventWithParameter( "buy", "item", "gem" );
		ActivityNative.Flurry_logTimedEvent( "level" );
		ActivityNative.Flurry_endTimedEvent( "level" );
		ActivityNative.Flurry_logTimedEventWithParameter( "boss", "name", "troll" );
		ActivityNative.Flurry_endTimedEventWithParameter( "boss", "name", "troll" );
		// The error id joins the name and the number with an underscore, giving Save_3.
		ActivityNative.Flurry_logError( "Save", 3, "disk full" );
		ActivityNative.Flurry_endSession();
		ActivityNative.Flurry_resumeSession( "key" );
		assertEquals( Arrays.asList( "setVersionName 1.2", "setUseHttps false", "setContinueSessionMillis 60000",
			"onStartSession key", "logEvent start", "logEvent buy {item=gem}", "logEvent level timed=true",
			"endTimedEvent level", "logEvent boss {name=troll} timed=true", "endTimedEvent boss {name=troll}",
			"onError Save_3 disk full", "onEndSession", "onStartSession key" ), Host.messages( "Flurry" ) );
	}

	@Test
	public void genderCodes() {
		// m maps to 1, f to 0, and any other code, here x, to -1.
		ActivityNative.Flurry_setGender( "m" );
		ActivityNative.Flurry_setGender( "f" );
		ActivityNative.Flurry_setGender( "x" );
		assertEquals( Arrays.asList( "setGender 1", "setGender 0", "setGender -1" ), Host.messages( "Flurry" ) );
	}
}
