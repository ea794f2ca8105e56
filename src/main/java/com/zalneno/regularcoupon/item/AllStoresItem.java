/*
 * Holds the four text values of one store entry (image, name, count and slug) as a mutable bean,
 * filled either by the four-argument constructor or field by field through the setters.
 */
package com.zalneno.regularcoupon.item;

public class AllStoresItem {

	/**
	 * All four are kept as strings, the count included; nothing here checks or converts them.
	 */
	String allStoresImage, allStoresName, allStoreCount, allStoreSlug;

	public AllStoresItem(String allStoresImage, String allStoresName, String allStoreCount, String allStoreSlug) {
		super();
		this.allStoresImage = allStoresImage;
		this.allStoresName = allStoresName;
		this.allStoreCount = allStoreCount;
		this.allStoreSlug = allStoreSlug;
	}

	/**
	 * Leaves every field null until the setters run.
	 */
	public AllStoresItem() {
	}

	public String getAllStoresImage() {
		return allStoresImage;
	}

	public void setAllStoresImage(String allStoresImage) {
		this.allStoresImage = allStoresImage;
	}

	public String getAllStoresName() {
		return allStoresName;
	}

	public void setAllStoresName(String allStoresName) {
		this.allStoresName = allStoresName;
	}

	public String getAllStoresCount() {
		return allStoreCount;
	}

	public void setAllStoresCount(String allStoreCount) {
		this.allStoreCount = allStoreCount;
	}

	public String getAllStoresSlug() {
		return allStoreSlug;
	}

	public void setAllStoresSlug(String allStoreSlug) {
		this.allStoreSlug = allStoreSlug;
	}
	
}
