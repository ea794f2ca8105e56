/*
 * Shows the coupons of one category or store chosen on an earlier screen, fetched page by page
 * from a web service into a load-more list. onCreate reads the slug and store name from the intent
 * extras, sets up the banner ad, the action bar and the empty view, and, when a connection is
 * found, starts GetOnClickData. That task parses the first page into mListArrayOnClick and binds
 * the adapter to it. Each later scroll to the bottom advances start and runs GetOnClickDataByPage,
 * which appends to that same list until a page shorter than ten items sets chkLoadmore. The static
 * flag CategoriesFragment.isCategoriesItem, set elsewhere, picks the category or store endpoint
 * and the title.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.costum.android.widget.LoadMoreListView;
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

public class OnClickActivity extends SherlockActivity {
	
	TextView mEmptyText;
	
	/**
	 * Created by each GetOnClickData run and shown non-cancelable until that run's onPostExecute
	 * or onDestroy dismisses it; it stays null until the first load starts, which the null check
	 * in onDestroy relies on.
	 */
	private ProgressDialog pDialog;
	
	LoadMoreListView listViewOnClick;
	
	/**
	 * Backing list the adapter is built on; later pages are appended to this same instance, so
	 * notifyDataSetChanged is enough to show them, and the item click handler indexes it by list
	 * position.
	 */
	ArrayList<ListViewItem> mListArrayOnClick;
	
	ListViewAdapter listViewAdapter;
	
	
	
	/**
	 * Holds the data array of whichever page was parsed last; each task overwrites it.
	 */
	public JSONArray onClickJSONArray;
	
	/**
	 * Holds the meta array of the item parsed last.
	 */
	public JSONArray onClickJSONArray_meta;
		
	JSONUrl jsonDataParser;
	
	protected InternetConnectionDetector mInternetConnectionDetector;
	
	/**
	 * Set once in onCreate; the click and load-more handlers read this value rather than checking
	 * the connection again.
	 */
	public Boolean isInternetPresent = false;
	
	Typeface tv;
	
	/**
	 * From the SlugName extra; it is sent to both endpoints and used as the title for categories.
	 */
	String SlugName;
	String storeName;

	CategoriesFragment categoriesFragment;
	
	Boolean flag;
	
	/**
	 * Page index sent as the start parameter: 0 for the first load, incremented before each
	 * load-more and decremented again when that request returns nothing.
	 */
	int start = 0;
	
	/**
	 * Becomes 1 once any page has fewer than ten entries and is never reset, after which load-more
	 * only ends its spinner. For example, with pages of 10, 10 and 4 items the third response sets
	 * it, so the fourth scroll to the bottom makes no request.
	 */
	int chkLoadmore = 0;
	
	public OnClickActivity(){
		
		jsonDataParser = new JSONUrl();
		onClickJSONArray = null;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_listview);
		
		// The banner is built in code, added into the AddBanner container of fragment_listview,
		// and then loaded with a default request.
		AdView mAdView = new AdView(this);
		mAdView.setAdUnitId(this.getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);
		LinearLayout adLinLay = (LinearLayout)findViewById(R.id.AddBanner);
		adLinLay.addView(mAdView);
		AdRequest.Builder adReq = new AdRequest.Builder();
		
		AdRequest adRequest = adReq.build();
		mAdView.loadAd(adRequest);
			
		mListArrayOnClick = new ArrayList<ListViewItem>();
		
		listViewOnClick = (LoadMoreListView) findViewById(R.id.listView);
		
		mInternetConnectionDetector = new InternetConnectionDetector(this);
		
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		mEmptyText=(TextView)findViewById(android.R.id.empty);
		
		// The empty view shows while the list has no rows or no adapter, so its text first reports
		// no data when offline and is later replaced by the no-coupons message after a load.
		listViewOnClick.setEmptyView(mEmptyText);
		
		tv = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the SlugName and store_name extras.
		Bundle b = getIntent().getExtras();
		SlugName = b.getString("SlugName");
		
		storeName = b.getString("store_name");
		
		generateActionBar();
		
		// With no connection no task is started, so no adapter is ever set on the list.
		if (isInternetPresent) {
			
			new GetOnClickData().execute();
			
		}else{
			
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", this);
			
		}
		
		listViewOnClick.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				 // position indexes mListArrayOnClick directly; the whole ListViewItem is passed
				 // to the details screen as a Serializable under category_arraylist.
				 if (isInternetPresent) {
					 
					 Intent i = new Intent(OnClickActivity.this, CouponDetailsActivity.class);
					 Bundle b = new Bundle();
					 b.putSerializable("category_arraylist", mListArrayOnClick.get(position));
					 i.putExtras(b);
					 startActivity(i);
					 
				} else {
					
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", OnClickActivity.this);
				}

			}
		});
		
		listViewOnClick.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				if (isInternetPresent) {
					
					// Even when the last page was short, onLoadMoreComplete is called to end the
					// load-more state the list entered before calling this listener.
					if (chkLoadmore == 1) {
						listViewOnClick.onLoadMoreComplete();
					} else {

						// Do the background task to fetch next results
						start++;
						new GetOnClickDataByPage().execute();
					}
					
				} else {
					
					JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", OnClickActivity.this);
				}
			}
		});		
	}
	
	/**
	 * Enables the up arrow, handled in onOptionsItemSelected, and tiles the background bitmap in
	 * both directions so it fills the bar at any width.
	 */
	public void generateActionBar(){
			
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.actionbar_background_image);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(bitmapDrawable);
				
	}
	
	/**
	 * The search item returns true without action because its SearchView, set up in
	 * onCreateOptionsMenu, handles input itself; home acts as back; all other ids go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.action_search:
			break;
		
		case android.R.id.home:
			onBackPressed(); 
			break;
		
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Binds the search action view to the searchable configuration declared for this activity,
	 * read through SearchManager.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	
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
 * Loads the first page and fills mListArrayOnClick in the background, then on the UI thread sets
 * the title and empty text and creates the adapter that GetOnClickDataByPage later depends on.
 */
private class GetOnClickData extends AsyncTask<Void, Void, Void> {
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(OnClickActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			String url = null;
			String jsonStr = null;
			// Making a request to url and getting response

			if(CategoriesFragment.isCategoriesItem)
			{
				url = "http://www.deals-api.example/webservice/categorydetail.php?category="+ SlugName +"&start="+ start;
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			}
			else
			{
				url = "http://www.deals-api.example/webservice/store_detail.php?storename="+ SlugName +"&start="+ start;
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			}
			
			// A null response leaves the list empty, so onPostExecute still binds an empty adapter
			// and the empty text appears.
			if (jsonStr != null) {
				try {
					
					// Any JSONException, from bad JSON, a missing data array or a meta entry
					// lacking one of its five keys, ends parsing at that point; items already
					// added stay in the list.
					JSONObject jsonObj = new JSONObject(jsonStr);
										
					onClickJSONArray = jsonObj.getJSONArray("data");
					
					// Fewer than ten entries is taken as the last page; with exactly ten, one more
					// request is made even if it then returns none.
					if(onClickJSONArray.length() < 10)
					{
						chkLoadmore = 1;
					}
					
					for (int i = 0; i < onClickJSONArray.length(); i++) {
						
						JSONObject c = onClickJSONArray.getJSONObject(i);
						
						ListViewItem listViewItem = new ListViewItem();
						
						// Missing top-level fields fall back to a placeholder text instead of
						// throwing, unlike the meta fields below.
						if(c.has("post_ID"))
						{
							listViewItem.setPostId(c.getString("post_ID"));
						}
						else
						{
							listViewItem.setPostId("Not availlable");
						}
						
						if(c.has("post_title"))
						{
							listViewItem.setPostTitle(c.getString("post_title"));
						}
						else
						{
							listViewItem.setPostTitle("Not availlable");
						}
						
						if(c.has("post_content"))
						{
							listViewItem.setPostContent(c.getString("post_content"));
						}
						else
						{
							listViewItem.setPostContent("Not availlable");
						}
						
						if(c.has("meta"))
						{
							onClickJSONArray_meta = c.getJSONArray("meta");
							
								// Each meta entry overwrites the same five fields, so with several
								// entries the values of the last one remain.
								for (int j = 0; j < onClickJSONArray_meta.length(); j++) {
								
								JSONObject jsonObjMeta = onClickJSONArray_meta.getJSONObject(j);
									
									listViewItem.setPexpires(jsonObjMeta.getString("pexpires"));
									
									listViewItem.setCode(jsonObjMeta.getString("code"));
									
									listViewItem.setLink(jsonObjMeta.getString("link"));
									
									listViewItem.setUrl(jsonObjMeta.getString("url"));
									
									listViewItem.setImage(jsonObjMeta.getString("image"));
									
									
								}
							}
						
						if(c.has("coupon_status"))
						{
							listViewItem.setCoupon_status(c.getString("coupon_status"));
						}
						else
						{
							listViewItem.setCoupon_status("Not availlable");
						}
						
						mListArrayOnClick.add(listViewItem);
							
					} // end for loop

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
			
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			// Only the category case shows SlugName; both other branches show storeName, so the
			// AllStoresActivity flag does not change the result.
			if(CategoriesFragment.isCategoriesItem)
			{
				getSupportActionBar().setTitle(SlugName);
		    }
			else if(AllStoresActivity.isAllStoresItem)
			{
				getSupportActionBar().setTitle(storeName);
			}
			else
			{
				getSupportActionBar().setTitle(storeName);
			}
			
			mEmptyText.setTypeface(tv);
			
			if(CategoriesFragment.isCategoriesItem)
			{
				mEmptyText.setText("No Coupons available for \n "+SlugName+".");
		    }
			else if(AllStoresActivity.isAllStoresItem)
			{
				mEmptyText.setText("No Coupons available for \n "+storeName+".");
			}
			else
			{
				mEmptyText.setText("No Coupons available for \n "+storeName+".");
			}
			
			// The adapter wraps the same list instance, which is why the paging task can append to
			// it and just notify.
			listViewAdapter = new ListViewAdapter(OnClickActivity.this, R.layout.row_listview, mListArrayOnClick);
			
			listViewOnClick.setAdapter(listViewAdapter);
			

		}

	}

/**
 * Fetches the page numbered by start, already advanced by onLoadMore, and appends it to the same
 * list the adapter already shows, on the UI thread.
 */
private class GetOnClickDataByPage extends AsyncTask<Void, Void, Void> {
	/**
	 * Collected off the UI thread and merged into the shared list only in onPostExecute.
	 */
	ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();
		String url = null;
		String jsonStr = null;
		// Making a request to url and getting response

		if(CategoriesFragment.isCategoriesItem)
		{
			url = "http://www.deals-api.example/webservice/categorydetail.php?category="+ SlugName +"&start="+ start;
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
		}
		else
		{
			url = "http://www.deals-api.example/webservice/store_detail.php?storename="+ SlugName +"&start="+ start;
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
		}

		if (jsonStr != null) {
			try {
				
				// On a JSONException the items parsed so far are still appended in onPostExecute,
				// and start keeps its advanced value, since only a null response steps it back.
				JSONObject jsonObj = new JSONObject(jsonStr);
									
				onClickJSONArray = jsonObj.getJSONArray("data");
				
				// A short page means there is nothing more to load
				if(onClickJSONArray.length() < 10)
				{
					chkLoadmore = 1;
				}
				
				for (int i = 0; i < onClickJSONArray.length(); i++) {
					
					JSONObject c = onClickJSONArray.getJSONObject(i);
					
					ListViewItem listViewItem = new ListViewItem();
					
					if(c.has("post_ID"))
					{
						listViewItem.setPostId(c.getString("post_ID"));
					}
					else
					{
						listViewItem.setPostId("Not availlable");
					}
					
					if(c.has("post_title"))
					{
						listViewItem.setPostTitle(c.getString("post_title"));
					}
					else
					{
						listViewItem.setPostTitle("Not availlable");
					}
					
					if(c.has("post_content"))
					{
						listViewItem.setPostContent(c.getString("post_content"));
					}
					else
					{
						listViewItem.setPostContent("Not availlable");
					}
					
					if(c.has("meta"))
					{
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
					
					if(c.has("coupon_status"))
					{
						listViewItem.setCoupon_status(c.getString("coupon_status"));
					}
					else
					{
						listViewItem.setCoupon_status("Not availlable");
					}
					
					items.add(listViewItem);
						
				} // end for loop

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.d("ServiceHandler", "Couldn't get any data from the url");
			// The page is asked for again at the next load-more.
			start--;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		
		// Title and empty text are set again by the same rules as in the first load.
		if(CategoriesFragment.isCategoriesItem)
		{
			getSupportActionBar().setTitle(SlugName);
	    }
		else if(AllStoresActivity.isAllStoresItem)
		{
			getSupportActionBar().setTitle(storeName);
		}
		else
		{
			getSupportActionBar().setTitle(storeName);
		}
		
		mEmptyText.setTypeface(tv);
		
		if(CategoriesFragment.isCategoriesItem)
		{
			mEmptyText.setText("No Coupons available for \n "+SlugName+".");
	    }
		else if(AllStoresActivity.isAllStoresItem)
		{
			mEmptyText.setText("No Coupons available for \n "+storeName+".");
		}
		else
		{
			mEmptyText.setText("No Coupons available for \n "+storeName+".");
		}
		
		// Refresh the list with the appended page and end the load-more state
		mListArrayOnClick.addAll(items);
		// listViewAdapter is created only in GetOnClickData.onPostExecute, so this requires the
		// first load to have finished; onLoadMoreComplete runs on every path, an empty page
		// included, to end the load-more state.
		listViewAdapter.notifyDataSetChanged();
		listViewOnClick.onLoadMoreComplete();
		

	}

}

}
