/*
 * Stand-in for the Google ad network's ad sizes (com.google.android.gms.ads).
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * No size here; the library's BANNER is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
