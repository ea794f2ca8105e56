/*
 * Loads the day's top coupons from a web service and shows them as a list under a banner ad.
 * Loading starts in onCreate and again from the retry button, each time only if a connection check
 * passes. GetTodaysTop20Data shows a progress dialog, then fetches and parses the JSON response on
 * a background thread. On the UI thread it swaps the parsed rows into mListArrayTodaysTop20 and
 * sets a new adapter. Tapping a row sends that row's ListViewItem to CouponDetailsActivity. The
 * progress dialog is held in a field so that both the task and onDestroy can dismiss it.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zalneno.regularcoupon.adapter.ListViewAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.ListViewItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysTop20Activity extends SherlockActivity {

	ListView listViewTodaysTop20;
	ListViewAdapter listViewAdapter;
	/**
	 * Backs the adapter and the item-click lookup, so the row at a list position is the element at
	 * the same index here.
	 */
	ArrayList<ListViewItem> mListArrayTodaysTop20;
	Button btnRetrive;
	JSONUrl jsonDataParser = new JSONUrl();
	private ProgressDialog pDialog;
	/**
	 * Assigned on the background thread during parsing, and holds the "data" array of the latest
	 * response.
	 */
	public JSONArray todaysTop20JSONArray = null;
	/**
	 * Also written from the background thread, and holds the meta array of the element parsed most
	 * recently.
	 */
	public JSONArray onClickJSONArray_meta;
	TextView mEmptyText;
	Typeface tv;
	protected InternetConnectionDetector mInternetConnectionDetector;
	/**
	 * Result of the latest connectivity check, which the click and retry handlers refresh before
	 * use.
	 */
	public Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_listview);
		getSupportActionBar().setTitle("TodaysTop20");
		// The banner is built in code and put into the AddBanner container from the layout, with
		// its unit id taken from the add_banner_id string resource.
		AdView mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);
		LinearLayout adLinLay = (LinearLayout) findViewById(R.id.AddBanner);
		// Add the AdView to the view hierarchy.
		adLinLay.addView(mAdView);
		// Create an ad request.
		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		// The list must exist before the task starts, because onPostExecute fills it and the
		// adapter is built over this same list.
		mListArrayTodaysTop20 = new ArrayList<ListViewItem>();
		listViewTodaysTop20 = (ListView) findViewById(R.id.listView);
		btnRetrive = (Button) findViewById(R.id.btnRetrive);
		mEmptyText = (TextView) findViewById(android.R.id.empty);
		// With an empty view set, the list shows mEmptyText whenever it has no adapter or the
		// adapter has no rows, including before the first load ends.
		listViewTodaysTop20.setEmptyView(mEmptyText);
		tv = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		mInternetConnectionDetector = new InternetConnectionDetector(this);
		isInternetPresent = mInternetConnectionDetector
				.isConnectingToInternet();
		// Without a connection nothing is fetched, and only the retry button can start a load
		// later.
		if (isInternetPresent) {
			new GetTodaysTop20Data().execute();
		} else {
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog(
					"You are not seems to connected with internet!!!",
					this);
		}
		generateActionBar();

		listViewTodaysTop20.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/* Coupon click to show coupon details */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The connection is checked again at click time, not taken from the last stored
				// result.
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					Intent i = new Intent(TodaysTop20Activity.this,
							CouponDetailsActivity.class);
					Bundle b = new Bundle();
					// The whole parsed item travels as a Serializable extra under
					// "category_arraylist", so the details screen receives the fields parsed here.
					b.putSerializable("category_arraylist",
							mListArrayTodaysTop20.get(position));
					i.putExtras(b);
					startActivity(i);
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							TodaysTop20Activity.this);
				}
			}
		});

		btnRetrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInternetPresent = mInternetConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					// The button and text are hidden before fetching. The new task's rows replace
					// those in mListArrayTodaysTop20.
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					new GetTodaysTop20Data().execute();
				} else {
					btnRetrive.setVisibility(View.VISIBLE);
					mEmptyText.setVisibility(View.VISIBLE);
					mEmptyText.setText(getResources().getString(
							R.string.no_data));
					JSONUrl.showAlertDialog(
							"You are not seems to connected with internet!!!",
							TodaysTop20Activity.this);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog in the window of a screen that is gone.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Turns on the up arrow, which onOptionsItemSelected handles, and tiles the background image
	 * in both directions so it fills the bar at any width.
	 */
	public void generateActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.actionbar_background_image);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(bitmapDrawable);

	}

	/* Handle Back click in action Action Bar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		// action_search is consumed with no further work here, home acts like the back key, and
		// any other id goes to the superclass.
		switch (item.getItemId()) {
		case R.id.action_search:
			break;

		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/* Inflate Option menu to Action Bar */
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.main, menu);
		// The search widget is tied to this activity's searchable configuration through
		// SearchManager, looked up by component name.
		SearchManager searchManager = (SearchManager) this
				.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Get TodaysTop20 coupons in this class
	 * */
	private class GetTodaysTop20Data extends AsyncTask<Void, Void, Void> {
		// Filled in the background and handed to the shown list on the UI thread.
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so onPostExecute and onDestroy can dismiss it, while
			// setCancelable(false) stops the back key from closing it mid-load.
			pDialog = new ProgressDialog(TodaysTop20Activity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler servicehandler = new ServiceHandler();
			String jsonStr = servicehandler.makeServiceCall(
					JSONUrl.todaysTop20Url, ServiceHandler.GET);
			// A null response adds no rows. onPostExecute still runs and shows the empty text.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getJSONArray throws if "data" is missing. The catch then ends parsing, and
					// items already added are kept.
					todaysTop20JSONArray = jsonObj.getJSONArray("data");
					// Each element of data becomes one row, in response order, and a missing
					// top-level field gets the text "Not availlable" instead of failing.
					for (int i = 0; i < todaysTop20JSONArray.length(); i++) {
						JSONObject c = todaysTop20JSONArray.getJSONObject(i);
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
							// Every meta entry passes its values to the same setters, so with two
							// entries the second entry's values are set last. Each of the five
							// meta keys is read with getString, which throws when a key is absent.
							// One incomplete entry therefore ends parsing, and its row is not
							// added.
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

			// Set here so that a response with no rows shows this coupon message instead of the
			// no_data string.
			mEmptyText.setText("No Coupons available in \n Today's Top20.");
			mEmptyText.setTypeface(tv);
			// Update the listView
			mListArrayTodaysTop20.clear();
			// Clearing and refilling keeps the same list object the click listener reads, so a
			// retry replaces the old rows rather than adding to them.
			mListArrayTodaysTop20.addAll(items);
			// A new adapter is built on every load instead of notifying the previous one.
			listViewAdapter = new ListViewAdapter(TodaysTop20Activity.this,
					R.layout.row_listview, mListArrayTodaysTop20);
			listViewTodaysTop20.setAdapter(listViewAdapter);

		}
	}
}
