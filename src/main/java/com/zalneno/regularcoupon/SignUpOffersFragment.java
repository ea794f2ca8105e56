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
 * Lists sign-up offers in a LoadMoreListView. The first request fills the list behind a blocking
 * progress dialog. Each load-more request appends the next page to the same list, which the
 * adapter holds.
 */
public class SignUpOffersFragment extends SherlockFragment {
	
	protected InternetConnectionDetector mInternetConnectionDetector;
	ListViewAdapter listViewAdapter;
	ArrayList <ListViewItem> mArrayListSignUpOffers;
	LoadMoreListView listViewSignUpOffers;
	private ProgressDialog pDialog;
	Button btnRetrive;
	TextView mEmptyText;
	Typeface tv;
	
	JSONUrl jsonDataPareser = new JSONUrl();
	
	public JSONArray	signUpOffersOffersJSONArray = null;
	public JSONArray	onClickJSONArray_meta;
	
	/**
	 * Page counter sent as "&start=". It rises by one per load-more request: the first request
	 * sends 0, and the third page is requested with 2.
	 */
	int	start = 0;
	/**
	 * Set to 1 once a response holds fewer than 10 items. From then on, load-more requests end at
	 * once without a network call, until a retry reloads the first page.
	 */
	int	chkLoadmore	=	0;
	
	public Boolean isInternetPresent = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
		
		mArrayListSignUpOffers 		= 	new ArrayList<ListViewItem>();
		listViewSignUpOffers 		= 	(LoadMoreListView) rootView.findViewById(R.id.listView);
		btnRetrive					=	(Button) rootView.findViewById(R.id.btnRetrive);
		mEmptyText					=	(TextView) rootView.findViewById(android.R.id.empty);
		// The empty view shows only while the adapter has no rows, so its text stays visible until
		// a fetch adds items.
		listViewSignUpOffers.setEmptyView(mEmptyText);
		tv 								= 	Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		
		getSherlockActivity().getSupportActionBar().setTitle("SignUp Offers");
		
		// creating new object of InternetConnectionDetector class from InternetConnectionDetector.java file
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());
		
		// check if you are connected or not
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		// if there is internet connection
		if (isInternetPresent) {
			
			// to calling class GetSignUpOffersData for creating adapter and set parsing data in listview
			new GetSignUpOffersData().execute();
		} else {
			
			// if there is no internet connection
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			// show Alert Dialog
			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!", getActivity());
		}
		
		listViewSignUpOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This uses the connectivity result stored at creation or at the last retry; it is
				// not rechecked on each tap.
				if (isInternetPresent) {
					
					Intent i = new Intent(getActivity(),
							CouponDetailsActivity.class);
					Bundle b = new Bundle();
					// The whole ListViewItem is passed through putSerializable, so it has to stay
					// Serializable for the details screen to receive it.
					b.putSerializable("category_arraylist", mArrayListSignUpOffers.get(position));
					i.putExtras(b);
					startActivity(i);
					

				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					// show Alert Dialog
					JSONUrl
							.showAlertDialog(
									"You are not seems to connected with internet!!!",
									getActivity());
				}
			}
		});
		
		btnRetrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check if you are connected or not
				isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
				// if there is internet connection
				if (isInternetPresent) {
					MainActivity.requestInterstitialAd(getActivity());
					// Retry starts again from the first page, which replaces whatever the list
					// already holds.
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					start = 0;
					chkLoadmore = 0;
					// to calling class GetSignUpOffersData for creating adapter and set parsing data in listview
					new GetSignUpOffersData().execute();
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(R.string.no_data));
					// show Alert Dialog
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
				}
			}
		});
		
		listViewSignUpOffers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {

				// Same stored connectivity flag as the item click; it is not refreshed before
				// paging.
				if (isInternetPresent) {

					// Do the work to load more items at the end of list
					// here
					if (chkLoadmore == 1) {
						// last page already loaded
						listViewSignUpOffers.onLoadMoreComplete();
					} else {
						// The counter is advanced before the task starts, because the task reads
						// start when it builds the URL.
						start = start + 1;
						new GetSignUpOffersDataByPage().execute();
					}

				} else {
					listViewSignUpOffers.onLoadMoreComplete();
					// show Alert Dialog
					JSONUrl
							.showAlertDialog(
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
	 * Fetches the page at the current start off the UI thread, then fills mArrayListSignUpOffers
	 * and attaches the adapter when done.
	 */
	private class GetSignUpOffersData extends AsyncTask<Void, Void, Void> {
		
		ArrayList <ListViewItem> items = new ArrayList<ListViewItem>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// creating progress dialog and make it visible
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			// The user cannot dismiss the dialog; onPostExecute closes it, or onDestroy if the
			// fragment goes first.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();
			
			// request to the url
			String jsonStr = serviceHandler.makeServiceCall(
					JSONUrl.signUpOffersUrl + "&start=" + start, ServiceHandler.GET);
			
			// check if got any data from url or not
			if (jsonStr != null) {
				
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// Getting JSON Array nodes
					signUpOffersOffersJSONArray = jsonObj.getJSONArray("data");
					
					// fewer than 10 results means there is no further page
					if (signUpOffersOffersJSONArray.length() < 10) {
						chkLoadmore = 1;
					}
					
					for (int i = 0; i < signUpOffersOffersJSONArray.length(); i++) {
						JSONObject c = signUpOffersOffersJSONArray.getJSONObject(i);

						ListViewItem	listViewItem	=	new ListViewItem();
						
						// A missing top-level field gets the placeholder text, so these four
						// fields are set on every parsed item.
						if (c.has("post_ID"))
						{
							listViewItem.setPostId(c.getString("post_ID"));
						} else
						{
							listViewItem.setPostId("Not availlable");
						}
						
						if (c.has("post_title"))
						{
							listViewItem.setPostTitle(c.getString("post_title"));							
						} else
						{
							listViewItem.setPostTitle("Not availlable");
						}
						
						if (c.has("post_content"))
						{
							listViewItem.setPostContent(c.getString("post_content"));
						} else
						{
							listViewItem.setPostContent("Not availlable");
						}
						
						if (c.has("meta"))
						{
							onClickJSONArray_meta = c.getJSONArray("meta");

							// With several meta entries, each one overwrites the previous, so the
							// last entry's values remain. An entry lacking any of the five keys
							// throws JSONException, which ends parsing of the page.
							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								
								JSONObject	jsonObjMeta							=	onClickJSONArray_meta.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
							}
						}

						
						if (c.has("coupon_status"))
						{
							listViewItem.setCoupon_status(c.getString("coupon_status"));
						} else
						{
							listViewItem.setCoupon_status("Not availlable");
						}
						
						items.add(listViewItem);
					}
					
				} catch (JSONException e) {
					// A JSONException stops the loop, but items collected before it are still shown.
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
			if (getActivity() == null)
				return;
			
			// This is set before the adapter is attached, so an empty result shows this message
			// instead of the no-data text.
			mEmptyText.setText("No SignUp Offers available.");
			mEmptyText.setTypeface(tv);
			// The adapter wraps the same list that GetSignUpOffersDataByPage appends to, which is
			// why that task only calls notifyDataSetChanged.
			mArrayListSignUpOffers.clear();
			mArrayListSignUpOffers.addAll(items);
			listViewAdapter = new ListViewAdapter(getActivity(),
					R.layout.row_listview,	mArrayListSignUpOffers);
			listViewSignUpOffers.setAdapter(listViewAdapter);
		}
	}
	
	/**
	 * Fetches the next page and appends it to the existing list. It relies on listViewAdapter
	 * having been created by GetSignUpOffersData.
	 */
	private class GetSignUpOffersDataByPage extends AsyncTask<Void, Void, Void> {
		
		ArrayList <ListViewItem> items = new ArrayList<ListViewItem>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();
			
			// request to the url
			String jsonStr = serviceHandler.makeServiceCall(
					JSONUrl.signUpOffersUrl + "&start=" + start, ServiceHandler.GET);
			
			// check if got any data from url or not
			if (jsonStr != null) {
				
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// Getting JSON Array nodes
					signUpOffersOffersJSONArray = jsonObj.getJSONArray("data");
					
					
			
					// fewer than 10 results means there is no further page
					if (signUpOffersOffersJSONArray.length() < 10) {
						chkLoadmore = 1;
					}
					
					for (int i = 0; i < signUpOffersOffersJSONArray.length(); i++) {
						JSONObject c = signUpOffersOffersJSONArray.getJSONObject(i);
						
						

						ListViewItem	listViewItem	=	new ListViewItem();
						
						if (c.has("post_ID"))
						{
							listViewItem.setPostId(c.getString("post_ID"));
						} else
						{
							listViewItem.setPostId("Not availlable");
						}
						
						if (c.has("post_title"))
						{
							listViewItem.setPostTitle(c.getString("post_title"));							
						} else
						{
							listViewItem.setPostTitle("Not availlable");
						}
						
						if (c.has("post_content"))
						{
							listViewItem.setPostContent(c.getString("post_content"));
						} else
						{
							listViewItem.setPostContent("Not availlable");
						}
						
						if (c.has("meta"))
						{
							onClickJSONArray_meta = c.getJSONArray("meta");

							for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								
								JSONObject	jsonObjMeta							=	onClickJSONArray_meta.getJSONObject(j);
								listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
								listViewItem.setCode(jsonObjMeta.getString("code"));
								listViewItem.setLink(jsonObjMeta.getString("link"));
								listViewItem.setUrl(jsonObjMeta.getString("url"));
								listViewItem.setImage(jsonObjMeta.getString("image"));
							}
						}

						// Unlike the first page, coupon_status is read here without a has check.
						// If it is absent, JSONException ends parsing, and later items on the page
						// are not added.
						listViewItem.setCoupon_status(c.getString("coupon_status"));
						items.add(listViewItem);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				start = start - 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mArrayListSignUpOffers.addAll(items);
			listViewAdapter.notifyDataSetChanged();
			// This ends the list's loading state so onLoadMore can fire again for the next page.
			listViewSignUpOffers.onLoadMoreComplete();
		}
	}

}
