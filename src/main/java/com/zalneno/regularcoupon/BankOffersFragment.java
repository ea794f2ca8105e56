/*
 * Loads bank offers from a paged web service, shows them in a load-more list and opens a detail
 * screen for a tapped offer. onCreateView wires the views and, when online, starts
 * GetBankOffersData, which fetches page 0 on a background thread, turns each JSON entry into a
 * ListViewItem and, on the UI thread, replaces the shared list and installs a new adapter.
 * Scrolling to the end raises start and runs GetBankOffersDataByPage, which appends to the same
 * list and notifies that adapter, so a page load relies on the first load having set the adapter.
 * Both tasks share start and chkLoadmore, and the retry button resets them.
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

/**
 * This is BankOffersFragment Class, used to load BankOffers from webservices and
 * show them in a list.
 */
public class BankOffersFragment extends SherlockFragment {

	/**
	 * Holds every offer loaded so far. The first load fills this list and each later page appends to
	 * it, and the click handler reads items from it by position.
	 */
	JSONUrl jsonDataParser = new JSONUrl();
	ArrayList<ListViewItem> mListArrayBankOffers;
	ListViewAdapter listViewAdapter;
	private ProgressDialog pDialog;
	/**
	 * Each parse on a background thread overwrites both arrays, so they hold the data array of the
	 * latest page and the meta array of the latest item that had one.
	 */
	public JSONArray bankOffersJSONArray = null, onClickJSONArray_meta;
	LoadMoreListView listViewBanOffers;
	/**
	 * Page index sent as the start query parameter. Example: after the first load start is 0 and
	 * the first scroll sends start=1; if that response is null start drops back to 0, so the next
	 * scroll asks for 1 again.
	 */
	int start = 0;
	/**
	 * Set to 1 once any page returns fewer than 10 items. After that, load-more requests stop until a
	 * retry reloads the first page.
	 */
	int chkLoadmore = 0;
	Button btnRetrive;
	TextView mEmptyText;
	Typeface tv;
	protected InternetConnectionDetector mInternetConnectionDetector;
	/**
	 * Refreshed in onCreateView, on item click and on retry; the load-more listener reads the
	 * stored value without checking again.
	 */
	public Boolean isInternetPresent = false;

	public BankOffersFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		mListArrayBankOffers = new ArrayList<ListViewItem>();

		listViewBanOffers = (LoadMoreListView) rootView
				.findViewById(R.id.listView);
		btnRetrive = (Button) rootView.findViewById(R.id.btnRetrive);
		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		listViewBanOffers.setEmptyView(mEmptyText);

		tv = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");

		getSherlockActivity().getSupportActionBar().setTitle("Bank Offers");

		mInternetConnectionDetector = new InternetConnectionDetector(
				getActivity());

		// This single check decides between starting the first load and showing the retry button
		// with the empty text.
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();

		if (isInternetPresent) {

			new GetBankOffersData().execute();

		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));

			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!",
					getActivity());
		}

		// position indexes mListArrayBankOffers directly, which matches the rows because the
		// adapter is built over that same list; the item travels as a Serializable extra under
		// "category_arraylist".
		listViewBanOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					Intent i = new Intent(getActivity(),
							CouponDetailsActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("category_arraylist",
							mListArrayBankOffers.get(position));
					i.putExtras(b);
					startActivity(i);
				} else {
					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							getActivity());
				}
			}
		});

		// Every path must end the list's loading state, either here through onLoadMoreComplete or
		// later in the page task's onPostExecute.
		listViewBanOffers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (isInternetPresent) {
					// Do the work to load more items at the end of list
					// here

					if (chkLoadmore == 1) {
						listViewBanOffers.onLoadMoreComplete();
					} else {
						// start is raised before the task starts because doInBackground reads the
						// field, not a copy.
						start++;
						new GetBankOffersDataByPage().execute();
					}

				} else {
					listViewBanOffers.onLoadMoreComplete();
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
				if (isInternetPresent) {
					// The list is rebuilt by GetBankOffersData from the first page.
					MainActivity.requestInterstitialAd(getActivity());

					// Both counters go back to their first-load values so page 0 is fetched and
					// load-more works again after the last page was reached.
					start = 0;
					chkLoadmore = 0;
					new GetBankOffersData().execute();
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
				} else {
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
	 * Async task class to get json by making HTTP call
	 * */
	private class GetBankOffersData extends AsyncTask<Void, Void, Void> {

		/**
		 * Each task instance collects its own items off the UI thread, so the list behind the
		 * adapter is only changed on the UI thread.
		 */
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses it
			// through the shared pDialog field.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler servicehandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = servicehandler.makeServiceCall(
					JSONUrl.bankOffersUrl + "&start=" + start,
					ServiceHandler.GET);

			// On a null response nothing is added, so onPostExecute clears the list and the empty
			// view shows the no-offers text.
			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					bankOffersJSONArray = jsonObj.getJSONArray("data");

					// A page shorter than 10 items, an empty one included, is taken as the last
					// one.
					if (bankOffersJSONArray.length() < 10) {
						chkLoadmore = 1;
					}
					for (int i = 0; i < bankOffersJSONArray.length(); i++) {
						JSONObject c = bankOffersJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						// Storing each json item in variable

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
							// Each meta entry overwrites the same fields, so the values of the
							// last entry are kept; a missing key makes getString throw and ends
							// parsing of the page.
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

						// The item is collected on the background thread. It reaches the shown
						// list only in onPostExecute, on the UI thread.
						items.add(listViewItem);
					}

				} catch (JSONException e) {
					// Items added before the exception are kept and shown, so a malformed entry
					// cuts the page short at that entry.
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
			// The dialog is dismissed before this check so it never outlives the task; when the
			// fragment is detached the list and views are left untouched.
			if (getActivity() == null)
				return;
			mEmptyText.setText("No Bank Offers are available.");
			mEmptyText.setTypeface(tv);
			// Clearing and refilling keeps the same list object, which the click handler and later
			// page loads use, while a new adapter is built over it.
			mListArrayBankOffers.clear();
			mListArrayBankOffers.addAll(items);
			listViewAdapter = new ListViewAdapter(getActivity(),
					R.layout.row_listview, mListArrayBankOffers);
			listViewBanOffers.setAdapter(listViewAdapter);
		}
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetBankOffersDataByPage extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled only in doInBackground and read in onPostExecute, which runs after it on the UI
		 * thread.
		 */
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler servicehandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = servicehandler.makeServiceCall(
					JSONUrl.bankOffersUrl + "&start=" + start,
					ServiceHandler.GET);
			Log.d("Response BankOffers: ", ">" + jsonStr);

			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					bankOffersJSONArray = jsonObj.getJSONArray("data");

					// Same last-page rule as the first load: a page under 10 items, including an
					// empty one, stops further page requests.
					if (bankOffersJSONArray.length() < 10) {
						chkLoadmore = 1;
					}
					for (int i = 0; i < bankOffersJSONArray.length(); i++) {
						JSONObject c = bankOffersJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						// Storing each json item in variable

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

						items.add(listViewItem);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				// Undoes the increment made in onLoadMore so the same page is requested on the
				// next scroll.
				start--;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// New items are appended after those already shown, and the adapter from the first
			// load is told the shared list grew.
			mListArrayBankOffers.addAll(items);
			listViewAdapter.notifyDataSetChanged();
			// Ends the list's loading state even when the page added nothing.
			listViewBanOffers.onLoadMoreComplete();
		}
	}

}
