/*
 * Runs on its own thread, started by Store_restorePurchases, and asks the billing service for
 * every owned in-app item. Each owned SKU is replayed: consumables are consumed on this thread,
 * which sends their purchase result, and other items are reported as successful purchases. One
 * PurchasesRestored message follows, "ok" after the loop or "error" when the request failed or
 * threw.
 */
package com.welvovio;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

/** Restores previous purchases asynchronously. */
final class RestorePurchasesTask implements Runnable {

	public void run() {
		// This default code is used if the call throws before a response arrives; for example, a
		// billingService that is still null gives an error with code 5.
		int response = ActivityNative.ERROR_FAILED;

		try {
			// Request the purchase information.
			Bundle ownedItems = ActivityGoogle.billingService.getPurchases(
				ActivityGoogle.API_VERSION, ActivityGoogle.instance.getPackageName(),
				ActivityGoogle.ITEM_TYPE_INAPP, null );
			response = ActivityGoogle.getResponseCode( ownedItems );

			if ( response == ActivityNative.RESPONSE_OK ) {
				// Process purchases one by one.
				final ArrayList<String> skus = ownedItems.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
				final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );

				// The lists are parallel, so index i refers to the same purchase in both.
				for ( int i = 0; i < skus.size(); ++i ) {
					final String sku = skus.get( i );
					final String purchaseData = purchaseDataList.get( i );
					// If the JSON cannot be read, the token stays empty and is still passed on
					// below.
					String purchaseToken = "";
					
					// Retrieve the purchase token.
					try {
						JSONObject jsonPurchaseInfo = new JSONObject( purchaseData );
						purchaseToken = jsonPurchaseInfo.getString( "purchaseToken" );
					} catch (Exception ex) {
						ActivityNative.log( "Failed to read the product identifier " + ex );
					}
						
					// The SKU must have a consumable flag from Store_initialize. Consumption runs
					// directly rather than through consumePurchaseAsync, because this already runs
					// off the UI thread, so the purchase results arrive in list order before the
					// restore message.
					if ( ActivityGoogle.consumable.get( sku ) ) {
						// Consume the product.
						ActivityGoogle.consumePurchase( sku, purchaseToken );
					} else {
						// Notify the listener.
						ActivityNative.onPurchaseResult( ActivityNative.RESULT_SUCCESS, sku, ActivityNative.RESPONSE_OK );
					}
				}

				// Notify about the restoration completion.
				ActivityNative.onRestoreResult( ActivityNative.RESULT_SUCCESS, ActivityNative.RESPONSE_OK );
				return;
			}
		} catch ( Exception ex ) {
			ActivityNative.log( "Failed to get purchases " + ex );
		}

		// If we got here, there must have been some error.
		ActivityNative.onRestoreResult( ActivityNative.RESULT_ERROR, response );
	}
}
