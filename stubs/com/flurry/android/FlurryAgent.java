/** Stand-in for Flurry's analytics agent: each call is written to the Android log, tag "Flurry". */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	/**
	 * Nothing is sent anywhere: each call only logs its name and arguments, and onError drops the
	 * cause, whereas Flurry's agent reports to its service.
	 */
	private static void record( String call ) {
		Log.i( "Flurry", call );
	}

	public static void setVersionName( String versionName ) {
		record( "setVersionName " + versionName );
	}

	public static void setUseHttps( boolean useHttps ) {
		record( "setUseHttps " + useHttps );
	}

	public static void setContinueSessionMillis( long millis ) {
		record( "setContinueSessionMillis " + millis );
	}

	public static void onStartSession( Context context, String apiKey ) {
		record( "onStartSession " + apiKey );
	}

	public static void onEndSession( Context context ) {
		record( "onEndSession" );
	}

	public static void logEvent( String eventId ) {
		record( "logEvent " + eventId );
	}

	public static void logEvent( String eventId, boolean timed ) {
		record( "logEvent " + eventId + " timed=" + timed );
	}

	public static void logEvent( String eventId, Map<String,String> parameters ) {
		record( "logEvent " + eventId + " " + parameters );
	}

	public static void logEvent( String eventId, Map<String,String> parameters, boolean timed ) {
		record( "logEvent " + eventId + " " + parameters + " timed=" + timed );
	}

	public static void endTimedEvent( String eventId ) {
		record( "endTimedEvent " + eventId );
	}

	public static void endTimedEvent( String eventId, Map<String,String> parameters ) {
		record( "endTimedEvent " + eventId + " " + parameters );
	}

	public static void onError( String errorId, String message, Throwable cause ) {
		record( "onError " + errorId + " " + message );
	}

	public static void setGender( byte gender ) {
		record( "setGender " + gender );
	}
}
