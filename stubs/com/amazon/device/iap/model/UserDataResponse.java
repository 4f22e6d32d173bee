/** Stand-in for Amazon's in-app purchasing model: the answer to a user data request. */
package com.amazon.device.iap.model;

public final class UserDataResponse {

	/**
	 * Amazon's RequestStatus also has NOT_SUPPORTED.
	 */
	public enum RequestStatus { SUCCESSFUL, FAILED }

	private final RequestStatus requestStatus;

	public UserDataResponse( RequestStatus requestStatus ) {
		this.requestStatus = requestStatus;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
}
