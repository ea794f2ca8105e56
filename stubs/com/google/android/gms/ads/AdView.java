/*
 * Stand-in for the Google ad network's banner (com.google.android.gms.ads): an empty view that
 * loads and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/** Takes no room, as no ad ever loads. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Unlike the library, this never throws when size or unit ID is unset.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
