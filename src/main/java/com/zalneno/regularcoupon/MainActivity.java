/*
 * Hosts the main screen: a content frame whose fragment is swapped between store and category
 * lists, a sliding drawer menu behind it, a banner ad and an interstitial ad. The button handlers
 * check connectivity on each click and then replace the content fragment, start another activity,
 * or show an alert. Back must be pressed twice within two seconds to exit, and a counter kept in
 * default shared preferences decides when the interstitial is shown on a first press. Push
 * messages arrive either through the launch or new intent, handled by checkMessage, or through
 * broadcast receivers that are registered only between onResume and onPause; both paths show the
 * message title in a dialog.
 */
package com.zalneno.regularcoupon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.zalneno.regularcoupon.fragments.DrawerMenuFragment;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.parser.JSONUrl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class MainActivity extends BaseActivity {
    /**
     * Static, so it is shared across instances; onCreate resets it to false and the categories
     * button sets it to true.
     */
    public static boolean isCategoriesButtonClick;
	/**
	 * The fragment currently placed in the content frame, updated by switchContent.
	 */
	private Fragment mContent;
	private Fragment mStoresFragment;
	private Fragment mCategoriesFragment;
	protected InternetConnectionDetector mInternetConnectionDetector;
	JSONUrl jsonDataParser = new JSONUrl();
	public Boolean isInternetPresent = false;
	public boolean isStoreButtonClick;
	/**
	 * Static and shared by all instances; each call to requestInterstitialAd replaces it with a
	 * newly requested ad.
	 */
	private static InterstitialAd mInterstitial;
	public boolean doubleBackToExitPressedOnce;
	/**
	 * Read from preferences and written back on each first back press; only its value at that
	 * moment matters.
	 */
	int showAd = 0;
	SharedPreferences sharedPreferences;
	
	public MainActivity() {
		// Passes a string resource id to the BaseActivity constructor.
		super(R.string.changing_fragments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		isCategoriesButtonClick = false;
		isStoreButtonClick = false;
		//mContent is Holding the current active fragment.
		if (savedInstanceState != null){
			// Looks up a fragment stored under "mContent"; when none is found, the null check
			// below falls back to a new StoresFragment.
			mContent = this.getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		if (mContent == null){
			mContent = new StoresFragment();
		}
		
		//Assigning the Content View for the Fragment to replace
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		setSlidingActionBarEnabled(false);
		setBehindContentView(R.layout.menu_frame);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The drawer fragment goes into the behind view that was set two lines above.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new DrawerMenuFragment()).commit();
		this.getSlidingMenu().setTouchModeAbove(1);		
		getSupportActionBar().setIcon(R.drawable.app_icon);
		mInternetConnectionDetector = new InternetConnectionDetector(MainActivity.this);
		// A connectivity snapshot taken at startup; each button handler checks again before
		// acting.
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();

		//Add Banner adds
		AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
        mAdView.setAdSize(AdSize.BANNER);
        LinearLayout adLinLay = (LinearLayout) findViewById(R.id.AddBanner);
        adLinLay.addView(mAdView);
		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();
		mAdView.loadAd(adRequest);
		// The interstitial is requested once here; showInterstitialAd shows it only if it has
		// finished loading by then.
		requestInterstitialAd(this);	
		
		PushManager pushManager = PushManager.getInstance(getApplicationContext());
		// Any exception from onStartup is swallowed, and registration is attempted anyway.
		try {
			pushManager.onStartup( this );
		}
		catch( Exception e ) {
		}
		pushManager.registerForPushNotifications();		
		//Push Notification event
		checkMessage(getIntent());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Records the fragment as mContent, puts it in the content frame and slides the drawer closed
	 * so the new content is visible.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();		 		
		getSlidingMenu().showContent();

	}
	public void onTopStoresButtonClick(View view) {
		// Connectivity is checked on every click; when offline, only an alert is shown and the
		// current fragment stays in place.
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if (isInternetPresent) {	
		 	mStoresFragment = new StoresFragment();
		 	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mStoresFragment).commit();
		} else {
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",MainActivity.this);
		}

	}

	public void onCategoriesButtonClick(View view) {
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if (isInternetPresent) {			
			isCategoriesButtonClick = true;	
			// Sets the shared static position in JSONUrl before the categories fragment is
			// created.
			JSONUrl.lastPosition = 2;		
			mCategoriesFragment = new CategoriesFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mCategoriesFragment).commit();			 
		} else {
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",MainActivity.this);
		}

	}

	public void onAllStoresButtonClick(View view) {
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			Intent i = new Intent(this, AllStoresActivity.class);
			startActivity(i);
		} else {
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",MainActivity.this);
		}
	}

	public void onClickTodaysTop20(View view) {
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		
		if (isInternetPresent) {			
			Intent i = new Intent(this, TodaysTop20Activity.class);
			startActivity(i);		
		} else {

			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!",MainActivity.this);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getSupportMenuInflater().inflate(R.menu.main, menu);
		//-------------------For search--------------------------//		
		SearchManager searchManager =(SearchManager)getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
		// Connects the action-bar SearchView to the searchable configuration registered for this
		// activity's component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			// The search item is consumed here so the default handling does not run.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		// A second press inside the two-second window exits through the default back handling.
		if(doubleBackToExitPressedOnce){
			super.onBackPressed();
		}else{
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();				
			  // show the interstitial on every fifth first back press
			  showAd = sharedPreferences.getInt("showAd", 0);
			  showAd++; 
			  // For example, a stored 4 becomes 5 and shows the ad, while a stored 5 becomes 6 and
			  // does not. The count carries over between launches because it is committed back to
			  // preferences.
			  if(showAd % 5 == 0){
				  showInterstitialAd();
			  }
			  SharedPreferences.Editor sEdit = sharedPreferences.edit();	          
			  sEdit.putInt("showAd", showAd);
			  sEdit.commit();
			// Clears the flag after 2000 ms, so a later press counts as a first press again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				   doubleBackToExitPressedOnce = false;							
				}						
			}, 2000);				
		}
	}	

	/**
	 * Each call builds a new InterstitialAd from the ad unit id in resources and starts loading
	 * it; isLoaded stays false until the load completes.
	 */
	public static final void requestInterstitialAd(Context context) {	
		mInterstitial = new InterstitialAd(context);   
		mInterstitial.setAdUnitId(context.getResources().getString(R.string.add_interstitial_id));				
		AdRequest request = new AdRequest.Builder().build();
		mInterstitial.loadAd(request);

	}
	public void showInterstitialAd(){
		// mInterstitial is set by requestInterstitialAd, which onCreate calls before any back
		// press can arrive.
		if (mInterstitial.isLoaded()) {
		mInterstitial.show();		
		}
	}    

	
	//Push Notification Setting methods and variable.
	String message;
	// Make Broadcast Receiver to handle Push Notification 
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		@Override public void onRegisterActionReceive(Context context, Intent intent)
		{
			// A registration broadcast is passed through the same checkMessage path as a launch
			// intent.
			checkMessage( intent );
		}
	};
	
	
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive( Intent intent )
		{
			// The payload is JSON in the "pw_data_json_string" extra. Invalid JSON or a missing
			// "title" key raises JSONException, and then only a toast appears.
			String recivedMessage=intent.getExtras().getString("pw_data_json_string");
			try {
				JSONObject jsonObj=new JSONObject(recivedMessage);
				if(jsonObj!=null){
					message=jsonObj.getString("title");
					Log.i("", message);
					showAlertDialog(message);
				}
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), "Error in message parsing!!", Toast.LENGTH_LONG).show();
			}

		}
	};

	// Registration of the receivers

	public void registerReceivers()
	{		
		// Both action strings are prefixed with the package name, so only broadcasts that carry
		// this app's package match.
		IntentFilter intentFilter = new IntentFilter( getPackageName() + ".action.PUSH_MESSAGE_RECEIVE" );		
		registerReceiver( mReceiver, intentFilter );		
		registerReceiver( mBroadcastReceiver,new IntentFilter( getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION" ) );
	}

	public void unregisterReceivers()
	{
		//Unregister receivers on pause
		try
		{
			// unregisterReceiver throws for a receiver that is not registered. Each call is
			// wrapped separately, so a failure on one still lets the other be removed.
			unregisterReceiver( mReceiver );
		}
		catch (Exception e)
		{
			// pass.
		}
		try
		{
			unregisterReceiver( mBroadcastReceiver );
		}
		catch (Exception e)
		{
			//pass through
		}
	}

	//Registration receiver
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPause, this keeps both receivers registered only while the activity is in
		// the foreground.
		registerReceivers();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceivers();
	}

	
	private void checkMessage(Intent intent) {		
		if (null != intent) {		
			// Only a push receive event is acted on; the registration and error branches match
			// their keys but do nothing.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
			String recivedMessage=intent.getExtras().getString("PUSH_RECEIVE_EVENT");
			Log.i("Response :", recivedMessage);
			try {
				JSONObject jsonObj=new JSONObject(recivedMessage);
				if(jsonObj!=null){
					message=jsonObj.getString("title");
					Log.i("", message);
					showAlertDialog(message);
				}
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), "Error in message parsing!!", Toast.LENGTH_LONG).show();
			}
			
			} else if (intent.hasExtra("REGISTER_EVENT")) {
			}
			else if (intent.hasExtra("UNREGISTER_EVENT"))
			{
			}
			else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
			{
			}
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
			{
			}
			// Runs for every non-null intent, whichever branch matched.
			resetIntentValues();
		}
	}
	
	
	/**
	 * Shows the push message in a dialog
	 * */
	public void showAlertDialog(String message){
		// The dialog is built on this activity, and its OK button dismisses it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Message");
		// Setting Dialog Message
		alertDialog.setMessage(message);	
		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();			
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	private void resetIntentValues()
	{
		// Works on the activity's current intent, not the one checkMessage received; onNewIntent
		// makes them the same before calling. The else-if chain removes only the first event key
		// it finds.
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
		{
			mainAppIntent.removeExtra( "PUSH_RECEIVE_EVENT" );
		}
		else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
		{
			mainAppIntent.removeExtra( "REGISTER_EVENT" );
		}
		else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
		{
			mainAppIntent.removeExtra( "UNREGISTER_EVENT" );
		}
		else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
		{
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		}
		else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
		{
			mainAppIntent.removeExtra( "UNREGISTER_ERROR_EVENT" );
		}
		setIntent(mainAppIntent);
	}
	

	/**
	 * Some UI help methods
	 */
	private void showMessage(String message)
	{

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent becomes current first so that resetIntentValues clears its event key;
		// afterwards it is replaced by an empty intent.
		setIntent(intent);
		checkMessage(intent);
		setIntent(new Intent());
	}
}
