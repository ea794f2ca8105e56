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
 * Shows cash back offers in a load-more list. The first page is fetched behind a progress dialog,
 * and later pages are appended to the same list as the user scrolls.
 */
public class CashBackOffersFragment extends SherlockFragment {
    
    // Store all cash back offer Listview objects in this array list
	ArrayList<ListViewItem> mArrayListCashBackOffers;
	ListViewAdapter listViewAdapter;
	JSONUrl jsonDataPareser = new JSONUrl();
	public JSONArray cashBackOffersJSONArray = null, onClickJSONArray_meta;	
	LoadMoreListView listViewCashBackOffers;
	TextView mEmptyText;
	/**
	 * Page index sent as "&start=" with each request. The first fetch uses 0, and each load-more
	 * raises it by one before the request reads it.
	 */
	int start = 0;
	/**
	 * Becomes 1 once a page comes back with fewer than 10 offers. From then on, load-more ends at
	 * once without a request, until a retry reloads the first page.
	 */
	int chkLoadmore = 0;
	Button btnRetrive;
	protected InternetConnectionDetector mInternetConnectionDetector;
	/**
	 * Set when the view is created and refreshed only by the retry button. Item clicks and
	 * load-more read the stored value and do not re-check.
	 */
	public Boolean isInternetPresent = false;
	private ProgressDialog pDialog;
	Typeface tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		// initialize the mArrayListCashBackOffers arraylist
		mArrayListCashBackOffers = new ArrayList<ListViewItem>();
		// initialize the listViewCashBackOffers listview
		listViewCashBackOffers = (LoadMoreListView) rootView.findViewById(R.id.listView);
		btnRetrive = (Button) rootView.findViewById(R.id.btnRetrive);
		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		listViewCashBackOffers.setEmptyView(mEmptyText);
		// font theme
	 	tv = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
    	
    	// Set the title
		getSherlockActivity().getSupportActionBar().setTitle("CashBack Offers");
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();

		// Only fetch when connected. Otherwise leave the retry button and the no-data text visible
		// so the user can try again.
		if(isInternetPresent){
			new GetCashBackOfferData().execute();
		}else{
			btnRetrive.setVisibility(View.VISIBLE);	
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
		}	
		
		/**
         * Listening to Listview Item click
         * */
        listViewCashBackOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	if(isInternetPresent){            		
            		// open the details of the selected offer
            		Intent i = new Intent(getActivity(), CouponDetailsActivity.class);
            		Bundle b = new Bundle();
            		// putSerializable needs ListViewItem to be Serializable. The detail screen
            		// reads it back under "category_arraylist".
            		b.putSerializable("category_arraylist", mArrayListCashBackOffers.get(position));
            		i.putExtras(b);
            		startActivity(i);
            	} else {
            		btnRetrive.setVisibility(View.VISIBLE);	
            		mEmptyText.setVisibility(View.VISIBLE);
            		JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
            	}
            }

        });
		
		 // LoadMore event
        listViewCashBackOffers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
            public void onLoadMore() {
				if(isInternetPresent){
					// The last page was already reached. onLoadMoreComplete clears the list's
					// loading state, which would otherwise stay on.
					if(chkLoadmore == 1){
						listViewCashBackOffers.onLoadMoreComplete();
					}else {
						// Increment before starting the task, because the task reads start when it
						// builds the URL. After the first page (start 0), the first load-more
						// requests start=1.
						start++;
						new GetCashBackOfferDataByPage().execute();
					}
				}else{
					listViewCashBackOffers.onLoadMoreComplete();
					btnRetrive.setVisibility(View.VISIBLE);	
            		mEmptyText.setVisibility(View.VISIBLE);
            		JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
				}
            }
        });
        
		/**
		 * Retrieve button click event
		 * */
		btnRetrive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Re-check connectivity here and store it, so item clicks and load-more see the
				// new state after a retry.
				isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
				if(isInternetPresent){
					MainActivity.requestInterstitialAd(getActivity());
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					// The first page is fetched again and replaces what mArrayListCashBackOffers
					// holds, and a new adapter is then set on that list.
					start = 0;
					chkLoadmore = 0;
					new GetCashBackOfferData().execute();
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
            		mEmptyText.setVisibility(View.VISIBLE);
            		mEmptyText.setText(getResources().getString(R.string.no_data));
            		JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
				}
			}
		});
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// A load still running must not leave its dialog in the window once this screen is gone.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Show Cash Back Offers detail in Listview using AsyncTask
	 **/
	private class GetCashBackOfferData extends AsyncTask<Void, Void, Void> {

		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		// Show Progress dialog before sending http request
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Runs off the UI thread. It only fills the task's own list and the flags, and the shown
		 * list and the views are touched in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... args) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.cashBackUrl + "&start=" + start, ServiceHandler.GET);
			
			// On a null response no offers are collected. onPostExecute still runs, so an empty
			// list shows the empty text.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array 
					cashBackOffersJSONArray = jsonObj.getJSONArray("data");
					// fewer than 10 results means there is no further page
					if(cashBackOffersJSONArray.length() < 10){
						chkLoadmore = 1;
					}
					// looping through all cash back offer objects
					for (int i = 0; i < cashBackOffersJSONArray.length(); i++) {
						JSONObject c = cashBackOffersJSONArray.getJSONObject(i);
						// item for a single cash back offer
						ListViewItem listViewItem = new ListViewItem();
						
						// Missing top-level fields get the "Not availlable" placeholder rather
						// than staying unset.
						if (c.has("post_ID")) 
							listViewItem.setPostId(c.getString("post_ID"));
						else
							listViewItem.setPostId("Not availlable");

						if (c.has("post_title")) 
							listViewItem.setPostTitle(c.getString("post_title"));
						else
							listViewItem.setPostTitle("Not availlable");

						if (c.has("post_content")) 
							listViewItem.setPostContent(c.getString("post_content"));
						else
							listViewItem.setPostContent("Not availlable");
						
						// Each meta entry overwrites the previous one, so the last entry's values
						// remain. getString throws if any of the five keys is missing.
						if (c.has("meta")) {
							onClickJSONArray_meta = c.getJSONArray("meta");
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
							}
						}
						
						if (c.has("coupon_status")) 
							listViewItem.setCoupon_status(c.getString("coupon_status"));
						else
							listViewItem.setCoupon_status("Not availlable");
						
						// adding the offer to the arraylist
						items.add(listViewItem);
					}
				} catch (JSONException e) {
					// A parse error stops the loop. Offers collected before it are still shown.
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}			
			if (getActivity() == null) {
				return;
			}
			// Set after loading so this text appears only when the list is still empty.
			mEmptyText.setText("No Cash Back Offers \n are available.");
			mEmptyText.setTypeface(tv);
			// Create the listview adapter with the offers
			mArrayListCashBackOffers.clear();
			mArrayListCashBackOffers.addAll(items);
			listViewAdapter = new ListViewAdapter(getActivity(), R.layout.row_listview, mArrayListCashBackOffers);
			// Setting the adapter to Listview
			listViewCashBackOffers.setAdapter(listViewAdapter);
		}
	}
	
	/**
	 * Show Cash Back Offers detail in Listview by page using AsyncTask
	 **/
	private class GetCashBackOfferDataByPage extends AsyncTask<Void, Void, Void> {

		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * No progress dialog here. The list's own load-more footer shows the wait.
		 */
		@Override
		protected Void doInBackground(Void... args) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.cashBackUrl + "&start=" + start, ServiceHandler.GET);
			
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array 
					cashBackOffersJSONArray = jsonObj.getJSONArray("data");
					// fewer than 10 results means there is no further page
					if(cashBackOffersJSONArray.length() < 10){
						chkLoadmore = 1;
					}
					// looping through all cash back offer objects
					for (int i = 0; i < cashBackOffersJSONArray.length(); i++) {
						JSONObject c = cashBackOffersJSONArray.getJSONObject(i);
						// item for a single cash back offer
						ListViewItem listViewItem = new ListViewItem();
						
						if (c.has("post_ID")) 
							listViewItem.setPostId(c.getString("post_ID"));
						else
							listViewItem.setPostId("Not availlable");

						if (c.has("post_title")) 
							listViewItem.setPostTitle(c.getString("post_title"));
						else
							listViewItem.setPostTitle("Not availlable");

						if (c.has("post_content")) 
							listViewItem.setPostContent(c.getString("post_content"));
						else
							listViewItem.setPostContent("Not availlable");
						
						if (c.has("meta")) {
							onClickJSONArray_meta = c.getJSONArray("meta");
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								JSONObject jsonObjMeta = onClickJSONArray_meta.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
							}
						}
						
						if (c.has("coupon_status")) 
							listViewItem.setCoupon_status(c.getString("coupon_status"));
						else
							listViewItem.setCoupon_status("Not availlable");
						
						// adding the offer to the arraylist
						items.add(listViewItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				start--;
			}
			return null;
		}

		/**
		 * Relies on the adapter created by GetCashBackOfferData's onPostExecute for the refresh.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			// Refresh the listview with the new offers
			mArrayListCashBackOffers.addAll(items);
			listViewAdapter.notifyDataSetChanged();
			// Finish the load more state
			listViewCashBackOffers.onLoadMoreComplete();
		}
	}

}
