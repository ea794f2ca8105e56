/*
 * Lists coupons matching a search query and styles the action bar with a tiled background image.
 * handleIntent reads the query from an ACTION_SEARCH intent into a raw field for display and a
 * URL-encoded field for the request. onCreate needs both before it sets the title and starts
 * loading. When the connectivity check passes, GetSearchData shows a blocking dialog, downloads
 * and parses the JSON on a worker thread into mListArraySearch, then binds that list to the
 * ListView. Otherwise a retry button, the no-data text and an alert appear. The retry button
 * repeats the check and the load, and tapping a row opens the details screen for that entry.
 */
package com.zalneno.regularcoupon;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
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

public class SearchResultsActivity extends SherlockActivity {

	//Declaration:
	private ProgressDialog pDialog;
	JSONUrl jsonDataParser=new JSONUrl();
	public JSONArray searchJSONArray=null;
	/**
	 * Holds the result of the most recent connectivity check. Only onCreate and the retry button
	 * refresh it, and row taps read the stored value.
	 */
	public Boolean isInternetPresent=false;
	protected InternetConnectionDetector mInternetConnectionDetector;
	Typeface tv;
	ListView listViewSearch;
	Button btnRetrive;
	TextView mEmptyText;
	ListViewAdapter listViewAdapter;
	/**
	 * Backs the ListView. doInBackground appends to it, onPostExecute hands it to the adapter, and
	 * the click handler indexes it by row position.
	 */
	ArrayList<ListViewItem> mListArraySearch;
	/**
	 * query keeps the typed text for the title and messages. querySpclCharacter is the UTF-8
	 * URL-encoded form sent after s=, so a b&c becomes a+b%26c.
	 */
	String query,querySpclCharacter;
	CategoriesFragment categoriesFragment ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This runs first so that query and querySpclCharacter are set before the title is set and
		// the first load starts.
		handleIntent(getIntent());

		//		Code For Ad Start
		AdView mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);
		LinearLayout adLinLay=(LinearLayout)findViewById(R.id.AddBanner);
		adLinLay.addView(mAdView);
		//End For Ad


		//AddRequest
		AdRequest.Builder adReq=new AdRequest.Builder();
		AdRequest adRequest=adReq.build();
		mAdView.loadAd(adRequest);
		//End of AddRequest

		//initilize Array and List & Required Object
		mListArraySearch= new ArrayList<ListViewItem>();
		listViewSearch=(ListView)findViewById(R.id.listView);
		btnRetrive=(Button)findViewById(R.id.btnRetrive);
		mEmptyText=(TextView)findViewById(android.R.id.empty);
		// With an adapter attached, the ListView swaps in mEmptyText whenever the adapter has zero
		// items. An empty result therefore shows the message set in onPostExecute.
		listViewSearch.setEmptyView(mEmptyText);
		tv=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		//Set Title
		getSupportActionBar().setTitle(query);

		//Checking Internet
		mInternetConnectionDetector=new InternetConnectionDetector(this);
		isInternetPresent=mInternetConnectionDetector.isConnectingToInternet();
		// No request is made without a connection. The retry button, the no-data string and an
		// alert take the list's place.
		if(isInternetPresent)
		{
			new GetSearchData().execute();
		}
		else
		{
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", this);

		}

		// This only styles the action bar; the load above is already running.
		generateActionBar();
		//Click event
		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(isInternetPresent)
				{
					Intent i = new Intent(SearchResultsActivity.this, CouponDetailsActivity.class);
					// The tapped row's ListViewItem goes to the details screen as an extra under
					// category_arraylist.
					i.putExtra("category_arraylist", mListArraySearch.get(position));
					startActivity(i);
				}
				else{
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", SearchResultsActivity.this);
				}
			}
		});
		//onClick on Retrieve Button
		btnRetrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The check is repeated on each press, and the new value also decides later row
				// taps.
				isInternetPresent=mInternetConnectionDetector.isConnectingToInternet();
				if(isInternetPresent)
				{
					MainActivity.requestInterstitialAd(SearchResultsActivity.this);
					// The button and text are hidden before the load so they do not show over the
					// list while the dialog is up.
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					new GetSearchData().execute();
				}
				else
				{
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(R.string.no_data));
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", SearchResultsActivity.this);
				}

			}
		});

	}


	//	Handle a new search intent
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new search. The new query is stored, but no load
		// starts here.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// For any other action, the stored query fields keep their earlier values.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			try {
				querySpclCharacter=URLEncoder.encode(query, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	// "--- Generate Action Bar ---"
	public void generateActionBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The drawable is decoded to a bitmap and wrapped with REPEAT in both directions. The
		// image then tiles across the bar's width and height rather than being stretched.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.actionbar_background_image);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(bitmapDrawable);
	}

	//For Back button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		// The up arrow turned on in onCreate behaves like Back, and true tells the framework the
		// event was handled.
		case android.R.id.home:
			onBackPressed();
			retValue = true;
			break;


		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog in the window of a screen that is gone.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Each execute runs one load. onPreExecute and onPostExecute run on the UI thread, with
	 * doInBackground running on a worker thread between them.
	 */
	private class GetSearchData extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Showing ProgressDialog
			pDialog = new ProgressDialog(SearchResultsActivity.this);
			pDialog.setMessage("Please wait...");
			// Back cannot close the dialog, so it stays until onPostExecute or onDestroy dismisses
			// it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler serviceHandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall(JSONUrl.searchUrl+"s="+querySpclCharacter, ServiceHandler.GET);

			

			// On a null response nothing is parsed. onPostExecute still binds the list and shows
			// the empty text if it has no rows.
			if (jsonStr != null)
			{
				try 
				{
					// Each entry of the data array needs post_ID, post_title, post_content,
					// coupon_status and a meta object holding pexpires, code, link, url and image.
					// The first missing key or malformed value throws JSONException and stops the
					// loop, and items already added are kept.
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					searchJSONArray = jsonObj.getJSONArray("data");

					// looping through All data
					for (int i = 0; i < searchJSONArray.length(); i++) {

						JSONObject dataObjSearch = searchJSONArray.getJSONObject(i);

						ListViewItem listViewItem=new ListViewItem();

						// Storing each json item
						listViewItem.setPostId(dataObjSearch.getString("post_ID"));
						listViewItem.setPostTitle(dataObjSearch.getString("post_title"));		
						listViewItem.setPostContent(dataObjSearch.getString("post_content"));
						listViewItem.setPexpires(dataObjSearch.getJSONObject("meta").getString("pexpires"));
						listViewItem.setCode(dataObjSearch.getJSONObject("meta").getString("code"));
						listViewItem.setLink(dataObjSearch.getJSONObject("meta").getString("link"));
						listViewItem.setUrl(dataObjSearch.getJSONObject("meta").getString("url"));
						listViewItem.setImage(dataObjSearch.getJSONObject("meta").getString("image"));
						listViewItem.setCoupon_status(dataObjSearch.getString("coupon_status"));
						//Add into list 
						mListArraySearch.add(listViewItem);

					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Dismiss the progress dialog
			if (pDialog.isShowing())
			{
				// Closing the dialog before binding keeps the results from appearing behind it.
				pDialog.dismiss();
			}
			mEmptyText.setTypeface(tv);
			// This is always set, though the ListView shows it only when there are no rows. For
			// pizza the text is No Coupons available for, a newline, then pizza.
			mEmptyText.setText("No Coupons available for \n "+query+".");

			/*Updating parsed JSON data into ListView*/

			listViewAdapter= new ListViewAdapter(SearchResultsActivity.this,R.layout.row_listview,mListArraySearch);
			// A fresh adapter wraps the same list on every load.
			listViewSearch.setAdapter(listViewAdapter);


		}

	}
}
