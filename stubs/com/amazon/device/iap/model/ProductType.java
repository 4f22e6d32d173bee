/** Stand-in for Amazon's in-app purchasing model: the kind of a product. */
package com.amazon.device.iap.model;

public enum ProductType {
	/**
	 * Amazon's enum also has SUBSCRIPTION.
	 */
	CONSUMABLE, ENTITLED
}
