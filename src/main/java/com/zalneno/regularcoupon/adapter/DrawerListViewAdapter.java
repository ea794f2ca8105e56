/*
 * Draws the navigation drawer from a mixed list of section headers and entries, using a separate
 * layout for each kind. Header rows only show a title. Entry rows show a title, an optional
 * subtitle, an icon and an optional divider. The row whose position equals the static
 * JSONUrl.lastPosition gets a red background; DrawerMenuFragment sets that value on a click and
 * then calls notifyDataSetChanged, which redraws the rows with the new highlight.
 */
package com.zalneno.regularcoupon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.regularcoupon.R;
import com.zalneno.regularcoupon.item.EntryItem;
import com.zalneno.regularcoupon.item.Item;
import com.zalneno.regularcoupon.item.SectionItem;
import com.zalneno.regularcoupon.parser.JSONUrl;

import java.util.ArrayList;

public class DrawerListViewAdapter extends ArrayAdapter<Item> {
	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater layoutInflater;
	/**
	 * The value is kept only for logging; the highlight reads JSONUrl.lastPosition, so it follows
	 * later clicks while this value does not.
	 */
	int currentPosition;

	public DrawerListViewAdapter(Context context, int textViewResourceId,
			ArrayList<Item> objects, int currentPosition) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentPosition = currentPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is replaced in both branches by a newly inflated layout, so a header layout
		// is never reused for an entry and an entry layout is never reused for a header.
		View view = convertView;
		Item item = items.get(position);
		Typeface tv = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		// For a null item the method returns convertView unchanged, which is null when no recycled
		// row is given.
		if (item != null) {
			if (item.isSection()) {
				SectionItem sectionItem = (SectionItem) item;
				view = layoutInflater.inflate(R.layout.drawer_row_list_section, null);
				// setOnClickListener marks the header view clickable, so taps on a header are
				// taken by the view itself and never reach the list's item-click listener, which
				// casts every clicked item to EntryItem.
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);

				TextView sectionView = (TextView) view.findViewById(R.id.drawerListItems);
				sectionView.setTypeface(tv);
				sectionView.setText(sectionItem.getTitle());
			}else {
				EntryItem entryItem = (EntryItem) item;
				view = layoutInflater.inflate(R.layout.drawer_row_list_entry, null);
				TextView title = (TextView) view.findViewById(R.id.list_item_entry_title);
				TextView subtitle = (TextView) view.findViewById(R.id.list_item_entry_summary);
				TextView divider = (TextView) view.findViewById(R.id.list_item_divider);
				ImageView imageIcon =(ImageView) view.findViewById(R.id.list_item_entry_drawable);
				title.setTypeface(tv);
				subtitle.setTypeface(tv);
				title.setText(entryItem.title);
				subtitle.setText(entryItem.subtitle);
				imageIcon.setImageResource(entryItem.imageIcon);
				Log.d("adapter position is ",">"+position );
				Log.d("current position is ",">"+currentPosition);
				// The row is inflated fresh each time, so only the matching row needs its
				// background set and no other row has to be cleared. For example, tapping Stores
				// at position 1 sets lastPosition to 1, and on the redraw only row 1 turns red.
				if (JSONUrl.lastPosition == position) {
					view.setBackgroundColor(getContext().getResources().getColor(R.color.red));
				}
				// An empty subtitle hides the summary line; in the drawer only the Version entry
				// passes a non-empty one.
				if (entryItem.subtitle.length() < 1) {
					subtitle.setVisibility(View.GONE);
				}
				// A flag of 1 marks the last entry of a group, so no divider is drawn above the
				// next section header.
				if (entryItem.needDevider == 1) {
					divider.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	

	
}
