/*
 * Shows the results of a coupon search: handleIntent reads the query from an ACTION_SEARCH intent
 * and URL-encodes it, and onCreate checks connectivity before starting GetSearchData. The task
 * shows a blocking progress dialog, requests the search URL off the main thread, and turns each
 * entry of the response's "data" array into a ListViewItem in mListArraySearch. onPostExecute
 * binds that list to the ListView, and tapping a row opens CouponDetailsActivity with the chosen
 * item. The retry button repeats the connectivity check and the fetch, and onDestroy dismisses a
 * dialog still showing.
 */
package com.zalneno.regularcoupon;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalneno.regularcoupon.adapter.ListViewAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.ListViewItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchReasultTodayTop20Activity extends SherlockActivity {

	ListView listViewSearch;

	JSONUrl jsonDataParser = new JSONUrl();

	ArrayList<ListViewItem> mListArraySearch;

	private ProgressDialog pDialog;

	public JSONArray searchJSONArray = null;

	ListViewAdapter listViewAdapter;

	/**
	 * query is the raw text used for the title and the empty message, and querySpclCharacter is
	 * its encoded form sent in the request; both stay null unless the launching intent is
	 * ACTION_SEARCH.
	 */
	String query, querySpclCharacter;

	protected InternetConnectionDetector mInternetConnectionDetector;

	/**
	 * Cached result of the last connectivity check; row taps read this value and do not check
	 * again, so it changes only in onCreate and on retry.
	 */
	public Boolean isInternetPresent = false;

	Button btnRetrive;

	Typeface tv;

	TextView mEmptyText;

	CategoriesFragment categoriesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);

		AdView mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);
		LinearLayout adLinLay = (LinearLayout) findViewById(R.id.AddBanner);
		adLinLay.addView(mAdView);

		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();
		mAdView.loadAd(adRequest);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before the title is set and the task starts, because both read query or
		// querySpclCharacter.
		handleIntent(getIntent());

		// Created once and never cleared here; each run of GetSearchData appends to it.
		mListArraySearch = new ArrayList<ListViewItem>();
		listViewSearch = (ListView) findViewById(R.id.listView);

		btnRetrive = (Button) findViewById(R.id.btnRetrive);

		mEmptyText = (TextView) findViewById(android.R.id.empty);

		listViewSearch.setEmptyView(mEmptyText);

		tv = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		mInternetConnectionDetector = new InternetConnectionDetector(this);
		isInternetPresent = mInternetConnectionDetector
				.isConnectingToInternet();

		getSupportActionBar().setTitle(query);
		// Reads the same intent again, so query and querySpclCharacter keep the values set above.
		handleIntent(getIntent());
		if (isInternetPresent) {
			new GetSearchData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);

			mEmptyText.setText(getResources().getString(R.string.no_data));

			// Internet Connection is not present
			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!", this);
		}

		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isInternetPresent) {

					Intent i = new Intent(SearchReasultTodayTop20Activity.this,
							CouponDetailsActivity.class);

					// ListViewItem travels as an intent extra, which the putExtra overloads allow
					// only for Serializable or Parcelable values.
					i.putExtra("category_arraylist", mListArraySearch.get(position));

					startActivity(i);
				} else {
					// Internet Connection is not present
					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							SearchReasultTodayTop20Activity.this);
				}

			}
		});

		btnRetrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked again on every tap, and the shared flag is updated so
				// row taps see the new state.
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					MainActivity.requestInterstitialAd(SearchReasultTodayTop20Activity.this);

					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					new GetSearchData().execute();

				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					
					mEmptyText.setText(getResources().getString(R.string.no_data));

					// Internet Connection is not present
					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							SearchReasultTodayTop20Activity.this);
				}
			}
		});

	}

	/**
	 * Handling intent data
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Only the query fields change here; no new fetch starts and the title stays as it was.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Intents of any other action leave the previous query values untouched.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			query = intent.getStringExtra(SearchManager.QUERY);

			/*
			 * Get Search Query and URL-encode it
			 */
			try {
				// URLEncoder uses form encoding, so a space becomes '+' and '%' becomes "%25":
				// "50% off" is sent as "50%25+off".
				querySpclCharacter = URLEncoder.encode(query, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog in the window of a screen that is gone.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetSearchData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(SearchReasultTodayTop20Activity.this);
			pDialog.setMessage("Please wait...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or
			// onDestroy dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			/**
			 * Creating service handler class instance
			 */
			ServiceHandler serviceHandler = new ServiceHandler();

			/**
			 * Making a request to url and getting response
			 */
			String jsonStr = serviceHandler.makeServiceCall(
					(JSONUrl.searchUrl) + "s=" + querySpclCharacter,
					ServiceHandler.GET);

			// A null response adds nothing; onPostExecute still runs and binds the unchanged list.
			if (jsonStr != null) {

				// Every item needs post_ID, post_title, post_content, coupon_status and meta's
				// pexpires, code, link, url and image. A missing key throws and ends the loop,
				// keeping only the items added before it.
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					searchJSONArray = jsonObj.getJSONArray("data");

					// looping through all results
					for (int i = 0; i < searchJSONArray.length(); i++) {

						JSONObject c = searchJSONArray.getJSONObject(i);

						ListViewItem listViewItem = new ListViewItem();

						listViewItem.setPostId(c. getString("post_ID"));

						listViewItem.setPostTitle(c.getString("post_title"));

						listViewItem.setPostContent(c
								.getString("post_content"));

						// Each meta field looks up "meta" again, so a missing "meta" object fails
						// on the first of these calls.
						listViewItem.setPexpires(c.getJSONObject("meta")
								.getString("pexpires"));
						listViewItem.setCode(c.getJSONObject("meta").getString("code"));
						listViewItem.setLink(c.getJSONObject("meta").getString("link"));
						listViewItem.setUrl(c.getJSONObject("meta").getString("url"));
						listViewItem.setImage(c.getJSONObject("meta").getString("image"));
						listViewItem.setCoupon_status(c.getString("coupon_status"));

						mListArraySearch.add(listViewItem);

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

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			/*
			 * Show Search Result
			 */
			mEmptyText.setTypeface(tv);
			// This text appears only when the adapter has no rows, because mEmptyText is the
			// list's empty view.
			mEmptyText.setText("No Coupons available for \n " + query + ".");

			/*
			 * Set array th the List View by Calling the Adapter
			 */

			listViewAdapter = new ListViewAdapter(
					SearchReasultTodayTop20Activity.this, R.layout.row_listview,
					mListArraySearch);

			// The adapter wraps the same list the click listener indexes, so a row's position maps
			// directly to mListArraySearch.
			listViewSearch.setAdapter(listViewAdapter);

		}

	}

}
