/*
 * Stand-in for LoadMoreListView (com.costum.android.widget), which no registry serves: a ListView
 * that asks its listener for more when its last row comes into view, and not again until
 * onLoadMoreComplete() and a new end: more rows, or the end scrolled away from and back to.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore;
	private int loadedAtCount = -1;

	/**
	 * Adds no footer row, unlike the library, whose loading footer with a progress bar counts in
	 * getCount; here getCount is the adapter's rows only.
	 */
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
			loadedAtCount = -1;
		} else if (onLoadMoreListener != null && !isLoadingMore && totalItemCount != loadedAtCount) {
			loadedAtCount = totalItemCount;
			isLoadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
