/** Stand-in for Amazon's in-app purchasing model: how the app fulfilled a receipt. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	/**
	 * Amazon's enum also has UNAVAILABLE.
	 */
	FULFILLED
}
