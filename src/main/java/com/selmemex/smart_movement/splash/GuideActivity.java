/*
 * Shows a swipeable series of guide pages picked by the saved default device type, and moves on to
 * MainActivity once the user settles on the last page. onCreate sets the layout, then initUI fills
 * pageViews through initMultApp before attaching a GuidePageAdapter and a GuidePageChangeListener
 * to the ViewPager. Both inner classes read that shared list, so it must be built first. Reaching
 * the end clears the SplashHelper new-start flag, while Back opens TypeActivity instead, and
 * onDestroy empties and drops the list.
 */
package com.selmemex.smart_movement.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	/**
	 * Guide pages in display order; the adapter serves views straight from this list by position,
	 * so its size is the page count.
	 */
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		// initUI looks up the ViewPager by id, so it must run after setContentView above.
		initUI();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("guide", "onKeyDown >> " + event.getAction());
		boolean isBack = false;
		// Only the Back press itself is handled: it replaces the guide with TypeActivity and
		// reports the key as consumed, while other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			isBack = true;
			startActivity(new Intent(GuideActivity.this, TypeActivity.class));
			GuideActivity.this.finish();
			return isBack;
		}
		return isBack;
	}
	
	/** 初始化页面 */
	private void initMultApp() {
		// The inflater is only used by the first branch; the other branches inflate through
		// View.inflate with no parent.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two literals differ, so this test is false and page building always falls to the
		// else branch below.
		if ("com.yundong.trasense_movement.".equals("com.selmemex.smart_movement.")) {
			if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_SH09) {
				// Inflating against a throwaway LinearLayout with attachToRoot false gives the
				// view layout params from that parent type without adding it to the parent.
				View view_guide_page1 = inflater.inflate(R.layout.view_guide_page1_smart_sh09, new LinearLayout(this),false);
				View view_guide_page2 = inflater.inflate(R.layout.view_guide_page2_sh09, new LinearLayout(this),false);
				View view_guide_page4 = inflater.inflate(R.layout.view_guide_page4, new LinearLayout(this),false);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} else  {
				View view_guide_page1 = inflater.inflate(R.layout.view_guide_page1_smart, new LinearLayout(this),false);
				View view_guide_page4 = inflater.inflate(R.layout.view_guide_page4, new LinearLayout(this),false);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page4);
			} 
		} else {
			
			// Each device branch builds two device-specific pages followed by the shared page4,
			// giving three pages; if no branch matches, pageViews is not assigned here.
			if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_SH09) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_sh09, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_sh09, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);	
			} else if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_H01) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_h01, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_h01, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} else if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_DEF) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_06, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_06, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} else if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_H03) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_h03, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_h03, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} else if (DeviceHelper.getDefaultDevice() == DeviceHelper.TYPE_DEVICE_H03_PRO) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_h03p, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_h03p, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);
				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} else if (DeviceHelper.isSH09u()) {
				View view_guide_page1 = View.inflate(this, R.layout.view_guide_page1_sh09u, null);
				View view_guide_page2 = View.inflate(this, R.layout.view_guide_page2_sh09u, null);
				View view_guide_page4 = View.inflate(this, R.layout.view_guide_page4, null);

				pageViews = new ArrayList<View>();
				pageViews.add(view_guide_page1);
				pageViews.add(view_guide_page2);
				pageViews.add(view_guide_page4);
			} 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where initMultApp assigned no list.
		if (pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
	}

	/** 初始化视图 */
	private void initUI() {
		initMultApp();
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setVisibility(View.VISIBLE);
		// The adapter and listener read pageViews directly, which initMultApp filled just before.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/** ViewPage适配器 */
	private class GuidePageAdapter extends PagerAdapter {
		/**
		 * Removes the page's view from the pager, but the view stays in pageViews so
		 * instantiateItem can add the same instance again when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * Adds the prebuilt view for this position and returns that view as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited answer is POSITION_UNCHANGED, so a data-set change keeps existing
			// pages in place; the value is also printed to standard output.
			System.out.println("super.getItemPosition(object) = " + super.getItemPosition(object));
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null here and ignoring restoreState means the adapter keeps no state of its
		 * own; pages come only from pageViews.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/** ViewPage滑页监听事件 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
	        // arg0 :当前页面，及你点击滑动的页面  
	        // arg1:当前页面偏移的百分比  
	        // arg2:当前页面偏移的像素位置 
			if (arg0 == pageViews.size()-1 && arg1 == 0f && arg2 == 0) {
				// Clears the flag that SplashHelper.getNewStartApp reads before leaving for
				// MainActivity and finishing the guide.
				SplashHelper.setNewStartApp(false);
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				GuideActivity.this.startActivity(intent);
				GuideActivity.this.finish();
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
}
