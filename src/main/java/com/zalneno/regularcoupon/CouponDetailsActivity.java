/*
 * Shows one coupon passed in through the launching intent. onCreate reads a ListViewItem from the
 * extras, copies its fields into strings, and fills the title, status badge, two images, content
 * and code button; it also adds a banner ad. The literal string "NULL" in the link and code fields
 * marks an absent value, and each handler branches on it. The code button opens either the post
 * link or the post url, and it first copies the code to the clipboard when a code exists and a
 * link is used. The share label builds a plain-text message from the same fields and offers it
 * through a chooser, while getDate formats the expiry for both the screen and the shared text.
 */
package com.zalneno.regularcoupon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalneno.regularcoupon.Imagedownload.ImageLoader;
import com.zalneno.regularcoupon.item.ListViewItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CouponDetailsActivity extends SherlockActivity {

	ImageView mImage1;
	ImageView mImage2;	
	TextView mCouponTitle;
	TextView mCouponPexpire;
	TextView mCouponCode;
	TextView mCouponCodeDetail;
	TextView mCouponContent;
	String pasteText;
	TextView mCouponShare;
	Button mCouponCodeButton;
	TextView mClickToCopy;
	String mPostID;
	String mPostUrl;
	String mPostTitle;
	String mPostImage1;
	String mPostImage2;
	String mPostContent;
	/**
	 * Holds "NULL" when the item has no link; the code button and the share text then fall back to
	 * mPostUrl.
	 */
	String mPostLink;
	String mExpireDate;
	/**
	 * Holds "NULL" when the item has no code; otherwise it is shown on the button, copied to the
	 * clipboard and added to the shared text.
	 */
	String mMeta_code;
	String PostID;
	String mPostCoupon_status;
	String mPostMetaCode;
	Typeface tv;
	LinearLayout mLinearLayout;
	ListViewItem mCouponItem;
	ImageLoader imageLoader;
	int start = 0;
	private ProgressDialog pDialog;
	TodaysTop20Activity todaysTop20;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once and applied below to the expiry, title, share, content and button views.
		tv = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		setContentView(R.layout.activity_coupon_details1);
		AdView mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.add_banner_id));
		mAdView.setAdSize(AdSize.BANNER);
		LinearLayout adLinLay = (LinearLayout) findViewById(R.id.AddBanner);
		adLinLay.addView(mAdView);				
		
		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();		
		mAdView.loadAd(adRequest);				
		mCouponPexpire = (TextView) findViewById(R.id.coupon_pexpire);
		mCouponTitle = (TextView) findViewById(R.id.coupon_title);
	    mCouponShare = (TextView)findViewById(R.id.coupon_share);
		mCouponContent = (TextView) findViewById(R.id.coupon_content);
		// Lets long coupon text scroll inside the TextView itself.
		mCouponContent.setMovementMethod(new ScrollingMovementMethod());
		mImage1 = (ImageView) findViewById(R.id.coupon_image1);
		mImage2 = (ImageView) findViewById(R.id.coupon_image2);
		mCouponCodeButton = (Button) findViewById(R.id.coupon_code1);
		
		mCouponPexpire.setTypeface(tv);
	    mCouponTitle.setTypeface(tv);
		mCouponShare.setTypeface(tv);
		mCouponContent.setTypeface(tv);		
	    mCouponCodeButton.setTypeface(tv);
	  
	
		 // Requires the launching intent to carry a serializable ListViewItem under
		 // "category_arraylist"; with no extras at all this line throws a NullPointerException.
		 mCouponItem = (ListViewItem) this.getIntent().getExtras().getSerializable("category_arraylist");
		 generateActionBar();	
	     imageLoader = new ImageLoader(this);
	     mPostID = mCouponItem.getPostId();
	     mPostTitle = mCouponItem.getPostTitle();
	     mPostContent = mCouponItem.getPostContent();
	     mPostLink = mCouponItem.getLink();
	     mPostUrl =  mCouponItem.getUrl();
	     mExpireDate = mCouponItem.getPexpires();
	     // Both images are loaded from the same getImage() value.
	     mPostImage1 = mCouponItem.getImage();
	     mPostImage2 = mCouponItem.getImage();
	     mMeta_code = mCouponItem.getCode();
	     mPostCoupon_status = mCouponItem.getCoupon_status(); 
	     getSupportActionBar().setTitle(mPostTitle);
        
		// The status must be non-null. Only "Expired", in any letter case, picks the red badge;
		// any other status shows the formatted expiry, so mExpireDate must then be parseable by
		// getDate.
		if(mPostCoupon_status.equalsIgnoreCase("Expired")){
			mCouponPexpire.setTextColor(Color.parseColor("#DF0101"));
			mCouponPexpire.setBackgroundResource(R.drawable.expire_date_bg);
			mCouponPexpire.setText("Expired but may be work");
		}else{
			mCouponPexpire.setTextColor(Color.parseColor("#35b153"));
			mCouponPexpire.setBackgroundResource(R.drawable.live_date_bg);
			mCouponPexpire.setText(getDate(mExpireDate));
		}

		mCouponTitle.setText(mPostTitle);
		imageLoader.DisplayImage(mPostImage1, mImage1);
		imageLoader.DisplayImage(mPostImage2, mImage2);	
		
 		// mMeta_code holds the coupon code here; the share text labels it "The Code is".
 		if(mMeta_code.equals("NULL")){
			// Without a code the button shows only the prompt; with one, the code appears above
			// the prompt on its own line.
			mCouponCodeButton.setText("Click to Revel");
		}else{
			mCouponCodeButton.setText(mMeta_code+"\n Click to Revel" );
		}
 		
	   mCouponContent.setText(mPostContent);
	   mCouponShare.setText("Send to Friend");
	   mCouponShare.setBackgroundResource(R.drawable.coupon_send_friend);  
	   mCouponCodeButton.setBackgroundResource(R.drawable.coupon_btn);
	  
	 
	   Log.d("Data of expireDate is", ">"+mExpireDate);
	  	   
	  
	     mCouponCodeButton.setOnClickListener(new View.OnClickListener() {
	  		
	  		@Override
	  		public void onClick(View arg0) {

	  		// With no link the url is opened and nothing is copied, even if a code exists. Either
	  		// view intent needs an installed app that handles the parsed uri, or startActivity
	  		// throws ActivityNotFoundException.
	  		if(mPostLink.equals("NULL")){
	  				Uri uri=Uri.parse(mPostUrl);
	  				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
	  				startActivity(intent);			
	  		}else {
	  			// copy the code before opening the store link
	  			if(!mMeta_code.equals("NULL")){				
	  				OnClickToCopy();
	  			} 
	  				Uri uri=Uri.parse(mPostLink);
	  				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
	  				startActivity(intent);					
	  			} 
	  		}
	  	});

	     mCouponShare.setOnClickListener(new View.OnClickListener() {
	    	 
	  		@Override
	  		public void onClick(View v) {
	  		   onSendToFriendClick();
	  		}
	  	});
	}	

	/**
	 * Turns on the up arrow, which onOptionsItemSelected maps to back, and tiles the background
	 * bitmap across the action bar in both directions.
	 */
	public void generateActionBar(){		 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.actionbar_background_image);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(bitmapDrawable);		
	}
		
	/**
	 * Picks one of four message layouts from the two "NULL" checks. The code line is included only
	 * when a code exists, and "The Link is" replaces "The Url is" when a link exists. Every layout
	 * calls getDate, so the expiry must parse even for expired coupons.
	 */
	private void onSendToFriendClick(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");      
	    if(mPostLink.equals("NULL")){
	    	if(mMeta_code.equals("NULL")){
	    		intent.putExtra(android.content.Intent.EXTRA_TEXT,
			 		   mPostTitle+"\n \n"+ getDate(mExpireDate)+"\n \n"+ mPostContent+"\n \n"+"The Url is: "+mPostUrl+
			 		   "\n \n"+"Share via: "+"share.example/app");
	    	}else{
	    		intent.putExtra(android.content.Intent.EXTRA_TEXT,
	 			   mPostTitle+"\n \nThe Code is :"+mMeta_code+"\n \n"+ getDate(mExpireDate)+"\n \n"+ mPostContent+"\n \n"+"The Url is: "+mPostUrl+
	 			   "\n \n"+"Share via: "+"share.example/app");
	    	}     	
	    }else{
		 if(mMeta_code.equals("NULL")){
	  		intent.putExtra(android.content.Intent.EXTRA_TEXT,
			 mPostTitle+"\n \n"+ getDate(mExpireDate)+"\n \n"+ mPostContent+"\n \n"+"The Link is : "+mPostLink+
			 "\n \n"+"Share via: "+"share.example/app");
		 }else{
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
			 mPostTitle+"\n \nThe Code is :"+mMeta_code+"\n \n"+ getDate(mExpireDate)+"\n \n"+ mPostContent+"\n \n"+"The Link is : "+mPostLink+
			  "\n \n"+"Share via: "+"share.example/app");
		 	}
 		}
		
	    // If no app accepts text/plain, the exception is caught and only printed, so the tap has
	    // no visible effect.
	    try {
			startActivity(Intent.createChooser(intent, "Select an action"));
		} catch (ActivityNotFoundException ex) {	
			ex.printStackTrace();
		}				
	}

	
	 @SuppressLint("NewApi")
	private void OnClickToCopy(){
		
		// Below API 11 only the text-based clipboard exists. From 11 on, the content clipboard
		// takes a ClipData labelled "Copied Text". Both branches copy mMeta_code and show the same
		// toast.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(mMeta_code);
			Toast.makeText(getApplicationContext(), "Coupon code is copied.", Toast.LENGTH_SHORT).show();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", mMeta_code);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getApplicationContext(), "Coupon code is copied.", Toast.LENGTH_SHORT).show();
		}
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the home/up item is handled here, and it acts like the back key.
	    switch (item.getItemId()) {	   
	        case android.R.id.home:
	    	     onBackPressed();
	            return true;	                 
	        default:
	            return super.onOptionsItemSelected(item);
	    	}
	}	
	
	  // Turns a "year-month-day" date into "VALID TILL <day> <MONTH>"
	  public String getDate(String expireDate){
	    	// Needs at least three dash-separated parts and a numeric middle part; otherwise this
	    	// throws ArrayIndexOutOfBoundsException or NumberFormatException. For example, parts
	    	// "Y", "03" and "07" give month 3 and return "VALID TILL 07 MAR", with the day part
	    	// kept as written, including its leading zero.
	    	String[] dateParts = expireDate.split("-");
			String year = dateParts[0];
			String month = dateParts[1];
			String date = dateParts[2];
			String monthString=null;
		    // A month outside 1 to 12 matches no case, which leaves monthString null, so the
		    // result ends in "null".
		    switch(Integer.parseInt(month)){		    	
		    	case 1:		    		
		    		monthString ="JAN";
		    	break;
		    	case 2:		    		
		    		monthString ="FEB";
		    	break;
		    	case 3:		    		
		    		monthString ="MAR";
		    	break;
		    	case 4:		    		
		    		monthString ="APR";
		    	break;
		    	case 5:		    		
		    		monthString ="MAY";
		    	break;
		    	case 6:		    		
		    		monthString ="JUNE";
		    	break;
		    	case 7:		    		
		    		monthString ="JULY";
		    	break;
		    	case 8:		    		
		    		monthString ="AUG";
		    	break;
		    	case 9:		    		
		    		monthString ="SEP";
		    	break;
		    	case 10:		    		
		    		monthString ="OCT";
		    	break;
		    	case 11:		    		
		    		monthString ="NOV";
		    	break;
		    	case 12:		    		
		    		monthString ="DEC";
		    	break;
		     }
		    return "VALID TILL "+ date +" "+monthString;		    		   
	    }
}
