/*
 * Loads a list of stores from a web service in a background task and shows them in a grid ordered
 * by coupon count, highest first. onCreateView builds the views and checks connectivity, then
 * either starts GetStoresData or shows the retry button and an alert; the retry button repeats
 * that check and load. GetStoresData adds parsed stores to mGridArray, the list later bound to the
 * grid, and shares the progress dialog with onDestroy. Tapping a store opens OnClickActivity with
 * that store's name and slug.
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
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zalneno.regularcoupon.adapter.GridViewAdapter;
import com.zalneno.regularcoupon.fragments.DrawerMenuFragment;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.GridViewItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresFragment extends SherlockFragment {
	
	GridViewAdapter gridViewAdapter;
	GridView gridViewBrands;
	Button mTodaysTop20;
	Button mAllStores;
	Button btnRetrive;
	Button mCategories;
	protected InternetConnectionDetector mInternetConnectionDetector;
	Typeface tv;
	public static String itemName, slumName;
	String setActionBarName;
	/**
	 * Static, so its value is shared across instances and classes; a tap on a store sets it to
	 * true.
	 */
	public static boolean isStoreItem = true;
	TextView mEmptyText;
	
	JSONUrl jsonDataParser = new JSONUrl();
	DrawerMenuFragment drawerMenuFragment = new DrawerMenuFragment();
	public JSONArray storeJSONArray = null;
	CategoriesFragment categoriesFragment;
	private ProgressDialog pDialog;
	public Boolean isInternetPresent = false;
	
	ArrayList<GridViewItem> mGridArray;
	OnClickActivity onClickActivity;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_store, container, false);
		
		btnRetrive					=	(Button) rootView.findViewById(R.id.btnRetrive);
		
		CategoriesFragment.isCategoriesSlugname = false;

		AllStoresActivity.isAllStoresItem = false;

		mGridArray 						= 	new ArrayList<GridViewItem>();
		gridViewBrands					=	(GridView) rootView.findViewById(R.id.gridViewBrands);
		mTodaysTop20					=	(Button) rootView.findViewById(R.id.todaysTop20);
		mAllStores						=	(Button) rootView.findViewById(R.id.allStores);
		mCategories						=	(Button) rootView.findViewById(R.id.categories);
		mEmptyText 						= 	(TextView) rootView.findViewById(android.R.id.empty);
		// While the grid's adapter has no items, mEmptyText is shown in its place; it holds the
		// no-data string when offline and is replaced after a load.
		gridViewBrands.setEmptyView(mEmptyText);
		tv 								= 	Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		getSherlockActivity().getSupportActionBar().setTitle("Store");

		// creating new object of InternetConnectionDetector class from InternetConnectionDetector.java file
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());

		// check if you are connected or not
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if (isInternetPresent) {
			new GetStoresData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
		}
		
		btnRetrive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					MainActivity.requestInterstitialAd(getActivity());
					// Unlike a fresh view, mGridArray is not emptied here, so GetStoresData adds
					// to whatever it already holds and sorts the combined list.
					new GetStoresData().execute();
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(R.string.no_data));
					// show Alert Dialog
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
				}
			}
		});
		
		gridViewBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Connectivity is checked again on every tap, so a connection lost after loading
				// shows the alert instead of opening the store.
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					// Both static flags are set before startActivity, so they already hold these
					// values when OnClickActivity is created.
					CategoriesFragment.isCategoriesItem = false;
					isStoreItem = true;
					onClickActivity = new OnClickActivity();
					Intent i = new Intent(getActivity(), OnClickActivity.class);
					// position indexes mGridArray directly, which matches the grid because the
					// adapter was built on this same list after sorting.
					i.putExtra("store_name", mGridArray.get(position).getName());
					i.putExtra("SlugName", mGridArray.get(position).getSlug());
					startActivity(i);
				} else {
					// show Alert Dialog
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
	 * Fetches the top-store list on a worker thread and fills mGridArray there, then binds the
	 * adapter on the UI thread once done.
	 */
	private class GetStoresData extends AsyncTask<Void, Void, Void> {
		
		SimpleDateFormat sdf;
		String PrecurrentDateandTime, PostcurrentDateandTime;
		Long timeStamp, PrecurrentTimeStamp, PostcurrentTimeStamp;
		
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
					 "http://www.offers-hub.example/webservice/top_store_list.php?", ServiceHandler.GET);
			
			Log.d("Response of All Stores: ", "> " + jsonStr);
			
			// With no response the grid still gets an adapter in onPostExecute over whatever
			// mGridArray holds, so an empty list shows the empty text.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// Getting JSON Array node
					storeJSONArray = jsonObj.getJSONArray("data");
					
					for (int i = 0; i < storeJSONArray.length(); i++) {
						JSONObject c = storeJSONArray.getJSONObject(i);
						
						GridViewItem gridItem = new GridViewItem();
						
						// A missing key gets a fixed placeholder string instead of leaving the
						// field unset.
						if (c.has("store_name")) {
							gridItem.setName(c.getString("store_name"));
						} else {
							gridItem.setName("TAG_STORE_NAME");
						}

						if (c.has("store_slug")) {
							gridItem.setSlug(c.getString("store_slug"));
						} else {
							gridItem.setSlug("TAG_STORE_SLUG");
						}

						if (c.has("count")) {
							gridItem.setCount(c.getString("count"));
						} else {
							gridItem.setCount("TAG_COUNT");
						}

						if (c.has("store_image")) {
							gridItem.setImage(c.getString("store_image"));
						} else {
							gridItem.setImage("TAG_STORE_IMAGE");
						}

						// Items go straight into mGridArray on this worker thread, so a
						// JSONException part way through leaves the stores parsed so far in the
						// list. The whole list is sorted again after each add; after stores with
						// counts 5, 12 and 8 arrive in that order it reads 12, 8, 5.
						mGridArray.add(gridItem);
						
						// sort stores by coupon count, highest first
						Collections.sort(mGridArray, new Comparator<GridViewItem>() {
				
							@Override
							public int compare(GridViewItem s2, GridViewItem s1) {
								// The parameter names are swapped, so s1 - s2 puts the larger
								// count first. For counts 5 and 12, the result is 12 - 5 = 7, so
								// the 12-count store sorts ahead. A count that is not a number,
								// such as the placeholder, sorts as 0.
								return  JSONUrl.countOf(s1.getCount()) - JSONUrl.countOf(s2.getCount());
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Dismissed before the activity check so the dialog closes even when the screen has
			// gone.
			pDialog.dismiss();
			// The screen may have been left while loading; there is then no activity to show it in.
			if (getActivity() == null)
				return;

			// Set only after a load, so the offline no-data text shown earlier is replaced if the
			// grid ends up empty.
			mEmptyText.setText("No Coupons available for \n Stores.");
			mEmptyText.setTypeface(tv);
			// A new adapter is built and attached on each load, over mGridArray itself.
			gridViewAdapter = new GridViewAdapter(getActivity(), R.layout.row_grid_view, mGridArray);
			gridViewBrands.setAdapter(gridViewAdapter);
		}
	}
}
