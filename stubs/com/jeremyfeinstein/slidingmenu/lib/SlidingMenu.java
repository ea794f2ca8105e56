/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small menu behind the content. The menu view lies under the content view; showing it
 * makes it visible and slides the content aside, leaving the behind offset of the content in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private View content;
	private int behindOffset;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	/**
	 * Private here, while the library exposes isMenuShowing and showMenu publicly.
	 */
	private boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens at once and calls onOpened before returning; the library animates the slide and
	 * reports opened when it ends.
	 */
	private void showMenu() {
		menu.setVisibility(View.VISIBLE);
		if (content != null) {
			content.setTranslationX(getWidth() - behindOffset);
		}
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		if (!isMenuShowing()) {
			return;
		}
		menu.setVisibility(View.GONE);
		if (content != null) {
			content.setTranslationX(0);
		}
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	/** Touch modes, shadow and fade only change how the real library looks and drags. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
