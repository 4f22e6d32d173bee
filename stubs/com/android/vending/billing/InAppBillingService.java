/**
 * Stand-in for Google Play's in-app billing service (version 3), which cannot be had here: a Binder answering from
 * the catalog that the host fills and from what the buyer owns. Its purchase screen answers that the buyer canceled,
 * unless a test's own call says that the buyer pays.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class InAppBillingService extends IInAppBillingService.Stub {

	/** Prices of the products on sale by SKU; the host fills it. */
	public final Map<String,String> catalog = new HashMap<String,String>();
	/** Purchase tokens of what the buyer owns by SKU. */
	public final Map<String,String> owned = new LinkedHashMap<String,String>();

	private final Context context;
	private boolean buyerPays = false;
	private int tokenCount = 0;

	public InAppBillingService( Context context ) {
		this.context = context;
	}

	public synchronized void setBuyerPays( boolean pays ) {
		buyerPays = pays;
	}

	@Override
	public int isBillingSupported( int apiVersion, String packageName, String type ) {
		// Always 0 in this stub, whatever the version, package or type, while Google's service
		// answers according to what it supports.
		return 0;
	}

	@Override
	public synchronized Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle ) {
		ArrayList<String> details = new ArrayList<String>();
		for ( String sku : skusBundle.getStringArrayList( "ITEM_ID_LIST" ) ) {
			if ( catalog.containsKey( sku ) ) {
				details.add( json( "productId", sku, "price", catalog.get( sku ) ) );
			}
		}
		Bundle result = response( 0 );
		result.putStringArrayList( "DETAILS_LIST", details );
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload ) {
		if ( !catalog.containsKey( sku ) ) {
			return response( 4 );
		} else if ( owned.containsKey( sku ) ) {
			return response( 7 );
		}
		Intent screen = new Intent( "com.android.vending.billing.PURCHASE" ).putExtra( "productId", sku );
		Bundle result = response( 0 );
		result.putParcelable( "BUY_INTENT", PendingIntent.getActivity( context, 0, screen,
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT ) );
		return result;
	}

	/** The answer of the purchase screen that getBuyIntent opened, which the host hands to the app. */
	public synchronized Intent purchaseScreen( Intent screen ) {
		String sku = screen.getStringExtra( "productId" );
		if ( !buyerPays ) {
			return new Intent().putExtra( "RESPONSE_CODE", 1 ).putExtra( "INAPP_PURCHASE_DATA", json( "productId", sku ) );
		}
		String token = "token-" + ++tokenCount;
		owned.put( sku, token );
		return new Intent().putExtra( "RESPONSE_CODE", 0 )
			.putExtra( "INAPP_PURCHASE_DATA", json( "productId", sku, "purchaseToken", token ) );
	}

	@Override
	public synchronized Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken ) {
		ArrayList<String> data = new ArrayList<String>();
		for ( Map.Entry<String,String> item : owned.entrySet() ) {
			data.add( json( "productId", item.getKey(), "purchaseToken", item.getValue() ) );
		}
		Bundle result = response( 0 );
		result.putStringArrayList( "INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>( owned.keySet() ) );
		result.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", data );
		return result;
	}

	@Override
	public synchronized int consumePurchase( int apiVersion, String packageName, String purchaseToken ) {
		return owned.values().remove( purchaseToken ) ? 0 : 8;
	}

	private static Bundle response( int code ) {
		Bundle bundle = new Bundle();
		bundle.putInt( "RESPONSE_CODE", code );
		return bundle;
	}

	private static String json( String... keysAndValues ) {
		Map<String,String> fields = new HashMap<String,String>();
		for ( int i = 0; i < keysAndValues.length; i += 2 ) {
			fields.put( keysAndValues[i], keysAndValues[i + 1] );
		}
		return new JSONObject( fields ).toString();
	}
}
