package com.zalneno.regularcoupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.costum.android.widget.LoadMoreListView;
import com.zalneno.regularcoupon.adapter.ListViewAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.ListViewItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCouponFragment extends SherlockFragment {

	ArrayList<ListViewItem> mArrayListNewCoupon;
	LoadMoreListView listViewNewCoupon;
	ListViewAdapter listViewAdapter;
	protected InternetConnectionDetector mInternetConnectionDetector;
	JSONUrl jsonDataPareser = new JSONUrl();
	public static boolean isNewCoupon = true;
	public static String postId;
	public JSONArray onClickJSONArray_meta;
	public JSONArray newCouponJSONArray = null;
	Button btnRetrive;
	TextView mEmptyText;
	Typeface tv;
	/**
	 * Stays 0 for the first request, which has no page parameter; onLoadMore increments it before
	 * each paged request, so the first paged request asks for page=1.
	 */
	int page = 0;
	/**
	 * Becomes 1 once any response holds fewer than 10 items; after that, onLoadMore only calls
	 * onLoadMoreComplete and requests no other page until a retry reloads the first one.
	 */
	int chkLoadmore = 0;
	public Boolean isInternetPresent = false; // boolean flag to check internet
												// connectivity
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		mArrayListNewCoupon = new ArrayList<ListViewItem>();
		listViewNewCoupon = (LoadMoreListView) rootView
				.findViewById(R.id.listView);

		btnRetrive = (Button) rootView.findViewById(R.id.btnRetrive);

		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		// The list shows mEmptyText whenever its adapter is empty or not yet set.
		listViewNewCoupon.setEmptyView(mEmptyText);

		tv = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");

		getSherlockActivity().getSupportActionBar().setTitle("New Coupons");
		mInternetConnectionDetector = new InternetConnectionDetector(
				getActivity());
		isInternetPresent = mInternetConnectionDetector
				.isConnectingToInternet();

		if (isInternetPresent) {
			new GetNewCouponData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			// Internet connection is not present
			// Ask user to connect to Internet

			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!",
					getActivity());
		}

		listViewNewCoupon
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Connectivity is checked again on every tap, and the detail screen opens
						// only when online.
						isInternetPresent = mInternetConnectionDetector
								.isConnectingToInternet();
						if (isInternetPresent) {

							Intent i = new Intent(getActivity(),
									CouponDetailsActivity.class);
							Bundle b = new Bundle();
							// position indexes mArrayListNewCoupon directly, the same list the
							// adapter was built from.
							b.putSerializable("category_arraylist",
									mArrayListNewCoupon.get(position));
							i.putExtras(b);
							startActivity(i);

						} else {
							btnRetrive.setVisibility(View.VISIBLE);
							mEmptyText.setVisibility(View.VISIBLE);
							JSONUrl.showAlertDialog(
									"You are not seems to connected with internet!!!",
									getActivity());

						}
					}
				});

		btnRetrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				// A retry starts a fresh GetNewCouponData, which replaces the existing list's
				// contents and the adapter.
				if (isInternetPresent) {
					MainActivity.requestInterstitialAd(getActivity());
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					page = 0;
					chkLoadmore = 0;
					new GetNewCouponData().execute();

				} else {

					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(
							R.string.no_data));
					// Internet connection is not present
					// Ask user to connect to Internet

					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							getActivity());
				}

			}
		});

		listViewNewCoupon
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {

						// This uses the flag from the most recent connectivity check in this
						// fragment, not a fresh check.
						if (isInternetPresent) {

							if (chkLoadmore == 1) {
								listViewNewCoupon.onLoadMoreComplete();
							} else {
								// Incremented before the request; a failed request steps it back,
								// so the same page is asked for again.
								page++;
								new GetNewCouponDataByPage().execute();
							}
						} else {
							listViewNewCoupon.onLoadMoreComplete();
							JSONUrl.showAlertDialog(
									"You are not seems to connected with internet!!!",
									getActivity());
						}

					}
				});

		return rootView;
	}

	@Override
	public void onDestroy() {
		// A load still running must not leave its dialog in the window once this screen is gone.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Performs the first, unpaged load and creates the adapter over mArrayListNewCoupon.
	 */
	private class GetNewCouponData extends AsyncTask<Void, Void, Void> {

		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot interact with the screen until onPostExecute
			// dismisses the dialog.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			// Making a request to url and getting response

			String jsonStr = serviceHandler.makeServiceCall(
					JSONUrl.newCouponUrl, ServiceHandler.GET);

			// A null response collects no items, and the empty view then shows the message set in
			// onPostExecute.
			if (jsonStr != null) {
				try {
					// An empty "data" array adds nothing and, like any page with fewer than 10
					// items, marks the last page.
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					newCouponJSONArray = jsonObj.getJSONArray("data");

					// a page with fewer than 10 items is the last one
					if (newCouponJSONArray.length() < 10) {
						chkLoadmore = 1;
					}

					// looping through all coupons
					for (int i = 0; i < newCouponJSONArray.length(); i++) {
						JSONObject c = newCouponJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						// A missing field falls back to "Not availlable" so the item is still
						// added.
						if (c.has("post_ID")) {

							listViewItem.setPostId(c.getString("post_ID"));

						} else {
							listViewItem.setPostId("Not availlable");
						}

						if (c.has("post_title")) {

							listViewItem.setPostTitle(c
									.getString("post_title"));

						} else {
							listViewItem.setPostTitle("Not availlable");
						}

						if (c.has("post_content")) {
							listViewItem.setPostContent(c
									.getString("post_content"));
						} else {
							listViewItem.setPostContent("Not availlable");
						}

						if (c.has("meta")) {

							onClickJSONArray_meta = c.getJSONArray("meta");

							// Each meta entry overwrites the previous one, so only the last
							// entry's values remain on the item.
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {

								JSONObject jsonObjMeta = onClickJSONArray_meta
										.getJSONObject(j);

								// getString throws JSONException if the key is absent, and that
								// ends parsing of the whole response.
								listViewItem.setPexpires(jsonObjMeta
										.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta
										.getString("code"));
								listViewItem.setLink(jsonObjMeta
										.getString("link"));
								listViewItem.setUrl(jsonObjMeta
										.getString("url"));
								listViewItem.setImage(jsonObjMeta
										.getString("image"));

							}
						}

						if (c.has("coupon_status")) {

							listViewItem.setCoupon_status(c
									.getString("coupon_status"));

						} else {
							listViewItem.setCoupon_status("Not availlable");
						}

						// adding coupon to Arraylist
						items.add(listViewItem);

					}

				} catch (JSONException e) {
					// Items collected before the exception are still shown.
					e.printStackTrace();

				}
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();
			if (getActivity() == null)
				return;

			// This text is visible only while the adapter is empty, because it is the list's empty
			// view.
			mEmptyText.setText("No Coupons available for \n"
					+ " New Copuns.");
			mEmptyText.setTypeface(tv);

			/**
			 * Updating parsed JSON data into ListView
			 */
			mArrayListNewCoupon.clear();
			mArrayListNewCoupon.addAll(items);
			listViewAdapter = new ListViewAdapter(getActivity(),
					R.layout.row_listview, mArrayListNewCoupon);
			listViewNewCoupon.setAdapter(listViewAdapter);
		}

	}

	/**
	 * Loads one further page and appends its items to the same list the adapter already shows.
	 */
	private class GetNewCouponDataByPage extends AsyncTask<Void, Void, Void> {

		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Reads page on the worker thread after onLoadMore has incremented it; for example, the
		 * third load-more requests newCouponUrl + "page=3".
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			// Making a request to url and getting response

			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.newCouponUrl
					+ "page=" + page, ServiceHandler.GET);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					newCouponJSONArray = jsonObj.getJSONArray("data");

					// a page with fewer than 10 items is the last one
					if (newCouponJSONArray.length() < 10) {
						chkLoadmore = 1;
					}

					// looping through all coupons
					for (int i = 0; i < newCouponJSONArray.length(); i++) {

						JSONObject c = newCouponJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						if (c.has("post_ID")) {

							listViewItem.setPostId(c.getString("post_ID"));

						} else {
							listViewItem.setPostId("Not availlable");
						}

						if (c.has("post_title")) {

							listViewItem.setPostTitle(c
									.getString("post_title"));

						} else {
							listViewItem.setPostTitle("Not availlable");
						}

						if (c.has("post_content")) {
							listViewItem.setPostContent(c
									.getString("post_content"));
						} else {
							listViewItem.setPostContent("Not availlable");
						}

						if (c.has("meta")) {

							onClickJSONArray_meta = c.getJSONArray("meta");

							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {

								JSONObject jsonObjMeta = onClickJSONArray_meta
										.getJSONObject(j);

								listViewItem.setPexpires(jsonObjMeta
										.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta
										.getString("code"));
								listViewItem.setLink(jsonObjMeta
										.getString("link"));
								listViewItem.setUrl(jsonObjMeta
										.getString("url"));
								listViewItem.setImage(jsonObjMeta
										.getString("image"));

							}
						}

						if (c.has("coupon_status")) {

							listViewItem.setCoupon_status(c
									.getString("coupon_status"));

						} else {
							listViewItem.setCoupon_status("Not availlable");
						}

						// adding coupon to Arraylist
						items.add(listViewItem);

					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				page--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Relies on listViewAdapter having been created by GetNewCouponData.onPostExecute,
			// since this task only notifies it and never creates it.
			super.onPostExecute(result);

			/**
			 * Updating parsed JSON data into ListView
			 */

			mArrayListNewCoupon.addAll(items);
			listViewAdapter.notifyDataSetChanged();
			listViewNewCoupon.onLoadMoreComplete();

		}

	}
}
