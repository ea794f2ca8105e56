/*
 * Plain holder for one grid cell; every field starts null, and GridViewAdapter falls back to the
 * slug when the name stays null.
 */
package com.zalneno.regularcoupon.item;

/**
 * Holder for one store or category cell of a grid. The count is kept as a String, as delivered.
 */
public class GridViewItem {

	String name, slug, count, image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
