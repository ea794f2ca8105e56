/*
 * Fills grid cells from GridViewItem data: each cell reuses a recycled view when one is given,
 * hands the image url to an ImageLoader and shows the item's name, or its slug when the name is
 * null.
 */
package com.zalneno.regularcoupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.regularcoupon.Imagedownload.ImageLoader;
import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.item.GridViewItem;

import java.util.ArrayList;

/**
 * Binds grid cells (image and label) for stores and categories. A category has no name, so its
 * slug is the label.
 */
public class GridViewAdapter extends ArrayAdapter<GridViewItem> {

	int layoutResourceId;
	ImageLoader imageLoader;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridViewItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		// Each adapter has its own ImageLoader, yet the bitmap cache inside ImageLoader is static
		// and shared.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflated without attaching, since the grid adds the returned view itself; a recycled row
		// keeps its old contents until they are overwritten below.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		GridViewItem item = getItem(position);
		imageLoader.DisplayImage(item.getImage(), (ImageView) row.findViewById(R.id.video_item_image));
		((TextView) row.findViewById(R.id.video_item_label)).setText(item.getName() != null ? item.getName() : item.getSlug());
		return row;
	}
}
