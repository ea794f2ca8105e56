/*
 * Base activity that puts a sliding side menu behind the content and styles the action bar. The
 * constructor stores a title resource that onCreate applies; onCreate then sets the menu_frame
 * layout behind the content, sets the menu's shadow, offset, fade and touch mode, and tiles a
 * background image across the action bar. Pressing the home icon toggles the menu and flips a
 * static flag.
 */
package com.zalneno.regularcoupon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * This is BaseActivity Class used as a Helper to provide sliding menu features
 * and actionbar managment
 * 
 */

public class BaseActivity extends SlidingFragmentActivity {
	protected ListFragment mFrag;
	private int mTitleRes;
	/**
	 * Static, so one flag is shared by every instance; it flips on each home press.
	 */
	public static boolean isClicked = false;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// Only on a restore is the menu fragment looked up by its container id; on a fresh start
		// mFrag stays unset here.
		if (savedInstanceState != null) {
			mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		// Both listeners set the same icon, so the action bar icon is the same whether the menu is
		// open or closed.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				getSupportActionBar().setIcon(R.drawable.app_icon);
			}
		});

		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				getSupportActionBar().setIcon(R.drawable.app_icon);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.actionbar_background_image);
		BitmapDrawable b = new BitmapDrawable(bmp);
		// Repeating in both directions fills the whole action bar width with the image instead of
		// stretching it.
		b.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(b);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// A home press toggles the menu and returns true so the press counts as handled; any other
		// item goes to the superclass.
		case android.R.id.home:
			toggle();
			if (isClicked) {
				getSupportActionBar().setIcon(R.drawable.app_icon);
				isClicked = false;
			} else {
				getSupportActionBar().setIcon(R.drawable.app_icon);
				isClicked = true;
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
