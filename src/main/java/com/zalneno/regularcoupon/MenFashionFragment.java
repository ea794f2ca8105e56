/*
 * Shows a paged list of coupon items fetched as JSON under the title "Men Fashion", and opens a
 * details screen for a tapped item. On creation it checks connectivity once. If connected it runs
 * GetMenFashionData, which loads the first page behind a dialog and attaches an adapter; if not,
 * it shows the retry button and the empty text. Reaching the list's end runs
 * GetMenFashionDataByPage, which fetches the next page index and appends to the same list. The
 * tasks and listeners share start, chkLoadmore and mArrayListMenFashion, so the adapter from the
 * first load is what makes later appends visible.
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

public class MenFashionFragment extends SherlockFragment {
	
	JSONUrl jsonDataPareser = new JSONUrl();
    /**
     * Single list behind the adapter: the first load clears and refills it, page loads append to
     * it, and item clicks read it by position.
     */
    ArrayList<ListViewItem> mArrayListMenFashion;
    /**
     * Scratch holder for the meta array of the item being parsed, overwritten for each item on
     * every load.
     */
    public JSONArray onClickJSONArray_meta;
	public JSONArray menFashionJSONArray = null;
	private ProgressDialog pDialog;
	ListViewAdapter listViewAdapter;
	CouponDetailsActivity couponDetailActivity;
	TextView mEmptyText;
	protected InternetConnectionDetector mInternetConnectionDetector;
	LoadMoreListView listViewMenFashion;
	Typeface tv;
	Button btnRetrive;
	
	/**
	 * Only onCreateView and the retry button refresh this, so the click and load-more listeners
	 * act on the result of the last check, not on live connectivity.
	 */
	public Boolean isInternetPresent = false;
	
	/**
	 * Page index sent as "&start=" in the request; 0 is the first page and each load-more adds
	 * one.
	 */
	int start = 0;
	/**
	 * Set to 1 once a page returns fewer than 10 items. After that, load-more only closes the
	 * footer and fetches nothing, until a retry reloads the first page.
	 */
	int chkLoadmore = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview,
				container, false);
        
		mArrayListMenFashion = new ArrayList<ListViewItem>();
		
		listViewMenFashion = (LoadMoreListView) rootView.findViewById(R.id.listView);
		btnRetrive = (Button)rootView.findViewById(R.id.btnRetrive);
		
		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		listViewMenFashion.setEmptyView(mEmptyText);
		// Loaded once here and applied to the empty text after each first-page load.
		tv = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		getSherlockActivity().getSupportActionBar().setTitle("Men Fashion");
		
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if (isInternetPresent) {
			new GetMenFashionData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
		}
		
		listViewMenFashion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
						if (isInternetPresent) {
							Intent i = new Intent(getActivity(),CouponDetailsActivity.class);
							Bundle b = new Bundle();
							// The key holds one item, not a list; ListViewItem must be
							// Serializable for putSerializable to accept it.
							b.putSerializable("category_arraylist",mArrayListMenFashion.get(position));
							i.putExtras(b);
							startActivity(i);
						} else {
							btnRetrive.setVisibility(View.VISIBLE);
							mEmptyText.setVisibility(View.VISIBLE);
							JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
						}
					}
				});
		
		listViewMenFashion.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
	         public void onLoadMore() {
	        	 if (isInternetPresent) {
	        		 // Once the last page has been seen, the footer is closed so the list does not
	        		 // stay in its loading state.
	        		 if (chkLoadmore == 1) {
	        			 listViewMenFashion.onLoadMoreComplete();
	        		 } else {
	        			 // Incremented before the task starts because the task reads start on its
	        			 // background thread; after the first page (start 0), the first load-more
	        			 // fetches "&start=1".
	        			 start =start+1;
	        			 new GetMenFashionDataByPage().execute();
	        		 }
	        	 } else {
	        		 // The footer is closed even though nothing is fetched, so a later scroll can
	        		 // trigger load-more again.
	        		 listViewMenFashion.onLoadMoreComplete();
	        		 btnRetrive.setVisibility(View.VISIBLE);
						mEmptyText.setVisibility(View.VISIBLE);
						JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
	        	 }
			}
	    });
		
		btnRetrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						
						// An interstitial ad is requested on each successful retry, before the
						// reload starts.
						MainActivity.requestInterstitialAd(getActivity());
						
						btnRetrive.setVisibility(View.INVISIBLE);
						mEmptyText.setVisibility(View.INVISIBLE);
						// Starts again from the first page, which replaces the existing list.
						start = 0;
						chkLoadmore = 0;
						new GetMenFashionData().execute();
					} else {
						btnRetrive.setVisibility(View.VISIBLE);
						mEmptyText.setVisibility(View.VISIBLE);
						mEmptyText.setText(getResources().getString(R.string.no_data));
						JSONUrl.showAlertDialog(
								"You are not seems to connected with internet!!!", getActivity());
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
	 * Fetches the page for "start" behind a blocking, non-cancelable dialog, then puts its items in
	 * the shared list and attaches a fresh adapter over it.
	 */
	private class GetMenFashionData extends AsyncTask<Void, Void, Void> {

		/**
		 * Parsed off the UI thread into this private list and only moved into the shared list in
		 * onPostExecute, on the UI thread.
		 */
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			// start is read when the task runs, so it picks up the value set by the caller just
			// before execute.
			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.menFashionUrl+"&start="+start, ServiceHandler.GET);

			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);
					menFashionJSONArray = jsonObj.getJSONArray("data");

					// A page with, say, 7 items, or with none, marks the last page.
					if (menFashionJSONArray.length() < 10) {
						chkLoadmore = 1;
					}

					// looping through all coupons
					for (int i = 0; i < menFashionJSONArray.length(); i++) {
						JSONObject c = menFashionJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						// Each missing top-level key gets placeholder text, so every item carries
						// all four of these fields.
						if (c.has("post_ID")) {
							listViewItem.setPostId(c
									.getString("post_ID"));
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

						// Every meta entry sets the same five fields, so with several entries the
						// values of the last one remain. Inside an entry, a missing key makes
						// getString throw, which ends the whole page's parsing.
						if (c.has("meta")) {
							onClickJSONArray_meta = c.getJSONArray("meta");
							// looping through all meta entries
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta.getJSONObject(j);
								
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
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
					// Items parsed before the error stay in items and are still shown in
					// onPostExecute.
					e.printStackTrace();
				}

			} else {
				// With no response, items stays empty, so onPostExecute clears the list and the
				// empty text appears.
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
			// The dialog is dismissed before this check, so it is not left on screen when the
			// fragment has lost its activity.
			if (getActivity() == null)
				return;
			// This text shows through the list's empty view only when the page held no items.
			mEmptyText.setText("No Coupons available for \n Men Fashion.");
			mEmptyText.setTypeface(tv);
			mArrayListMenFashion.clear();
			mArrayListMenFashion.addAll(items);
			// A new adapter is created on every first-page load, and it wraps the shared list that
			// page loads append to later.
			listViewAdapter = new ListViewAdapter(getActivity(), R.layout.row_listview, mArrayListMenFashion);
			listViewMenFashion.setAdapter(listViewAdapter);
		}

	}

	/**
	 * Loads the next page for start without a dialog and appends its items after those already
	 * shown. The parsing is the same as in GetMenFashionData.
	 */
	private class GetMenFashionDataByPage extends
			AsyncTask<Void, Void, Void> {

		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.menFashionUrl+"&start="+start, ServiceHandler.GET);

			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);
					menFashionJSONArray = jsonObj
							.getJSONArray("data");

					// A short page here also stops further load-more requests; see chkLoadmore.
					if (menFashionJSONArray.length() < 10) {
						chkLoadmore = 1;
					}

					// looping through all coupons
					for (int i = 0; i < menFashionJSONArray.length(); i++) {
						JSONObject c = menFashionJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						if (c.has("post_ID")) {
							listViewItem.setPostId(c
									.getString("post_ID"));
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
							// looping through all meta entries
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta.getJSONObject(j);
								
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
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
				// Rolls the index back so the next load-more asks for the same page again. For
				// example, a failed fetch with start 2 returns start to 1, and the next scroll
				// raises it to 2 again.
				start = start - 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Notify the loading more operation has finished
			mArrayListMenFashion.addAll(items);
	        listViewAdapter.notifyDataSetChanged();
	        // Ends the footer's loading state so LoadMoreListView can fire onLoadMore on the next
	        // scroll to the end.
	        listViewMenFashion.onLoadMoreComplete();

		}

	}

}
