/*
 * Shows a paged list of stores fetched as JSON from a web service, sorted so the stores with the
 * most coupons come first, with a banner ad above it. onCreate checks connectivity once, wires the
 * list and the retry button, and runs GetAllStoresData to load the first page behind a progress
 * dialog. Scrolling to the end raises start and runs GetAllStoresDataByPage, which merges the next
 * page into a copy of the list and swaps it in on the UI thread. Tapping a row opens
 * OnClickActivity with that store's slug and name, after setting the public static source flags.
 */
package com.zalneno.regularcoupon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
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
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.costum.android.widget.LoadMoreListView;
import com.zalneno.regularcoupon.adapter.AllStoresAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.AllStoresItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AllStoresActivity extends SherlockActivity {

	JSONUrl jsonDataParser;
	/**
	 * Backing list of the adapter, and row positions from clicks index into it: the first load
	 * appends to it directly, and each later page replaces its contents with a merged, sorted
	 * copy.
	 */
	ArrayList<AllStoresItem> mListArrayAllStores;
	AllStoresAdapter allStoresAdapter;
	private ProgressDialog pDialog;
	public static String allStoreName, slugName;
	/**
	 * Public static so it is visible outside this activity; it is set back to true on every row
	 * tap, together with the other two screens' flags being cleared.
	 */
	public static boolean isAllStoresItem = true;
	public JSONArray allStoresJSONArray = null;
	protected InternetConnectionDetector mInternetConnectionDetector;
	LoadMoreListView listViewAllStores;
	Typeface tv;
	OnClickActivity onClickActivity;
	TextView emptyText;
	Button btnRetrive;
	/**
	 * Page index sent as the start query parameter: 0 for the first load, one higher per
	 * load-more, and rolled back by one when a page request returns nothing.
	 */
	int start = 0;
	int chkLoadmore;
	/**
	 * Set in onCreate and refreshed only by the retry button, so row taps and load-more act on
	 * this cached value rather than re-checking the network.
	 */
	public Boolean isInternetPresent = false;

	public AllStoresActivity() {
		jsonDataParser = new JSONUrl();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_stores);

		getSupportActionBar().setTitle("All Stores");

		generateActionBar();

		// The banner is built in code, with its ad unit id from a string resource, and added to
		// the AddBanner container before the request is loaded.
		AdView mAdView = new AdView(AllStoresActivity.this);
		mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);

		LinearLayout adLinLay = (LinearLayout) findViewById(R.id.AddBanner);

		adLinLay.addView(mAdView);
		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();
		mAdView.loadAd(adRequest);

		MainActivity.requestInterstitialAd(getBaseContext());

		mListArrayAllStores = new ArrayList<AllStoresItem>();

		listViewAllStores = (LoadMoreListView) findViewById(R.id.listView);

		btnRetrive = (Button) findViewById(R.id.btnRetrive);

		emptyText = (TextView) findViewById(R.id.txtEmpty);
		// The list shows emptyText instead of rows whenever its adapter has no items, so the text
		// set on emptyText becomes the list's empty message.
		listViewAllStores.setEmptyView(emptyText);

		mInternetConnectionDetector = new InternetConnectionDetector(this);
		isInternetPresent = mInternetConnectionDetector
				.isConnectingToInternet();

		tv = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		listViewAllStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isInternetPresent) {

					// Exactly one of the three source flags is true when OnClickActivity starts,
					// marking this screen as the origin of the tap.
					isAllStoresItem = true;
					CategoriesFragment.isCategoriesItem = false;
					StoresFragment.isStoreItem = false;

					onClickActivity = new OnClickActivity();
					Intent i = new Intent(AllStoresActivity.this, OnClickActivity.class);
					// The receiving side must read the same extra keys, "SlugName" and
					// "store_name".
					i.putExtra("SlugName", mListArrayAllStores.get(position).getAllStoresSlug());
					i.putExtra("store_name", mListArrayAllStores.get(position).getAllStoresName());
					startActivity(i);
				} else {
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",
							AllStoresActivity.this);
				}
			}
		});

		listViewAllStores.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				if (isInternetPresent) {

					// The increment happens before the task starts, so doInBackground builds its
					// URL with the new page index.
					start = start + 1;

					new GetAllStoresDataByPage().execute();

				} else {
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",
							AllStoresActivity.this);
				}
			}
		});

		// With no connection, nothing is fetched; the retry button and the no-data text are shown
		// so the user can try again.
		if (isInternetPresent) {
			new GetAllStoresData().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",
					AllStoresActivity.this);
		}

		btnRetrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is re-read here, which also updates the value later row taps and
				// load-more rely on.
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();

				if (isInternetPresent) {
					MainActivity.requestInterstitialAd(AllStoresActivity.this);

					btnRetrive.setVisibility(View.INVISIBLE);
					emptyText.setVisibility(View.INVISIBLE);

					// This fetches the page at the current start, which load-more may have moved
					// past 0, and appends its items to the existing list.
					new GetAllStoresData().execute();
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(
							R.string.no_data));
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",
							AllStoresActivity.this);
				}
			}
		});
	}

	/**
	 * Turns on the up arrow, which onOptionsItemSelected routes to onBackPressed, and sets the
	 * image tiled in both directions as the bar background.
	 */
	private void generateActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar bar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.actionbar_background_image);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		bar.setBackgroundDrawable(bitmapDrawable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			onBackPressed();
			break;
		// The search item is consumed here with no action; its behaviour comes from the SearchView
		// set up as its action view in onCreateOptionsMenu.
		case R.id.action_search:

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.main, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// The SearchView gets this activity's searchable configuration from SearchManager, so
		// queries are sent the way that configuration describes.
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog in the window of a screen that is gone.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * First load: it appends a page to mListArrayAllStores in the background, then attaches a new
	 * adapter over that list when done.
	 */
	private class GetAllStoresData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(AllStoresActivity.this);
			pDialog.setMessage("Please wait...");
			// The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
			// or onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = serviceHandler
					.makeServiceCall(
							"http://www.api-host.example/webservice/all_store_list.php?start="
									+ start, ServiceHandler.GET);

			// A null response adds nothing, and onPostExecute still runs, so an empty list shows
			// the empty message.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					allStoresJSONArray = jsonObj.getJSONArray("data");

					// looping through all stores
					for (int i = 0; i < allStoresJSONArray.length(); i++) {
						JSONObject c = allStoresJSONArray.getJSONObject(i);

						AllStoresItem allStoresItem = new AllStoresItem();

						allStoresItem.setAllStoresImage(c
								.getString("store_image"));
						allStoresItem.setAllStoresName(c
								.getString("store_name"));
						allStoresItem.setAllStoresCount(c
								.getString("count"));
						allStoresItem.setAllStoresSlug(c
								.getString("store_slug"));

						// The whole list is re-sorted after every added item, so it is in count
						// order after each pass and at the end.
						mListArrayAllStores.add(allStoresItem);

						// highest coupon count first
						Collections.sort(mListArrayAllStores,
								new Comparator<AllStoresItem>() {

									// The comparator returns count(b) minus count(a). For counts
									// "5" and "12" it gives 12 - 5 = 7, so the 12-coupon store
									// comes first. Collections.sort is stable, so stores with
									// equal counts keep the order they arrived in.
									@Override
									public int compare(AllStoresItem s2,
											AllStoresItem s1) {
										// A "count" that is not a number sorts as 0.
										return JSONUrl.countOf(s1
												.getAllStoresCount())
												- JSONUrl.countOf(s2
														.getAllStoresCount());
									}
								});
					}
				} catch (JSONException e) {
					// Items parsed before the bad entry stay in the list; the rest of the response
					// is dropped.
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

			// This text only appears when the adapter ends up empty, through the empty view set in
			// onCreate.
			emptyText.setText("No Coupons available for \n All Stores.");
			emptyText.setTypeface(tv);

			/**
			 * Updating parsed JSON data into ListView
			 * */

			allStoresAdapter = new AllStoresAdapter(AllStoresActivity.this,
					R.layout.row_listview_all_stores, mListArrayAllStores);

			// A fresh adapter is attached every time this task finishes, including after a retry,
			// and it wraps the same list object that later pages update.
			listViewAllStores.setAdapter(allStoresAdapter);
		}

	}

	/**
	 * Load-more page: no dialog is shown, and the list footer's loading state is ended in
	 * onPostExecute.
	 */
	private class GetAllStoresDataByPage extends AsyncTask<Void, Void, Void> {
		// A copy of the shown list, with the new page merged in the background and shown on the UI
		// thread.
		ArrayList<AllStoresItem> items = new ArrayList<AllStoresItem>(mListArrayAllStores);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler serviceHandler = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = serviceHandler
					.makeServiceCall(
							"http://www.api-host.example/webservice/all_store_list.php?start="
									+ start, ServiceHandler.GET);

			Log.d("Response AllStores:", ">" + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					allStoresJSONArray = jsonObj.getJSONArray("data");

					// looping through all stores
					for (int i = 0; i < allStoresJSONArray.length(); i++) {
						JSONObject c = allStoresJSONArray.getJSONObject(i);

						AllStoresItem allStoresItem = new AllStoresItem();

						allStoresItem.setAllStoresImage(c
								.getString("store_image"));
						allStoresItem.setAllStoresName(c
								.getString("store_name"));
						allStoresItem.setAllStoresCount(c
								.getString("count"));
						allStoresItem.setAllStoresSlug(c
								.getString("store_slug"));

						// New items go into the copy, not the shown list, so the adapter's list is
						// untouched until onPostExecute.
						items.add(allStoresItem);

						// highest coupon count first
						Collections.sort(items,
								new Comparator<AllStoresItem>() {

									@Override
									public int compare(AllStoresItem s2,
											AllStoresItem s1) {
										return JSONUrl.countOf(s1
												.getAllStoresCount())
												- JSONUrl.countOf(s2
														.getAllStoresCount());
									}
								});
					}
				} catch (JSONException e) {
					// On a parse failure, start is not rolled back, unlike the null-response case,
					// and items up to the bad entry are still merged.
					e.printStackTrace();
				}
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				// The page is asked for again at the next load-more.
				start = start - 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			emptyText.setText("No Coupons available for \n All Stores.");
			emptyText.setTypeface(tv);

			// The new page goes into the list this adapter already wraps, so a notify is enough.
			mListArrayAllStores.clear();
			// The merged copy replaces the whole contents, so it holds both the earlier rows and
			// the new page in count order.
			mListArrayAllStores.addAll(items);
			allStoresAdapter.notifyDataSetChanged();

			// This ends the loading footer, so the list can raise load-more again on the next
			// scroll to the end.
			listViewAllStores.onLoadMoreComplete();
			
		}

	}
}
