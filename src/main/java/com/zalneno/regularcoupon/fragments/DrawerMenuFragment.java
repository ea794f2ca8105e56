/*
 * Builds the drawer menu and handles taps on it. onActivityCreated fills the item list and
 * connects it to a DrawerListViewAdapter. onItemClick stores the tapped position in the static
 * JSONUrl.lastPosition so the adapter highlights that row. Content entries create a fragment that
 * is passed to MainActivity.switchContent. The share, rate, contact and web-page entries start
 * intents, but only when the connectivity check taken once in onCreateView found a connection;
 * otherwise they show an alert.
 */
package com.zalneno.regularcoupon.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.zalneno.regularcoupon.BankOffersFragment;
import com.zalneno.regularcoupon.CashBackOffersFragment;
import com.zalneno.regularcoupon.CategoriesFragment;
import com.zalneno.regularcoupon.MainActivity;
import com.zalneno.regularcoupon.MenFashionFragment;
import com.zalneno.regularcoupon.NewCouponFragment;
import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.SignUpOffersFragment;
import com.zalneno.regularcoupon.StoresFragment;
import com.zalneno.regularcoupon.WomenFashoinFragment;
import com.zalneno.regularcoupon.adapter.DrawerListViewAdapter;
import com.zalneno.regularcoupon.internetconnection.InternetConnectionDetector;
import com.zalneno.regularcoupon.item.EntryItem;
import com.zalneno.regularcoupon.item.Item;
import com.zalneno.regularcoupon.item.SectionItem;
import com.zalneno.regularcoupon.parser.JSONUrl;

import java.util.ArrayList;

public class DrawerMenuFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {
	
	ListView listview;
	DrawerListViewAdapter adapter;
	/**
	 * Indexes in this list match ListView positions one to one, and onItemClick relies on that
	 * when it calls items.get(position).
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	JSONUrl jsonDataPareser = new JSONUrl();
	MainActivity mainActivity;

	/* Internet Connection detector class */
	protected InternetConnectionDetector mInternetConnectionDetector;
	/**
	 * This flag is sampled only once, in onCreateView, so a connection gained or lost later is not
	 * seen until the view is created again.
	 */
	public Boolean isInternetPresent = false;

	public DrawerMenuFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.drawer_list, container,false);
		// The list uses the framework id android.R.id.list, which the list-fragment base class
		// expects in its layout.
		listview = (ListView)rootView.findViewById(android.R.id.list);
		mInternetConnectionDetector = new InternetConnectionDetector(getActivity());
		isInternetPresent = mInternetConnectionDetector.isConnectingToInternet();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Headers sit at positions 0, 3, 10 and 14. The last constructor argument of each entry is
		// 1 for the final entry of a group, which hides its divider.
		items.add(new SectionItem("Main Category"));
		items.add(new EntryItem("Stores", "", R.drawable.store, 0));
		items.add(new EntryItem("Categories", "", R.drawable.categories, 1));
		
		items.add(new SectionItem("Sub Category"));
		items.add(new EntryItem("New Coupons", "", R.drawable.new_coupons, 0));
		items.add(new EntryItem("Bank Offers","", R.drawable.bank_offers, 0));
		items.add(new EntryItem("SignUp Offers", "", R.drawable.signup_offers,0));
		items.add(new EntryItem("Cashback Offers", "", R.drawable.cashback_offers, 0));
		items.add(new EntryItem("Men Fashion", "", R.drawable.men_fashion, 0));
		items.add(new EntryItem("Women Fashion", "", R.drawable.women_fashion, 1));
		
		items.add(new SectionItem("About RC Application"));
		items.add(new EntryItem("Share Regular Coupon", "", R.drawable.share_regular_coupon, 0));
		items.add(new EntryItem("Rate Regular Coupon", "", R.drawable.rate_regular_coupon, 0));
		items.add(new EntryItem("Version", "1.0", R.drawable.version_icon, 1));
		
		items.add(new SectionItem("About RC Developer"));
		items.add(new EntryItem("Contact Us", "", R.drawable.contact_us, 0));
		items.add(new EntryItem("About Us", "", R.drawable.about_us, 0));
		items.add(new EntryItem("Terms and Conditions", "", R.drawable.terms_and_condition,0));
		items.add(new EntryItem("Privacy policy", "", R.drawable.privacy_policy,	1));
		

		// The adapter starts with the last stored position, so the highlighted row stays after the
		// drawer is rebuilt. Its getView inflates its own header and entry layouts.
		adapter = new DrawerListViewAdapter(getActivity(),R.layout.drawer_row_list_entry, items, JSONUrl.lastPosition);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position is stored before notifyDataSetChanged so the redraw already highlights the
		// newly tapped row.
		JSONUrl.lastPosition = position;
		adapter.notifyDataSetChanged();
		// This cast holds because header rows take their own clicks and never reach this listener.
		EntryItem item = (EntryItem) items.get(position);
		Fragment newContent = null;
		// Titles are compared with ==, which compares references, so a branch matches only when
		// item.title is the same String instance as this literal. Identical literals share one
		// interned instance, so a renamed entry must be changed both here and in
		// onActivityCreated.
		if (item.title == "Stores") {
			newContent = new StoresFragment();
		} else if (item.title == "Categories") {
			newContent = new CategoriesFragment();
		} else if (item.title == "New Coupons") {
			newContent = new NewCouponFragment();
		} else if (item.title == "Bank Offers") {
			newContent = new BankOffersFragment();
		} else if (item.title == "SignUp Offers") {
			newContent = new SignUpOffersFragment();
		} else if (item.title == "Cashback Offers") {
			newContent = new CashBackOffersFragment();
		} else if (item.title == "Men Fashion") {
			newContent = new MenFashionFragment();
		} else if (item.title == "Women Fashion") {
			newContent = new WomenFashoinFragment();
		} else if (item.title == "Share Regular Coupon") {
			// The action bar title changes even though the content fragment stays the same for
			// this entry.
			getSherlockActivity().getSupportActionBar().setTitle("Share Regular Coupon");
			if (isInternetPresent) {
				shareRegularCoupon();
			} else {
				JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
			
		}else if (item.title == "Rate Regular Coupon") {
			getSherlockActivity().getSupportActionBar().setTitle("Rate Regular Coupon");
			if (isInternetPresent) {
				rateRegularCoupon();
			} else {
				JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
		}else if (item.title == "Version") {
			// The version entry only shows information and has no action
		}else if (item.title == "Contact Us") {
			getSherlockActivity().getSupportActionBar().setTitle("Contact Us");
			if (isInternetPresent) {
				sendEmail();
			} else {
			JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
			
		}else if (item.title == "About Us") {
			getSherlockActivity().getSupportActionBar().setTitle("About Us");
			if (isInternetPresent) {
				// The About Us, Terms and Privacy pages open in an external viewer from URLs
				// stored in static fields of JSONUrl.
				Uri uri = Uri.parse(JSONUrl.aboutUsUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
		}else if (item.title == "Terms and Conditions") {
			getSherlockActivity().getSupportActionBar().setTitle("Terms and Conditions");
			if (isInternetPresent) {
				Uri uri = Uri.parse(JSONUrl.termsAndConditionUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else{
				JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
		}else if (item.title == "Privacy policy") {
			getSherlockActivity().getSupportActionBar().setTitle("Privacy policy");
			if (isInternetPresent) {
				Uri uri = Uri.parse(JSONUrl.privacyPolicyUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}else {
				JSONUrl.showAlertDialog("You are not seems to connected with internet!!!", getActivity());
			}
		}
		// Entries that only start an intent or show an alert leave newContent null, so the current
		// content stays on screen.
		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * Nothing happens when the fragment is detached or its host is not a MainActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	/**
	 * Returns false when no installed app handles the intent, so the caller can try a fallback.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private void sendEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "support@coupons.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Regular Coupon");
		try {
			// The chooser lets the user pick a mail app; if nothing can handle it, a toast is
			// shown instead.
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There is no email client installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void shareRegularCoupon() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// The shared text is the Play Store web link built from this app's package name.
		share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+ getActivity().getPackageName() );
		Log.d("The Share link is", "https://play.google.com/store/apps/details?id="+ getActivity().getPackageName());
		try {
			startActivity(Intent.createChooser(share, "Select an action"));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	private void rateRegularCoupon() {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		// The market: scheme is tried first, then the https store page, and a toast appears only
		// when both fail.
		rateIntent.setData(Uri.parse("market://details?id="+ getActivity().getPackageName()));
		if (!MyStartActivity(rateIntent)) {
			// if market app is not installed, open details page in Browser
			rateIntent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName()));
			if (!MyStartActivity(rateIntent)) {
				// if Browser is also not installed, Please inform the user
				Toast.makeText(
						getActivity(),
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
