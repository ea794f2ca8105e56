/*
 * Shows store items as list rows, each with an image, a name and a count. The ImageLoader is made
 * once in the constructor and shared by every row. Each inflated row keeps its child views in a
 * RecordHolder stored as its tag, so a recycled row is filled again without looking its views up.
 */
package com.zalneno.regularcoupon.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.regularcoupon.Imagedownload.ImageLoader;
import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.item.AllStoresItem;

import java.util.ArrayList;

public class AllStoresAdapter extends ArrayAdapter<AllStoresItem> {

	Context context;
	int layoutResourceId;
	ArrayList<AllStoresItem> data;
	ImageLoader imageLoader;

	public AllStoresAdapter(Context context, int layoutResourceId,
			ArrayList<AllStoresItem> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// This fresh holder is kept only when a new row is inflated; on a recycled row it is
		// replaced by the one stored in the tag.
		RecordHolder holder = new RecordHolder();
		// The font is loaded from assets again on every call and is applied to both text views
		// below.
		Typeface tv = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");	
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);
			holder.allStoresImage = (ImageView) row.findViewById(R.id.allstores_image);
			holder.allStoresName = (TextView) row.findViewById(R.id.allstores_name);
			holder.allStoresCount = (TextView) row.findViewById(R.id.allstores_count);
			// Storing the holder as the tag lets the else branch reuse the views when the ListView
			// passes this row back as convertView.
			row.setTag(holder);
		
		} else {
			holder = (RecordHolder) row.getTag();
		}

		AllStoresItem allStoresItem = data.get(position);
		// The shared ImageLoader from the constructor fetches the image by its reference and
		// places it in this row's ImageView.
		imageLoader.DisplayImage(allStoresItem.getAllStoresImage(),	holder.allStoresImage);
		holder.allStoresName.setText(allStoresItem.getAllStoresName());
		holder.allStoresCount.setText(allStoresItem.getAllStoresCount());
		
		holder.allStoresName.setTypeface(tv);
		holder.allStoresCount.setTypeface(tv);
		
		return row;

	}

	static class RecordHolder {
		
		TextView allStoresSlug;
		ImageView allStoresImage;
		TextView allStoresName;
		TextView allStoresCount;
		
		
	}

}
