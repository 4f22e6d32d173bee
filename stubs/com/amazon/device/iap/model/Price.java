/** Stand-in for Amazon's in-app purchasing model: a product's price. */
package com.amazon.device.iap.model;

import java.math.BigDecimal;

public final class Price {

	private final BigDecimal value;

	public Price( BigDecimal value ) {
		this.value = value;
	}

	public BigDecimal getValue() {
		return value;
	}
}
