/*
 * Mutable holder for the image, slug and count strings of one entry, set through the
 * three-argument constructor or the setters.
 */
package com.zalneno.regularcoupon.item;

public class OnClickItem {

	/**
	 * The count stays text; JSONUrl.countOf turns such a string into a number, giving 0 for
	 * non-numeric values.
	 */
	String onClickImage, onClickSlug, onClickCount;

	public OnClickItem(String onClickImage, String onClickSlug, String onClickCount) {
		super();
		this.onClickImage = onClickImage;
		this.onClickSlug = onClickSlug;
		this.onClickCount = onClickCount;
	}

	/**
	 * Fields stay null until set.
	 */
	public OnClickItem() {
	}

	public String getOnClickImage() {
		return onClickImage;
	}

	public void setOnClickImage(String onClickImage) {
		this.onClickImage = onClickImage;
	}

	public String getOnClickSlug() {
		return onClickSlug;
	}

	public void setOnClickSlug(String onClickSlug) {
		this.onClickSlug = onClickSlug;
	}

	public String getOnClickCount() {
		return onClickCount;
	}

	public void setOnClickCount(String onClickCount) {
		this.onClickCount = onClickCount;
	}
}
