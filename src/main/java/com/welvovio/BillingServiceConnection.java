/*
 * Receives the Google Play billing service binding started by ActivityGoogle.Store_initialize and
 * stores its interface in ActivityGoogle.billingService, which purchase, consume and restore calls
 * rely on. Once connected, it queries details for every SKU in ActivityGoogle.skuList and fills
 * ActivityGoogle.prices with the store's price text. On disconnection it clears billingService, so
 * later calls fail into their catch blocks and ActivityGoogle.onDestroy skips unbinding.
 */
package com.welvovio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

/** Billing service connection methods. */
final class BillingServiceConnection implements ServiceConnection {

	/**
	 * Android delivers this callback on the main thread, so the getSkuDetails call below blocks
	 * that thread until the store answers.
	 */
	public void onServiceConnected( ComponentName name, IBinder service ) {
		ActivityNative.log( "Billing service connected" );

		// Retrieve the billing interface object.
		ActivityGoogle.billingService = IInAppBillingService.Stub.asInterface( service );

		String packageName = ActivityGoogle.instance.getPackageName();
		
		try {
			// Prepare a SKUs querying object.
			Bundle query = new Bundle();
			// Every SKU from Store_initialize goes into this one query.
			query.putStringArrayList( "ITEM_ID_LIST", ActivityGoogle.skuList );

			// Run the query.
			Bundle skuDetails =
				ActivityGoogle.billingService.getSkuDetails( ActivityGoogle.API_VERSION, packageName,
													ActivityGoogle.ITEM_TYPE_INAPP, query );

			int response = ActivityGoogle.getResponseCode( skuDetails );

			// A failed response leaves prices empty, so Store_getProductPrice returns null for
			// every SKU.
			if ( response == ActivityNative.RESPONSE_OK ) {
				// Process the request response.
				ArrayList<String> products = skuDetails.getStringArrayList( "DETAILS_LIST" );

				// Run through the product list.
				for ( int i = 0; i < products.size(); ++i ) {
					// Extract the current product information.
					String product = products.get( i );
					JSONObject productObject = new JSONObject( product );
					String sku = productObject.getString( "productId" );
					// The store's formatted price text is stored as it is.
					String price = productObject.getString( "price" );
					ActivityNative.log( sku + " " + price );
					ActivityGoogle.prices.put( sku, price );
				}
			}
		} catch ( Exception ex ) {
			// A malformed entry ends the loop, so products listed after it get no price.
			ActivityNative.log( "Failed to retrieve products " + ex );
		}
	}

	public void onServiceDisconnected( ComponentName name ) {
		ActivityNative.log( "Billing service disconnected" );
		// Once this is cleared, ActivityGoogle.onDestroy skips unbinding and later billing calls
		// end in their error paths.
		ActivityGoogle.billingService = null;
	}
}
