/** Stand-in for Amazon's in-app purchasing model: the answer to a purchase. */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

	/**
	 * Amazon's RequestStatus also has NOT_SUPPORTED.
	 */
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED }

	private final RequestStatus requestStatus;
	private final Receipt receipt;

	public PurchaseResponse( RequestStatus requestStatus, Receipt receipt ) {
		this.requestStatus = requestStatus;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
