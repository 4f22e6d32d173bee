/** Stand-in for the Unity engine's player: each message to the engine goes to the Android log, tag "Unity". */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage( String object, String method, String text ) {
		Log.i( "Unity", object + " " + method + " " + text );
	}
}
