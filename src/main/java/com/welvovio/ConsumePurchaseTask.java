/*
 * Carries one SKU and purchase token to a new thread and runs ActivityGoogle.consumePurchase
 * there, which sends the purchase result itself.
 */
package com.welvovio;

/** Consumes products asynchronously. */
final class ConsumePurchaseTask implements Runnable {

	/** Product identifier (SKU). */
	final String sku;
	/** Purchase token to consume. */
	final String purchaseToken;

	ConsumePurchaseTask( String sku, String purchaseToken ) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}
	
	public void run() {
		ActivityGoogle.consumePurchase( sku, purchaseToken );
	}
}
