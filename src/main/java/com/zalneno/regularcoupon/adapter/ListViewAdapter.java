/*
 * Fills coupon rows with a title, content text, an expiry badge and an image. The badge is styled
 * from the item's status: a status equal to "Expired", in any letter case, gives a red expired
 * label, and any other status gives a green label built by getDate from the expiry date. New rows
 * keep their views in a RecordHolder tag, so recycled rows skip the view lookups.
 */
package com.zalneno.regularcoupon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.regularcoupon.BankOffersFragment;
import com.zalneno.regularcoupon.Imagedownload.ImageLoader;
import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.item.ListViewItem;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter<ListViewItem> {

	Context context;
	int layoutResourceId;
	ArrayList<ListViewItem> data;
	ImageLoader imageLoader;
	BankOffersFragment bankOffersFragment;
	
	public ListViewAdapter(Context context, int layoutResouceId,
			ArrayList<ListViewItem> data) {
		super(context, layoutResouceId, data);
		this.context = context;
		this.layoutResourceId = layoutResouceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;
		Typeface tv = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");	
		if (row == null) {
			
			// The ImageLoader is assigned only here, on inflation, so the DisplayImage call below
			// depends on this adapter having inflated at least one row first. Each new row
			// replaces the previous loader instance.
			imageLoader = new ImageLoader(context.getApplicationContext());
			
			holder = new RecordHolder();
			// The cast requires the context passed to the constructor to be an Activity; any other
			// Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder.postTitle = (TextView) row.findViewById(R.id.post_title);
			holder.postContent = (TextView) row.findViewById(R.id.post_content);
			holder.pexpires = (TextView) row.findViewById(R.id.pexpires);
			holder.postImage = (ImageView) row.findViewById(R.id.post_image);
			
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
			
		}

		ListViewItem item = data.get(position);
		holder.postTitle.setText(item.getPostTitle());
		holder.postContent.setText(item.getPostContent());
		// The status must not be null, because equalsIgnoreCase is called on it. Any value other
		// than "Expired" counts as live.
		if(item.getCoupon_status().equalsIgnoreCase("Expired")) {
			holder.pexpires.setTextColor(Color.parseColor("#DF0101"));
			holder.pexpires.setBackgroundResource(R.drawable.expire_date_bg);
			holder.pexpires.setText("Expired but may be work");
		} else {
			holder.pexpires.setTextColor(Color.parseColor("#35b153"));
			holder.pexpires.setBackgroundResource(R.drawable.live_date_bg);
			// On this path the expiry string must be in the format getDate expects, or the call
			// throws.
			holder.pexpires.setText(getDate(item.getPexpires()));
		}
		
		imageLoader.DisplayImage(item.getImage(),holder.postImage);
		holder.postTitle.setTypeface(tv);
		holder.postContent.setTypeface(tv);
		holder.pexpires.setTypeface(tv);
		
		return row;

	}

	// Expects a "yyyy-MM-dd" date
	public String getDate(String expireDate) {
		// The string is split on "-" into year, month and day. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and a month that is not a number throws
		// NumberFormatException.
		String dateParts[] = expireDate.split("-");
		String year = dateParts[0];
		String monthNumber = dateParts[1];
		String date = dateParts[2];
		String month = null;
		// A month outside 1 to 12 leaves month null, and string concatenation then prints it as
		// "null".
		switch (Integer.parseInt(monthNumber)) {
		case 1:
			month = "JAN";
			break;
		case 2:
			month = "FEB";
			break;
		case 3:
			month = "MARCH";
			break;
		case 4:
			month = "APRIL";
			break;
		case 5:
			month = "MAY";
			break;
		case 6:
			month = "JUNE";
			break;
		case 7:
			month = "JULY";
			break;
		case 8:
			month = "AUG";
			break;
		case 9:
			month = "SEP";
			break;
		case 10:
			month = "OCT";
			break;
		case 11:
			month = "NOV";
			break;
		case 12:
			month = "DEC";
			break;

		default:
			break;
		}
		// For example, "2015-03-09" gives day "09" and month 3, which returns "VALID TILL 09
		// MARCH"; the day keeps any leading zero.
		return "VALID TILL " +date + " " +month;

	}

	static class RecordHolder {
		
		TextView postTitle;
		TextView postContent;
		ImageView postImage;
		TextView pexpires;
	}
	
}
