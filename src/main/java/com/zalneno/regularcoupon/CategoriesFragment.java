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
import com.zalneno.regularcoupon.adapter.GridViewAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.GridViewItem;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.zalneno.regularcoupon.parser.ServiceHandler;
import com.galvovik.gridview.PagingGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows categories in a paging grid, sorted by count from highest to lowest. A tap opens
 * OnClickActivity for that category.
 */
public class CategoriesFragment extends SherlockFragment {
    
    // Store all my categories Gridview objects in this array list
	ArrayList<GridViewItem> mGridArrayCategories;
	GridViewAdapter gridViewAdapter;
	/**
	 * Static flags are shared with other screens. This one is set true whenever this view is
	 * created.
	 */
	public static boolean isCategoriesSlugname = false;
	// Setting flag for item click
	public static boolean isCategoriesItem = true;
	JSONUrl jsonDataParser = new JSONUrl();
	public JSONArray categoriesJSONArray = null;
	Button mTodaysTop20, mAllStores, mStores, btnRetrive;
	PagingGridView gridViewCategories;
	/**
	 * Page index sent as "?start=". It is raised before each paging request.
	 */
	int start = 0;
	GridViewItem gridCategoriesItem;
	TextView mEmptyText;
	OnClickActivity onClickActivity;
	protected InternetConnectionDetector mInternetConnectionDetector;
	public Boolean isInternetPresent = false;
	private ProgressDialog pDialog;
	Typeface tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_categories, container,
				false);
		
		// Set on every view creation, so other screens read that the categories view was the last
		// one built.
		isCategoriesSlugname = true;
		// Setting flag for item click
		AllStoresActivity.isAllStoresItem = false;
		// initialize the mGridArrayCategories arraylist
		mGridArrayCategories = new ArrayList<GridViewItem>();
		// initialize the gridViewCategories gridView
		gridViewCategories = (PagingGridView) rootView.findViewById(R.id.gridViewCategories);
		// initialize the buttons
		mTodaysTop20 = (Button) rootView.findViewById(R.id.todaysTop20);
		mAllStores = (Button) rootView.findViewById(R.id.allStores);
		mStores = (Button) rootView.findViewById(R.id.stores);
		btnRetrive = (Button) rootView.findViewById(R.id.btnRetrive);
		mEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
		gridViewCategories.setEmptyView(mEmptyText);
		// font theme
	 	tv = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
    	
    	// Set the title
		getSherlockActivity().getSupportActionBar().setTitle("Categories");
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if(isInternetPresent){
			new GetCategoriesData().execute();
		}else{
			btnRetrive.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(getResources().getString(R.string.no_data));
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
		}	
		
		/**
         * Listening to Gridview Item click
         * */
        gridViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Connectivity is re-checked on every tap, and the stored flag is updated.
            	isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
    			if(isInternetPresent){            		
            		// Setting flag for item click
    				isCategoriesItem = true;
    				onClickActivity = new OnClickActivity();
            		Intent i = new Intent(getActivity(), OnClickActivity.class);
            		// The detail screen receives only the slug and name, under "SlugName" and
            		// "store_name".
            		i.putExtra("SlugName", mGridArrayCategories.get(position).getSlug());
            		i.putExtra("store_name", mGridArrayCategories.get(position).getName());
            		startActivity(i);
            	} else {
            		JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
            	}
            		
            }

        });        
        
        // Paging is switched on before any data arrives, so the grid may ask for more items while
        // the first page is still loading.
        gridViewCategories.setHasMoreItems(true);
       
        gridViewCategories.setPagingableListener(new PagingGridView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// No connectivity check here. The page request is sent either way, and a null
				// response leaves the grid unchanged.
				start++;
				new GetCategoriesDataByPage().execute();
			}
		});        

		/**
		 * Retrieve button click event
		 * */
		btnRetrive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
				if(isInternetPresent){
					MainActivity.requestInterstitialAd(getActivity());
					btnRetrive.setVisibility(View.INVISIBLE);
					mEmptyText.setVisibility(View.INVISIBLE);
					new GetCategoriesData().execute();
				} else {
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
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Categories detail in Gridview using AsyncTask
	 **/
	private class GetCategoriesData extends AsyncTask<Void, Void, Void> {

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

		@Override
		protected Void doInBackground(Void... args) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall("http://www.dealhub.example/webservice/categorylist.php?start=" + start, ServiceHandler.GET);

			// On a null response the list is left as it was, and onPostExecute still sets the
			// adapter.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array 
					categoriesJSONArray = jsonObj.getJSONArray("data");

					// looping through all category objects
					for (int i = 0; i < categoriesJSONArray.length(); i++) {
						JSONObject c = categoriesJSONArray.getJSONObject(i);
						// item for a single category
						GridViewItem gridCategoriesItem = new GridViewItem();

						// Missing keys leave that field of GridViewItem unset rather than filled
						// with a placeholder.
						if (c.has("slug"))
							gridCategoriesItem.setSlug(c.getString("slug"));

						if (c.has("term_icon")) 
							gridCategoriesItem.setImage(c.getString("term_icon"));

						if (c.has("count")) 
							gridCategoriesItem.setCount(c.getString("count"));

						// adding category to categories arraylist
						mGridArrayCategories.add(gridCategoriesItem);
						// Sort the ArrayList
				        Collections.sort(mGridArrayCategories, new Comparator<GridViewItem>() {

							// Sorts by count, highest first. With counts 12 and 5 the result is 5
							// - 12 = -7, so 12 comes first. A missing or non-numeric count sorts
							// as 0.
							@Override
							public int compare(GridViewItem lhs,
									GridViewItem rhs) {
								// for sort in descending order rhs,lhs otherwise lhs, rhs
								return JSONUrl.countOf(rhs.getCount())- JSONUrl.countOf(lhs.getCount());
							}

						});

					}
				} catch (JSONException e) {
					// A parse error stops the loop. Categories added before it stay in the list.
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
			// The screen may have been left while loading; there is then no activity to show it in.
			if (getActivity() == null)
				return;
			// Set after loading so this text appears only when the grid is still empty.
			mEmptyText.setText("No Coupons available for \n Categories.");
			mEmptyText.setTypeface(tv);
			// Create the gridview adapter with the categories
			gridViewAdapter = new GridViewAdapter(getActivity(), R.layout.row_grid_view, mGridArrayCategories);
			// Setting the adapter to gridview
			gridViewCategories.setAdapter(gridViewAdapter);
					
		}
	}
	
	/**
	 * Categories detail in Gridview by page using AsyncTask
	 **/
	private class GetCategoriesDataByPage extends AsyncTask<Void, Void, Void> {
		// A copy of the shown list, with the new page merged in the background and shown on the UI
		// thread.
		ArrayList<GridViewItem> items = new ArrayList<GridViewItem>(mGridArrayCategories);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Void... args) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall("http://www.dealhub.example/webservice/categorylist.php?start=" + start, ServiceHandler.GET);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array 
					categoriesJSONArray = jsonObj.getJSONArray("data");

					// looping through all category objects
					for (int i = 0; i < categoriesJSONArray.length(); i++) {
						JSONObject c = categoriesJSONArray.getJSONObject(i);
						// item for a single category
						GridViewItem gridCategoriesItem = new GridViewItem();

						if (c.has("slug"))
							gridCategoriesItem.setSlug(c.getString("slug"));

						if (c.has("term_icon")) 
							gridCategoriesItem.setImage(c.getString("term_icon"));

						if (c.has("count")) 
							gridCategoriesItem.setCount(c.getString("count"));

						// adding category to categories arraylist
						items.add(gridCategoriesItem);
						// Sort the ArrayList
				        Collections.sort(items, new Comparator<GridViewItem>() {

							// The sort runs after every add over the whole list, so categories
							// from a new page can move ahead of ones already shown.
							@Override
							public int compare(GridViewItem lhs,
									GridViewItem rhs) {
								// for sort in descending order rhs,lhs otherwise lhs, rhs
								return JSONUrl.countOf(rhs.getCount())- JSONUrl.countOf(lhs.getCount());
							}

						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
				// The page is asked for again at the next scroll to the end.
				start--;
			}
			return null;
		}

		/**
		 * Relies on the adapter created by GetCategoriesData's onPostExecute. The full list is
		 * passed to onFinishLoading, not just the new page.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			mEmptyText.setText("No Coupons available for \n Categories.");
			mEmptyText.setTypeface(tv);
			// Refresh the gridview with the new categories
			mGridArrayCategories.clear();
			mGridArrayCategories.addAll(items);
			gridViewAdapter.notifyDataSetChanged();
			// Finish the paging state; an empty page means there are no more
			gridViewCategories.onFinishLoading(categoriesJSONArray.length() > 0, mGridArrayCategories);		
		}
	}

}
