/*
 * Base Unity activity that the store-specific activities extend, offering static entry points for
 * interstitial ads, Flurry analytics and shared purchase reporting. The static instance, set in
 * onCreate, is how every static method reaches the activity, so none of them can be used before
 * the activity is created. Ad state lives in the static interstitialAd and interstitialLoaded
 * pair, which LoadInterstitialTask, ShowInterstitialTask and InterstitialAdListener update, and
 * the query methods derive "loading" and "loaded" from that pair. Purchase and restore outcomes
 * pass through onPurchaseResult and onRestoreResult, which log errors to Flurry and forward a text
 * message to the Unity objects through UnitySendMessage.
 */
package com.welvovio;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityNative extends UnityPlayerNativeActivity {

	/**
	 * Result words that form the first token of the messages sent to Unity, such as "ok" or
	 * "canceled".
	 */
	protected static final String RESULT_SUCCESS = "ok";
	protected static final String RESULT_CANCELED = "canceled";
	protected static final String RESULT_ERROR = "error";

	/**
	 * Values 0, 1, 3, 4 and 7 equal the Google Play billing response codes, so ActivityGoogle
	 * compares service responses against them directly.
	 */
	protected static final int RESPONSE_OK = 0;
	protected static final int RESPONSE_USER_CANCELED = 1;
	protected static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	protected static final int RESPONSE_ITEM_UNAVAILABLE = 4;
	protected static final int ERROR_FAILED = 5;
	protected static final int ERROR_UNKNOWN = 6;
	protected static final int RESPONSE_ALREADY_OWNED = 7;
	protected static final int ERROR_CANCELED_RECEIPT = 8;

	/**
	 * Used as the Flurry error prefix; for example, a failed purchase with code 5 is logged as
	 * "Purchase_5".
	 */
	protected static final String PURCHASE_TYPE = "Purchase";
	protected static final String RESTORE_TYPE = "Restore";

	/**
	 * The ad unit that LoadInterstitialTask assigns to every new interstitial.
	 */
	protected static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Sent as the parameter of InterstitialShown: "True" when the user left the app from the ad,
	 * "False" otherwise.
	 */
	public static final String FALSE_STRING = "False";
	public static final String TRUE_STRING = "True";

	/**
	 * While this is false, log() discards every message.
	 */
	private static final boolean VERBOSE_LOGGING = false;
	private static final String LOG_TAG = "KindlyColors";

	private static final boolean TEST_MODE_ENABLED = false;

	/**
	 * Shared by the subclasses, and ActivityAmazon and ActivityGoogle also set instance fields of
	 * their own.
	 */
	static ActivityNative instance = null;

	/** Interstitial advertisement object */
	public static InterstitialAd interstitialAd = null;
	/** Interstitial advertisement loading completion flags */
	public static boolean interstitialLoaded = false;

	static public void Ad_interstitialLoad() {
		log( "Load interstitial" );
		
		// A non-null ad means one is already loading or loaded, so repeated calls start no second
		// request; InterstitialAdListener sets it back to null after a close, a click-out or a
		// load failure.
		if ( interstitialAd == null ) {
			// Run loading the interstitial in the main (UI) thread.
			instance.runOnUiThread( new LoadInterstitialTask() );
		}
	}

	static public boolean Ad_interstitialLoadedIs() {
		// Loaded means an ad object exists and onAdLoaded has set the flag; the same object with
		// the flag still false counts as loading.
		return interstitialAd != null && interstitialLoaded;
	}

	static public boolean Ad_interstitialLoadingIs() {
		return interstitialAd != null && !interstitialLoaded;
	}

	/**
	 * There is no check here; ShowInterstitialTask reports InterstitialShown "False" when nothing
	 * is ready.
	 */
	static public void Ad_interstitialShow() {
		log( "Show interstitial" );
		
		// Run showing the interstitial in the main (UI) thread.
		instance.runOnUiThread( new ShowInterstitialTask() );
	}

	static public void Flurry_endSession() {
		log( "Flurry_endSession" );

		FlurryAgent.onEndSession( instance );
	}

	static public void Flurry_endTimedEvent( String eventId ) {
		log( "Flurry_endTimedEvent " + eventId );

		FlurryAgent.endTimedEvent( eventId );
	}

	static public void Flurry_endTimedEventWithParameter( String eventId, String paramKey, String paramValue ) {
		log( "Flurry_endTimedEventWithParameter " + eventId + " " + paramKey + " " + paramValue );

		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put( paramKey, paramValue );
		FlurryAgent.endTimedEvent( eventId, parameters );
	}

	/**
	 * The code is folded into the error name, so ("Purchase", 5) becomes "Purchase_5"; the new
	 * Throwable only supplies a stack trace from this point.
	 */
	static public void Flurry_logError( String errorId, int errorCode, String message ) {
		String errorName = errorId + "_" + errorCode;
		log( "Flurry_logError " + errorName + " " + message );

		FlurryAgent.onError( errorName, message, new Throwable() );
	}

	static public void Flurry_logEvent( String eventId ) {
		log( "Flurry_logEvent " + eventId );

		FlurryAgent.logEvent( eventId );
	}

	static public void Flurry_logEventWithParameter( String eventId, String paramKey, String paramValue ) {
		log( "Flurry_logEventWithParameter " + eventId + " " + paramKey + " " + paramValue );

		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put( paramKey, paramValue );
		FlurryAgent.logEvent( eventId, parameters );
	}

	static public void Flurry_logTimedEvent( String eventId ) {
		log( "Flurry_logTimedEvent " + eventId );

		FlurryAgent.logEvent( eventId, true );
	}

	static public void Flurry_logTimedEventWithParameter( String eventId, String paramKey, String paramValue ) {
		log( "Flurry_logTimedEventWithParameter " + eventId + " " + paramKey + " " + paramValue );

		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put( paramKey, paramValue );
		FlurryAgent.logEvent( eventId, parameters, true );
	}

	static public void Flurry_resumeSession( String apiKey ) {
		log( "Flurry_resumeSession " + apiKey );

		// Starts a session without the version and session settings that Flurry_startSession
		// applies.
		FlurryAgent.onStartSession( instance, apiKey );
	}

	static public void Flurry_setGender( String gender ) {
		log( "Flurry_setGender " + gender );

		// "m" maps to 1, "f" to 0 and anything else stays -1, which is then cast to a byte.
		int genderCode = -1;
		if ( gender.compareTo("m") == 0 ) {
			genderCode = 1;
		} else if ( gender.compareTo("f") == 0 ) {
			genderCode = 0;
		}
		
		FlurryAgent.setGender( (byte)genderCode );
	}

	static public void Flurry_startSession( String apiKey, String appVersion ) {
		log( "Flurry_startSession " + apiKey + " " + appVersion );

		FlurryAgent.setVersionName( appVersion );
		FlurryAgent.setUseHttps( false );
		// A session continues if the app returns within 60000 ms (one minute).
		FlurryAgent.setContinueSessionMillis( 60000 );
		FlurryAgent.onStartSession( instance, apiKey );
	}

	public static void log( String message ) {
		if ( VERBOSE_LOGGING ) {
			Log.i( LOG_TAG, message );
		}
	}

	/** Should be called when restoring purchases has been finished. */
	protected static void onRestoreResult( String result, int responseCode ) {
		// Only errors are sent to Flurry, and the response code never appears in the Unity
		// message.
		if ( result.compareTo(RESULT_ERROR) == 0 ) {
			Flurry_logError( RESTORE_TYPE, responseCode, "" );
		}

		log( "Restored purchases " + result );
		
		sendStoreMessage( "PurchasesRestored", result );
	}

	/** Should be called when purchase has been finished. */
	protected static void onPurchaseResult( String result, String productId, int responseCode ) {
		if ( result.compareTo(RESULT_ERROR) == 0 ) {
			Flurry_logError( PURCHASE_TYPE, responseCode, productId );
		}

		// Result and product id are separated by one space, as in "ok coins100", or "error " with
		// an empty id when the SKU is unknown.
		final String message = result + " " + productId;

		log( "Purchased product " + message );

		sendStoreMessage( "ProductPurchased", message );
	}

	/** Informs the ad manager about the end of the interstitial display. */
	public static void notifyInterstitialShown( String flow ) {
		sendAdMessage( "InterstitialShown", flow );
	}

	/** Broadcasts a message to the store manager instance. */
	protected static void sendStoreMessage( String method, String parameter ) {
		// Targets the Unity object named CStoreManager; method names the receiving method on that
		// object.
		UnityPlayer.UnitySendMessage( "CStoreManager", method, parameter );
	}

	/** Broadcasts a message to the ad manager instance. */
	protected static void sendAdMessage( String method, String parameter ) {
		UnityPlayer.UnitySendMessage( "Ad", method, parameter );
	}

	/** Informs the ad manager about interstitial loading failure. */
	public static void notifyInterstitialLoadingFailed() {
		sendAdMessage( "InterstitialLoadingFailed", "" );
	}

	@Override
	public void onBackPressed() {
		log( "onBackPressed" );
		super.onBackPressed();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		log( "onCreate" );
		// Assigned before super.onCreate, so it is set before any superclass setup code runs.
		instance = this;
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onPause() {
		log( "onPause" );
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		log( "onPrepareOptionsMenu" );
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onRestart() {
		log( "onRestart" );
		super.onRestart();
	}

	@Override
	public void onResume() {
		log( "onResume" );
		super.onResume();
	}

	@Override
	public void onStart() {
		log( "onStart" );
		super.onStart();
	}

	@Override
	public void onStop() {
		log( "onStop" );
		super.onStop();
	}
}
