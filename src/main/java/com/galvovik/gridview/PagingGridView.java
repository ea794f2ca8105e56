/*
 * Adds endless paging to a GridView: the scroll listener set in the constructor asks the
 * Pagingable for more items when the last item is in view, more items are flagged and no load is
 * pending. Every onLoadMoreItems must be answered with onFinishLoading, or no further request is
 * ever made.
 */
package com.galvovik.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.List;

/**
 * A GridView that asks its Pagingable for more items when it is scrolled to a new end (more items,
 * or the end scrolled away from and back to), while it has more items and is not already loading.
 */
public class PagingGridView extends GridView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private Pagingable pagingableListener;
	private boolean hasMoreItems;
	private boolean isLoading;
	/**
	 * Count at which the last request fired, or -1 once the end scrolls out of view or the grid
	 * empties, so that repeated onScroll calls at one end ask only once; e.g. 10 items with 6 + 4
	 * visible fire once at 10.
	 */
	private int loadedAtCount = -1;

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The grid is at its end when first visible plus visible count reaches the total;
				// 6 + 4 with 12 items is 10 < 12, so the guard resets.
				if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
					loadedAtCount = -1;
				} else if (hasMoreItems && !isLoading && pagingableListener != null && totalItemCount != loadedAtCount) {
					loadedAtCount = totalItemCount;
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	/**
	 * Ends the loading state; items is the list the adapter shows.
	 */
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> items) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
	}
}
