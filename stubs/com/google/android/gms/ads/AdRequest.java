/** Stand-in for Google's mobile ads request, which cannot be had here: a request with nothing in it. */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
