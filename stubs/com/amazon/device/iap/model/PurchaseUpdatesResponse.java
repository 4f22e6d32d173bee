/** Stand-in for Amazon's in-app purchasing model: one page of the buyer's receipts. */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

	/**
	 * Amazon's RequestStatus also has NOT_SUPPORTED.
	 */
	public enum RequestStatus { SUCCESSFUL, FAILED }

	private final RequestStatus requestStatus;
	private final List<Receipt> receipts;
	private final boolean hasMore;

	public PurchaseUpdatesResponse( RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore ) {
		this.requestStatus = requestStatus;
		this.receipts = receipts;
		this.hasMore = hasMore;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
