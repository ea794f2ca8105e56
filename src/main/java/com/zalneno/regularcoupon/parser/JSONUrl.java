/*
 * Gathers JSON key names and web service addresses as static fields, plus two static helpers:
 * countOf turns a count string into an int for sorting, and showAlertDialog shows a one-button
 * message box. Most endpoints are built by appending a path to the base url field during class
 * initialization; the rest are full literals. Several addresses end in '?', '=' or a bare
 * parameter name and are only complete once callers append a value.
 */
package com.zalneno.regularcoupon.parser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.adapter.GridViewAdapter;

public class JSONUrl {

	/**
	 * A mutable static starting at 1 and shared by any code that uses it; nothing in this class
	 * reads or changes it.
	 */
	public static int lastPosition = 1;

	GridViewAdapter categoriesGridViewAdapter;

	/**
	 * Several values repeat under different constant names, such as "tag", "count", "slug" and
	 * "term_ID", so changing one constant leaves its twins untouched.
	 */
	public static final String TAG_LINK = "link";
	public static final String TAG_POST_CONTENT = "post_content";
	public static final String TAG_POST_ID = "post_ID";
	public static final String TAG_POST_TITLE = "post_title";
	public static final String TAG_TAG = "tag";
	public static final String TAG_CODE = "code";
	public static final String TAG_META = "meta";
	public static final String TAG_PEXPIRES = "pexpires";

	public static final String TAG_STATUS = "status";
	public static final String TAG_DATA = "data";
	public static final String TAG_CATEGORIES_IMAGE = "term_icon";
	public static final String TAG_CATEGORIES_TAG = "tag";
	public static final String TAG_CATEGORIES_COUNT = "count";
	public static final String TAG_CATEGORIES_NAME = "name";
	public static final String TAG_CATEGORIES_SLUG = "slug";
	public static final String TAG_CATEGORIES_TERM_ID = "term_ID";

	public static final String TAG_ONCLICK_IMAGE = "term_icon";
	public static final String TAG_ONCLICK_COUNT = "count";
	public static final String TAG_ONCLICK_SLUG = "slug";

	public static final String TAG_ALL_STORE_COUNT = "count";
	public static final String TAG_ALL_STORE_IMAGE = "store_image";
	public static final String TAG_ALL_STORE_NAME = "store_name";
	public static final String TAG_ALL_STORE_SLUG = "store_slug";

	public static final String TAG_TERM_ID = "term_ID";
	public static final String TAG_NAME = "name";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_URL = "url";

	public static String aboutUsUrl = "http://www.developer.example/aboutus/";
	public static String termsAndConditionUrl = "http://www.developer.example/termsandconditions/";
	public static String privacyPolicyUrl = "http://www.developer.example/privacypolicy/";

	public static String url = "http://www.offers.example/webservice";

	/**
	 * Evaluated once when the class initializes, so assigning a new value to url afterwards does
	 * not update these derived addresses.
	 */
	public static String storesUrl = url + "/top_store_list.php";
	public static String categoriesUrl = url + "/categorylist.php";
	/**
	 * Ends at the parameter name; compare menFashionUrl, which adds "=mens-wear" to the same path.
	 */
	public static String onCategoriesClickUrl = url + "/categorydetail.php?category";
	public static String onStoresClickUrl = url + "/store_detail.php?store";
	/**
	 * Callers append the start offset, for example "0".
	 */
	public static String allStoresUrl = url + "/all_store_list.php?start=";

	/**
	 * A full literal rather than built from url, so it does not follow that field.
	 */
	public static String bankOffersUrl = "http://www.offers.example/webservice/store_detail.php?storename=bankoffer";
	public static String menFashionUrl = url + "/categorydetail.php?category=mens-wear";
	public static String womenFashionUrl = url + "/categorydetail.php?category=womens-wear";
	public static String cashBackUrl = url + "/categorydetail.php?category=cashback-offers";
	public static String signUpOffersUrl = url + "/categorydetail.php?category=signup-offers";
	public static String todaysTop20Url = url + "/top20.php";
	
	public static String couponDetailUrl = url + "/categorydetail.php?";

	/**
	 * These two end in '?' and need a query string appended.
	 */
	public static String newCouponUrl = "http://www.offers.example/webservice/newcoupon.php?";
	public static String searchUrl = "http://www.offers.example/webservice/search_terms.php?";
	
	/**
	 * A coupon count as a number for sorting; a missing or non-numeric count counts as 0.
	 */
	public static int countOf(String count) {
		// "42" gives 42 and "-3" gives -3, while " 7", "abc", null or "99999999999", which exceeds
		// the int range, throw NumberFormatException and yield 0.
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The context supplies both the dialog and the text of its OK label.
	 */
	public static final void showAlertDialog(String strMsg,Context context) {
		/** Shows an alert with the given message and an OK button that dismisses it. */
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Alert");
		alertDialog.setIcon(R.drawable.alert);
		alertDialog.setMessage(strMsg);
		// The listener dismisses the same dialog through the captured local, which an anonymous
		// class may only capture when it is final.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		// Called only after title, icon, message and button are set; it returns at once without
		// waiting for OK.
		alertDialog.show();
	}
}
