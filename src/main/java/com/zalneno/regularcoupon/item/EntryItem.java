/*
 * Immutable entry that is never a section, carrying a title, a subtitle and two integers fixed by
 * the constructor.
 */
package com.zalneno.regularcoupon.item;

public class EntryItem implements Item{

	public final String title;
	public final String subtitle;
	public final Integer imageIcon;
	public final Integer needDevider;

	public EntryItem(String title, String subtitle, Integer image, Integer divideHeight) {
		this.title = title;
		this.subtitle = subtitle;
		this.imageIcon = image;
		this.needDevider = divideHeight;
	}

	/**
	 * Always false, whatever the constructor was given.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

}
