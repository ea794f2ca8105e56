/*
 * Stand-in for the Google ad network's ad request (com.google.android.gms.ads): carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
