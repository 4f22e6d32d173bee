package com.welvovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** What the Android host and the engine do around the app: binding the billing service, the purchase screen, the logs. */
final class Host {

	/** Binds the billing stand-in, selling each SKU at the price that follows it, for the intent of Store_initialize. */
	static InAppBillingService bindBillingService( Activity activity, String... skusAndPrices ) {
		InAppBillingService service = new InAppBillingService( activity );
		// Reads the arguments in pairs, so ("gem", "$0.99", "coins", "$1.99") gives two catalog
		// entries; an odd count throws on the last SKU's missing price.
		for ( int i = 0; i < skusAndPrices.length; i += 2 ) {
			service.catalog.put( skusAndPrices[i], skusAndPrices[i + 1] );
		}
		// Robolectric binds only an intent equal to this one, so the action and the package must
		// match what the app sends.
		Intent bind = new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" );
		shadowOf( activity.getApplication() ).setComponentNameAndServiceForBindServiceForIntent(
			bind, new ComponentName( "com.android.vending", "InAppBillingService" ), service );
		return service;
	}

	/** Hands the answer of the purchase screen that the activity opened back to it. */
	static void answerPurchaseScreen( Activity activity, InAppBillingService service ) {
		ShadowActivity.IntentSenderRequest request = shadowOf( activity ).getLastIntentSenderRequest();
		// The buy intent is a PendingIntent; its saved Intent carries the productId that
		// purchaseScreen reads.
		Intent screen = shadowOf( ( (RoboIntentSender)request.intentSender ).getPendingIntent() ).getSavedIntent();
		// The result is always RESULT_OK; whether the buyer paid is carried by the RESPONSE_CODE
		// extra that purchaseScreen sets.
		shadowOf( activity ).callOnActivityResult( request.requestCode, Activity.RESULT_OK, service.purchaseScreen( screen ) );
	}

	static void idle() {
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** The messages logged under the tag: "Unity" for those that reached the engine, "Flurry" for analytics. */
	static List<String> messages( String tag ) {
		List<String> messages = new ArrayList<String>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) ) {
			// Only the text is kept, in the order it was logged.
			messages.add( item.msg );
		}
		return messages;
	}

	/** Waits, five seconds at most, for a message that a task on its own thread sends to the engine. */
	static void awaitMessage( String message ) throws InterruptedException {
		// Polls every 10 ms, so 500 rounds make up the five seconds. On a timeout, the assertion
		// after the loop lists the messages seen.
		for ( int i = 0; i < 500 && !messages( "Unity" ).contains( message ); ++i ) {
			Thread.sleep( 10 );
		}
		assertTrue( message + " in " + messages( "Unity" ), messages( "Unity" ).contains( message ) );
	}
}
