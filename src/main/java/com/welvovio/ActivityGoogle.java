/*
 * Implements the same Store_ entry points against the Google Play in-app billing service (AIDL
 * interface, API version 3). Store_initialize records SKUs and consumable flags in static
 * collections and binds the service; BillingServiceConnection then stores the interface in
 * billingService and fills prices. A purchase launches the Play buy screen, whose result returns
 * in onActivityResult, and consumable items are then consumed on a worker thread through
 * ConsumePurchaseTask. Restores run in RestorePurchasesTask. Every path ends in onPurchaseResult
 * or onRestoreResult, and a purchase made before the service has connected reaches a null
 * billingService and ends in the catch block's error report.
 */
package com.welvovio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityGoogle extends ActivityNative {

	/**
	 * Set in onCreate; used to get the package name, bind the service and launch the buy screen.
	 */
	static ActivityGoogle instance = null;

	/** Billing service API version */
	static final int API_VERSION = 3;
	/** Item type of in-app products */
	static final String ITEM_TYPE_INAPP = "inapp";
	/** Request code of the purchase screen */
	private static final int REQUEST_CODE_PURCHASE = 777;

	/** Holds product identifiers (SKUs) */
	static ArrayList<String> skuList = new ArrayList<String>();
	/** Map of product identifiers and their corresponding flags whether a purchase is consumed once bought */
	static Map<String,Boolean> consumable = new HashMap<String,Boolean>();
	/** Map of product identifiers and their corresponding prices */
	static Map<String,String> prices = new HashMap<String,String>();

	/** In-app billing interface object */
	static IInAppBillingService billingService = null;

	/** Billing service connection object */
	private static ServiceConnection serviceConnection = new BillingServiceConnection();

	static public String Store_getProductPrice( String sku ) {
		log( "Store_getProductPrice " + sku );

		// Return the corresponding product price;
		// null if no information available.
		if (prices.containsKey(sku)) {
			return prices.get(sku);
		} else {
			return null;
		}
	}

	static public void Store_initialize( String[] items, boolean[] consumables ) {
		log( "Store_initialize" );

		// The three maps are cleared together so a second call replaces the catalog; prices stays
		// empty until BillingServiceConnection.onServiceConnected fills it.
		skuList.clear();
		consumable.clear();
		prices.clear();

		// Fill the skus list.
		for ( int i = 0; i < items.length; ++i ) {
			log( items[i] );
			// consumables must be at least as long as items; a shorter array throws
			// ArrayIndexOutOfBoundsException here.
			skuList.add( items[i] );
			// Remember whether the item is consumable.
			consumable.put( items[i], consumables[i] );
		}

		// Bind to the billing service to call the Billing API and retrieve product information.
		Intent service = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// Limiting the intent to the Play Store package makes it explicit, which bindService
		// requires on Android 5.0 and later.
		service.setPackage( "com.android.vending" );
		// Binding is asynchronous; billingService stays null until onServiceConnected runs.
		instance.bindService( service, serviceConnection, Context.BIND_AUTO_CREATE );
	}

	static public void Store_purchaseProduct( String identifier ) {
		log( "Store_purchaseProduct " + identifier );
		
		try {
			String packageName = instance.getPackageName();
			// An empty developer payload, so no extra data is tied to the purchase.
			String payload = "";

			// Try to buy the product.
			Bundle buyIntentBundle = billingService.getBuyIntent( API_VERSION, packageName, identifier, ITEM_TYPE_INAPP, payload );

			// A bundle without RESPONSE_CODE counts as RESPONSE_OK; see getResponseCode.
			int response = getResponseCode( buyIntentBundle );

			// Process the response.
			if ( response == RESPONSE_OK ) {
				// Display the purchase window to the user.
				PendingIntent pendingIntent =
					buyIntentBundle.getParcelable( "BUY_INTENT" );
				// Request code 777 routes the buy screen's result to onActivityResult, and the
				// empty Intent with zero flags leaves the sender's intent unchanged; this path
				// therefore returns without calling onPurchaseResult.
				instance.startIntentSenderForResult( pendingIntent.getIntentSender(), REQUEST_CODE_PURCHASE,
														new Intent(), 0, 0, 0 );
				return;
			} else if ( response == RESPONSE_ALREADY_OWNED ) {
				// The identifier must be one passed to Store_initialize. An already-owned
				// consumable is consumed so it can be bought again, and its result comes from
				// consumePurchase on a worker thread; an already-owned non-consumable is reported
				// as success at once.
				if ( consumable.get( identifier ) ) {
					// Consume the purchase as it is already owned.
					Bundle ownedItems =
						billingService.getPurchases( API_VERSION, instance.getPackageName(), ITEM_TYPE_INAPP, null );
					int ownedResponse = getResponseCode( ownedItems );
					if ( ownedResponse == RESPONSE_OK ) {
						// The two lists are parallel: entry i of the SKU list belongs to purchase
						// data entry i.
						ArrayList<String> skus = ownedItems.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );

						for ( int i = 0; i < skus.size(); ++i ) {
							String sku = skus.get( i );
							if ( identifier.compareTo( sku ) == 0 ) {
								String purchaseData = purchaseDataList.get( i );
								JSONObject jsonPurchaseInfo = new JSONObject( purchaseData );
								String purchaseToken = jsonPurchaseInfo.getString( "purchaseToken" );
								// Only the first purchase matching the identifier is consumed.
								consumePurchaseAsync( sku, purchaseToken );
								break;
							}
						}
					}
					// Returns without a result of its own; a result message follows only from
					// consumePurchase when a matching purchase was found.
					return;
				} else {
					onPurchaseResult( RESULT_SUCCESS, identifier, RESPONSE_OK );
					return;
				}
			}
		} catch ( Exception ex ) {
			// Any exception, including a remote-call failure or a service that has not connected
			// yet, falls through to the single error report below.
			log( "Failed to purchase product " + ex );
		}

		// If we got here, there must have been some error.
		onPurchaseResult( RESULT_ERROR, identifier, ERROR_FAILED );
	}

	static public void Store_restorePurchases() {
		log( "Store_restorePurchases" );
                
		// Start retrieving purchases in an asynchronous way.
		new Thread( new RestorePurchasesTask() ).start();
	}

	/** Returns a response code extracted from the passed bundle. */
	static int getResponseCode( Bundle bundle )
	{
		// RESPONSE_CODE may arrive as an Integer or a Long, so the raw object is read and its type
		// checked.
		Object responseCode = bundle.get( "RESPONSE_CODE" );

		// Extract Integer value from the bundle.
		if ( responseCode == null ) {
			// A missing code is treated as success: a bundle holding only BUY_INTENT yields
			// RESPONSE_OK (0).
			return RESPONSE_OK;
		} else if ( responseCode instanceof Integer ) {
			return ( (Integer)responseCode ).intValue();
		} else if ( responseCode instanceof Long ) {
			return (int)( (Long)responseCode ).longValue();
		}

		// Any other type maps to ERROR_UNKNOWN (6).
		return ERROR_UNKNOWN;
	}

	/** Consumes the specified purchase. */
	static void consumePurchase( String sku, String purchaseToken )
	{
		log( "BillingPurchaseConsume " + sku + " " + purchaseToken );

		// A SKU that is not consumable ends as an error with ERROR_FAILED instead of being
		// consumed.
		if ( !consumable.get( sku ) ) {
			// It is not a consumable product. Finish the processing.
			onPurchaseResult( RESULT_ERROR, sku, ERROR_FAILED );
			return;
		}
		
		try {
			// Runs on the caller's thread, which is a worker thread from ConsumePurchaseTask or
			// RestorePurchasesTask, so onPurchaseResult is called off the UI thread here.
			int response = billingService.consumePurchase( API_VERSION, instance.getPackageName(), purchaseToken );
			// This call returns the response code directly rather than in a bundle.
			if ( response == RESPONSE_OK ) {
				onPurchaseResult( RESULT_SUCCESS, sku, RESPONSE_OK );
				return;
			}
		} catch ( Exception ex ) {
			log( "Failed to consume the purchase " + ex );
		}

		// If we got here, there must have been some error.
		onPurchaseResult( RESULT_ERROR, sku, ERROR_FAILED );
	}

	/** Asynchronously consumes the specified purchase. */
	static private void consumePurchaseAsync( String sku, String purchaseToken )
	{
		log( "BillingPurchaseConsumeAsync " + sku + " " + purchaseToken );

		// The billing call blocks until the service answers, so it runs on a new thread instead of
		// the caller's.
		new Thread( new ConsumePurchaseTask( sku, purchaseToken ) ).start();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		log( "onActivityResult" );

		// Only the buy screen's request code is handled.
		if ( requestCode == REQUEST_CODE_PURCHASE ) {
			log( "Result " + resultCode + " " + data );
			if ( data != null ) {
				// A missing code defaults to RESPONSE_OK, matching getResponseCode.
				final int responseCode = data.getIntExtra( "RESPONSE_CODE", RESPONSE_OK );
				// These empty defaults remain if the purchase data cannot be parsed.
				String sku = "";
				String purchaseData = "";
				String purchaseToken = "";

				// Retrieve the purchase information from the intent.
				try {
					purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
					JSONObject jsonPurchaseInfo = new JSONObject( purchaseData );
					sku = jsonPurchaseInfo.getString( "productId" );
					purchaseToken = jsonPurchaseInfo.getString( "purchaseToken" );
				} catch (Exception ex) {
					log( "Failed to read the product identifier " + ex );
				}

				log( "Response " + responseCode + " " + sku + " " + purchaseToken );

				// Process the response.
				if ( responseCode == RESPONSE_OK || responseCode == RESPONSE_ALREADY_OWNED ) {
					// The SKU comes from the returned purchase data, not the requested identifier;
					// consumables go to consumePurchaseAsync, whose thread sends the result, and
					// other items report success here.
					if ( consumable.get( sku ) ) {
						// Consume the product requiring so.
						consumePurchaseAsync( sku, purchaseToken );
					} else {
						// Notify the listener.
						onPurchaseResult( RESULT_SUCCESS, sku, RESPONSE_OK );
					}
				} else if ( responseCode == RESPONSE_USER_CANCELED ) {
					// A user cancel is reported as canceled with RESPONSE_OK, so Flurry logs no
					// error for it.
					onPurchaseResult( RESULT_CANCELED, sku, RESPONSE_OK );
				} else {
					// Any other code, such as RESPONSE_ITEM_UNAVAILABLE (4), is passed through as
					// the Flurry error code.
					onPurchaseResult( RESULT_ERROR, sku, responseCode );
				}
			} else {
				// Without result data the SKU is unknown, so an empty product id is reported.
				onPurchaseResult( RESULT_ERROR, "", ERROR_FAILED );
			}
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Assigned before super.onCreate, which also sets ActivityNative.instance to this object.
		instance = this;
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinds only while the service interface is held; after onServiceDisconnected has
		// cleared it, unbinding is skipped.
		if (billingService != null) {
			// Disconnect from the billing service.
			unbindService( serviceConnection );
		}
	}
}
