/*
 * Plain String holder for one coupon; every field stays null until set, and the object is passed
 * whole between screens.
 */
package com.zalneno.regularcoupon.item;

import java.io.Serializable;

/**
 * One coupon row. Serializable, since it travels to CouponDetailsActivity as the
 * "category_arraylist" extra.
 */
public class ListViewItem implements Serializable {

	/**
	 * Fixed so that the stream identifier does not change when members change; without it Java
	 * computes one from the class shape, and any change stops older data from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The details tests show that code and link may hold the text NULL to mean none.
	 */
	String postId, postTitle, postContent, pexpires, code, link, url, image, coupon_status;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getPexpires() {
		return pexpires;
	}

	public void setPexpires(String pexpires) {
		this.pexpires = pexpires;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCoupon_status() {
		return coupon_status;
	}

	public void setCoupon_status(String coupon_status) {
		this.coupon_status = coupon_status;
	}
}
