/*
 * Shows women's fashion coupons in a list that loads more rows as the user scrolls.
 * GetWomenFashionData fetches the page for the current start value behind a progress dialog,
 * replaces the list contents and builds the adapter. Later scrolls raise start and run
 * GetWomenFashionDataByPage, which adds its rows to the same list and notifies that adapter. Both
 * tasks share start, chkLoadmore and the parsed arrays. A page shorter than 10 items stops further
 * requests until the retry button resets start and chkLoadmore and reloads from the first page.
 */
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

public class WomenFashoinFragment extends SherlockFragment {

	LoadMoreListView listViewWomenFashion;
	CouponDetailsActivity couponDetailActivity;
	ArrayList<ListViewItem> mArrayListWomenFashion;
	ListViewAdapter listViewAdapter;
	Button btnRetrive;
	JSONUrl jsonDataPareser = new JSONUrl();
	public JSONArray womenFashoinJSONArray = null;
	TextView mEmptyText;
	Typeface tv;
	private ProgressDialog pDialog;
	public JSONArray onClickJSONArray_meta;
	/**
	 * Sent as the start query parameter. It is 0 on the first load, goes up by one before each
	 * load-more request and down by one when that request gets no response. For example, after two
	 * successful scrolls it is 2, and the URL ends in "&start=2".
	 */
	int start = 0;
	/**
	 * 0 means more pages may exist. It is set to 1 when a page returns fewer than 10 items, and
	 * only a retry, which reloads the first page, resets it to 0.
	 */
	int chkLoadmore = 0;
	protected InternetConnectionDetector mInternetConnectionDetector;
	/**
	 * Refreshed only in onCreateView and by the retry button, while the item-click and load-more
	 * listeners read the stored value without checking again.
	 */
	public Boolean isInternetPresent = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		mArrayListWomenFashion = new ArrayList<ListViewItem>();
		listViewWomenFashion = (LoadMoreListView) rootView
				.findViewById(R.id.listView);
		btnRetrive = (Button) rootView.findViewById(R.id.btnRetrive);
		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		// The empty text shows while the list has no adapter or no rows, covering both the wait
		// for the first page and an empty result.
		listViewWomenFashion.setEmptyView(mEmptyText);

		tv = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		getSherlockActivity().getSupportActionBar().setTitle("Women Fashion");

		mInternetConnectionDetector = new InternetConnectionDetector(
				getActivity());
		isInternetPresent = mInternetConnectionDetector
				.isConnectingToInternet();
		// Without a connection no page is requested, and the retry button is the only way to start
		// the first load.
		if (isInternetPresent) {
			new GetWomenFashionData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!",
					getActivity());
		}

		listViewWomenFashion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isInternetPresent) {
					Intent i = new Intent(getActivity(),
							CouponDetailsActivity.class);
					Bundle b = new Bundle();
					// Positions match indexes here because the adapter is built over this same
					// list, including the rows appended by later pages.
					b.putSerializable("category_arraylist",
							mArrayListWomenFashion.get(position));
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

		listViewWomenFashion
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (isInternetPresent) {
							// Once the last page has been seen, the load-more state is ended at
							// once and no request is made.
							if (chkLoadmore == 1) {
								listViewWomenFashion.onLoadMoreComplete();
							} else {
								// Raised before the task starts because the task reads the field
								// when it builds its URL.
								start++;
								new GetWomenFashionDataByPage().execute();
							}
						} else {
							// Ending the load-more state here lets a later scroll ask again.
							listViewWomenFashion.onLoadMoreComplete();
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
				// A retry reloads the first page through the full-screen loader.
				if (isInternetPresent) {
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					// Both paging fields go back to their starting values, so the reload asks for
					// the first page and further scrolling is allowed again.
					start = 0;
					chkLoadmore = 0;
					new GetWomenFashionData().execute();
				} else {
					// Without a connection, the retry path asks MainActivity for an interstitial
					// ad before showing the offline message.
					MainActivity.requestInterstitialAd(getActivity());
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(
							R.string.no_data));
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
	 * Get WomenFashion coupons
	 * */
	private class GetWomenFashionData extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the background thread, then copied into the shown list in onPostExecute.
		 */
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the shared field so onPostExecute and onDestroy can dismiss it. Only this
			// first-page task shows a dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler servicehandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = servicehandler.makeServiceCall(JSONUrl.womenFashionUrl
					+ "&start=" + start, ServiceHandler.GET);
			// A null response adds no rows and leaves chkLoadmore as it was, so the empty text is
			// shown.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					womenFashoinJSONArray = jsonObj
							.getJSONArray("data");
					// a page with fewer than 10 coupons is the last one
					if (womenFashoinJSONArray.length() < 10) {
						// For example, a first page of 7 coupons sets 1 here, and the next scroll
						// then ends without a request.
						chkLoadmore = 1;
					}
					// Missing top-level fields become "Not availlable", but a missing key inside a
					// meta entry throws from getString and stops parsing, keeping the rows already
					// added.
					for (int i = 0; i < womenFashoinJSONArray.length(); i++) {
						JSONObject c = womenFashoinJSONArray.getJSONObject(i);
						ListViewItem listViewItem = new ListViewItem();

						// post id
						if (c.has("post_ID")) {
							listViewItem
									.setPostId(c.getString("post_ID"));
						} else {
							listViewItem.setPostId("Not availlable");
						}

						// post title
						if (c.has("post_title")) {
							listViewItem.setPostTitle(c
									.getString("post_title"));
						} else {
							listViewItem.setPostTitle("Not availlable");
						}

						// post content
						if (c.has("post_content")) {
							listViewItem.setPostContent(c
									.getString("post_content"));
						} else {
							listViewItem.setPostContent("Not availlable");
						}

						// post meta
						if (c.has("meta")) {
							// The values of each meta entry go to the same setters in turn, so a
							// later entry's values are set after an earlier one's.
							onClickJSONArray_meta = c
									.getJSONArray("meta");
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta
										.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta
										.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta
										.getString("code"));
								listViewItem
										.setLink(jsonObjMeta.getString("link"));
								listViewItem
										.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta
										.getString("image"));
							}
						}

						// coupon status
						if (c.has("coupon_status")) {
							listViewItem.setCoupon_status(c
									.getString("coupon_status"));
						} else {
							listViewItem.setCoupon_status("Not availlable");
						}

						// adding item to ArrayList
						items.add(listViewItem);
					}
				} catch (JSONException e) {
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
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// The dialog is dismissed before this check so it never stays on screen, and the view
			// updates are skipped when the fragment is no longer attached to an activity.
			if (getActivity() == null)
				return;
			mEmptyText.setText("No Coupons available for \n Women Fashion.");
			mEmptyText.setTypeface(tv);
			// Update the listView
			mArrayListWomenFashion.clear();
			// Clearing first means a reload replaces earlier pages instead of adding to them.
			mArrayListWomenFashion.addAll(items);
			// GetWomenFashionDataByPage later notifies this same adapter after appending to the
			// list.
			listViewAdapter = new ListViewAdapter(getActivity(),
					R.layout.row_listview, mArrayListWomenFashion);
			listViewWomenFashion.setAdapter(listViewAdapter);

		}
	}

	/**
	 * Get GetWomenFashionDataByPage coupons
	 * */
	private class GetWomenFashionDataByPage extends AsyncTask<Void, Void, Void> {

		/**
		 * Rows of one further page, appended to the shown list in onPostExecute.
		 */
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			// No dialog is shown for later pages. The list stays in its load-more state until
			// onPostExecute calls onLoadMoreComplete.
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler servicehandler2 = new ServiceHandler();
			// Uses start as just raised by onLoadMore.
			String jsonStr = servicehandler2.makeServiceCall(JSONUrl.womenFashionUrl
					+ "&start=" + start, ServiceHandler.GET);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					womenFashoinJSONArray = jsonObj
							.getJSONArray("data");
					// a page with fewer than 10 coupons is the last one
					if (womenFashoinJSONArray.length() < 10) {
						// The page size test matches the first-page task, so a short later page
						// also ends further load-more requests.
						chkLoadmore = 1;
					}
					for (int i = 0; i < womenFashoinJSONArray.length(); i++) {
						JSONObject c = womenFashoinJSONArray.getJSONObject(i);
						ListViewItem listViewItem = new ListViewItem();

						// post id
						if (c.has("post_ID")) {
							listViewItem
									.setPostId(c.getString("post_ID"));
						} else {
							listViewItem.setPostId("Not availlable");
						}

						// post title
						if (c.has("post_title")) {
							listViewItem.setPostTitle(c
									.getString("post_title"));
						} else {
							listViewItem.setPostTitle("Not availlable");
						}

						// post content
						if (c.has("post_content")) {
							listViewItem.setPostContent(c
									.getString("post_content"));
						} else {
							listViewItem.setPostContent("Not availlable");
						}

						// post meta
						if (c.has("meta")) {
							onClickJSONArray_meta = c
									.getJSONArray("meta");
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta
										.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta
										.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta
										.getString("code"));
								listViewItem
										.setLink(jsonObjMeta.getString("link"));
								listViewItem
										.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta
										.getString("image"));
							}
						}

						// coupon status
						if (c.has("coupon_status")) {
							listViewItem.setCoupon_status(c
									.getString("coupon_status"));
						} else {
							listViewItem.setCoupon_status("Not availlable");
						}

						// adding item to ArrayList
						items.add(listViewItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				// Undoes the raise from onLoadMore so a later scroll asks for the same value
				// again. For example, start 3 with no response returns to 2, and the next scroll
				// sends 3 once more. A JSON error does not undo it.
				start--;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Update the listView
			mArrayListWomenFashion.addAll(items);
			// The rows were appended to the list the existing adapter was built over, so notifying
			// it shows them after the old rows. This relies on GetWomenFashionData having created
			// listViewAdapter.
			listViewAdapter.notifyDataSetChanged();
			// Runs whether or not rows arrived, so the list can trigger the next request on a
			// later scroll.
			listViewWomenFashion.onLoadMoreComplete();
		}
	}
}
