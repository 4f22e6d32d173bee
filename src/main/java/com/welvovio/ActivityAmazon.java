/*
 * Bridges the Unity side's store calls to the Amazon in-app purchasing service and reports
 * outcomes through the shared onPurchaseResult and onRestoreResult helpers. Store_initialize must
 * run after onCreate has set instance, because it registers this activity as the purchasing
 * listener and then requests product data. The asynchronous onProductDataResponse fills the static
 * price map that Store_getProductPrice reads. Store_purchaseProduct records the requested SKU in
 * pendingSku so that onPurchaseResponse can name the product when a response carries no receipt.
 * Store_restorePurchases asks for the purchase history, and onPurchaseUpdatesResponse reports each
 * active entitlement before sending a single restore result.
 */
package com.welvovio;

import android.os.Bundle;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActivityAmazon extends ActivityNative implements PurchasingListener {

	/**
	 * Separate from ActivityNative.instance; Store_initialize reads this one to register the
	 * listener, so it is null until onCreate runs.
	 */
	private static ActivityAmazon instance = null;

	private static Set<String> skus = new HashSet<String>();
	/**
	 * Maps each SKU to its price string and is filled only by onProductDataResponse, so
	 * Store_getProductPrice returns null for any SKU requested before that callback arrives.
	 */
	private static Map<String,String> prices = new HashMap<String,String>();
	/**
	 * Holds the SKU of the purchase in flight for the FAILED, INVALID_SKU and ALREADY_PURCHASED
	 * responses, which carry no receipt; it is reset to empty after every purchase response.
	 */
	private static String pendingSku = "";

	static public String Store_getProductPrice( String sku ) {
		log( "Store_getProductPrice " + sku );
		if (prices.containsKey(sku)) {
			return prices.get(sku);
		} else {
			return null;
		}
	}

	static public void Store_initialize( String[] items, boolean[] consumables ) {
		log( "Store_initialize" );

		PurchasingService.registerListener(instance.getApplicationContext(), instance);
		if ( PurchasingService.IS_SANDBOX_MODE ) {
			log( "Sandbox mode" );
		}

		// Both collections are cleared before refilling, so a repeated call drops the old prices
		// until the new product data arrives.
		skus.clear();
		prices.clear();

		for ( int i = 0; i < items.length; ++i ) {
			log( items[i] );
			skus.add( items[i] );
		}

		// Asynchronous; the answer arrives in onProductDataResponse.
		PurchasingService.getProductData( skus );
	}

	static public void Store_purchaseProduct( String identifier ) {
		pendingSku = identifier;
		log( "Store_purchaseProduct " + pendingSku );
		// The outcome is reported later by onPurchaseResponse, not by this call.
		PurchasingService.purchase( pendingSku );
	}

	static public void Store_restorePurchases() {
		log( "Store_restorePurchases" );
		// Passing true asks for the complete purchase history rather than only the changes since
		// the last request.
		PurchasingService.getPurchaseUpdates( true );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Assigned before super.onCreate, which also sets ActivityNative.instance to this same
		// object.
		instance = this;
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onProductDataResponse( ProductDataResponse response ) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		log( "onProductDataResponse " + status );
      
		switch ( status ) {
			case SUCCESSFUL:
				Set<String> unavailableSkus = response.getUnavailableSkus();
				Iterator<String> iterator = unavailableSkus.iterator();
				
				// Unavailable SKUs are only logged, so they never get a price entry and
				// Store_getProductPrice returns null for them.
				while ( iterator.hasNext() ) {
					log( "Product unavailable " + iterator.next() );
				}

				Map<String,Product> itemData = response.getProductData();
				for ( String key : itemData.keySet() ) {
					Product item = itemData.get( key );
					String sku = item.getSku();
					
					Price price = item.getPrice();
					// A product without a price is skipped and leaves no map entry.
					if ( price != null ) {
						String itemPrice = price.getValue().toString();
						if ( itemPrice != null ) {
							log( sku + " " + itemPrice );
							prices.put( sku, itemPrice );
						}
					}
				}
				
				break;
			case FAILED:
				log( "Failed to retrieve products" );
				break;
		}
	}

	@Override
	public void onPurchaseResponse( PurchaseResponse response ) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		log( "onPurchaseResponse " + status );

		switch ( status ) {
			case SUCCESSFUL:
				Receipt receipt = response.getReceipt();
				String sku = receipt.getSku();
				String receiptId = receipt.getReceiptId();
				// A canceled receipt is reported as an error with ERROR_CANCELED_RECEIPT and is
				// never fulfilled.
				if ( receipt.isCanceled() ) {
					onPurchaseResult( RESULT_ERROR, sku, ERROR_CANCELED_RECEIPT );
				} else {
					onPurchaseResult( RESULT_SUCCESS, sku, RESPONSE_OK );
					// Fulfillment is sent only after the Unity side has been told of the success.
					PurchasingService.notifyFulfillment( receiptId, FulfillmentResult.FULFILLED );
				}

				break;
			case FAILED:
			case INVALID_SKU:
			    // Neither status carries a receipt, so the SKU comes from pendingSku; both are
			    // reported as canceled with RESPONSE_OK, which keeps them out of the Flurry error
			    // log in onPurchaseResult.
			    onPurchaseResult(RESULT_CANCELED, pendingSku, RESPONSE_OK);
			    break;
			case ALREADY_PURCHASED:
				// Counts as success; the response code reaches only Flurry and only for errors, so
				// the Unity side sees just "ok" followed by the SKU.
				onPurchaseResult( RESULT_SUCCESS, pendingSku, RESPONSE_ALREADY_OWNED );
				break;
		}

		// Cleared for every status, including statuses the switch does not handle.
		pendingSku = "";
	}

	@Override
	public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse response ) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		log( "onPurchaseUpdatesResponse " + status );

		switch ( status ) {
			case SUCCESSFUL:
				Iterator<Receipt> receiptData = response.getReceipts().iterator();
				while ( receiptData.hasNext() ) {
					Receipt receipt = receiptData.next();
					String sku = receipt.getSku();
					String receiptId = receipt.getReceiptId();
					// Only entitlement receipts that are not canceled are replayed; receipts of
					// other product types are skipped.
					if ( receipt.getProductType() != ProductType.ENTITLED || receipt.isCanceled() ) {
						continue;
					}
					onPurchaseResult( RESULT_SUCCESS, sku, RESPONSE_OK );
					PurchasingService.notifyFulfillment( receiptId, FulfillmentResult.FULFILLED );
				}

				if ( response.hasMore() ) {
					log( "Has more results" );
					// Purchase updates are requested again while hasMore is true, and the restore
					// result is sent only when it is false, so Unity gets one PurchasesRestored
					// "ok".
					PurchasingService.getPurchaseUpdates( true );
				} else {
					onRestoreResult( RESULT_SUCCESS, RESPONSE_OK );
				}

				break;
			case FAILED:
				// A failed history request ends the restore with an error; the code is passed only
				// to the Flurry error log.
				onRestoreResult( RESULT_ERROR, ERROR_CANCELED_RECEIPT );
				break;
		}
	}

	@Override
	public void onUserDataResponse( UserDataResponse response ) {
		// Nothing in this class requests user data, so this callback only logs.
		log( "onUserDataResponse " + response.getRequestStatus() );
	}
}
