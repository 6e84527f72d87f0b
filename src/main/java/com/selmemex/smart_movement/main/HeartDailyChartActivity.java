/*
 * Shows one day's heart-rate records as a stacked bar chart over a sliding window of SizeShow
 * items, with a draggable thumb that picks the window and a RectView overlay for tapping one bar.
 * onCreate loads the list for the date passed in the Intent, and initSeek starts the thumb on the
 * last window. Drags move the thumb's left margin, and setChartDetail turns that margin into the
 * window start `index` and redraws the bars. A tap on the overlay, or an ACTION_CHART_CLICK
 * broadcast, gives a slot inside the window. `index` plus that slot is the list position that
 * clickItem expands into a smoothed line chart. The receiver registered in onCreate is released in
 * onDestroy.
 */
package com.selmemex.smart_movement.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.ScreenHelper;
import com.selmemex.smart_movement.view.RectView;
import com.selmemex.smart_movement.view.StackBarChart02View;
import com.yundong.trasense.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xclcharts.common.DensityUtil;

/**
 * One touch listener serves both the seek track and the RectView, and onTouch tells them apart by
 * view id.
 */
@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class HeartDailyChartActivity extends Activity implements View.OnTouchListener {

	// Number of items visible at once. It sets the thumb's share of the track and the range of
	// slot numbers.
	private final int SizeShow = 10;
	// `index` is the list position of the window's first item. `index_click` is a slot counted
	// from that start. `size` is the list length.
	private int index = 0, index_click = -1, size = 0;
	// Pixel width of one list item along the seek track, truncated by integer division.
	private int itemWidth = 0;
	private RelativeLayout layout_chart_day, layout_seek, layout_seek_root;
	private RectView mRectView;
	int indexAtDown;
	// Raw screen X of the previous touch event, so each move applies only the distance since the
	// last event.
	float startX;
	private TextView text_chart_title, text_low, text_normal, text_high,
			text_exorbitant, text_max, text_average, text_min, text_day_begin,
			text_day_end, text_process_begin, text_process_end;

	private StackBarChart02View chart_bar;

	public static final String KEY_CURRENT_DATE = "KEY_CURRENT_DATE";
	public static final String KEY_INDEX = "KEY_INDEX";
	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private ArrayList<HeartProcess> heartProcessList;
	// Slot of the last highlighted item, relative to the current window. After drags it can fall
	// outside 0..SizeShow-1, when the item has scrolled out of view.
	private int positionLast;
	private int index1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_daily_chart);

		// A missing date extra gives 0 millis, and a missing index extra gives -1.
		long currentTime = getIntent().getLongExtra(KEY_CURRENT_DATE, 0);
		index_click = getIntent().getIntExtra(KEY_INDEX, -1);
		positionLast = index_click;
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(currentTime);
		int profileID = MainActivity.initProfileID(this);
		heartProcessList = HeartFragment.getCurrentHeartProcessList(this,
				currentDate, profileID);
		size = heartProcessList.size();

		initUI();

		// index_click is a slot within the window of the last SizeShow items that initSeek shows.
		initValue(Math.max(size - SizeShow, 0) + index_click);

		initSeek();

		initReceiver();

		// Runs after initSeek, which set the RectView's margins and draw data through initRect.
		mRectView.FirstIn(index_click);

		invisibleSeekRoot();

	}

	/**
	 * 当心率条数不超过一屏显示数量时，隐藏滑动条
	 */
	private void invisibleSeekRoot() {
		// The literal 10 equals SizeShow. With at most one window of items there is nothing to
		// scroll, so the track is hidden.
		if (heartProcessList.size() <= 10) {
			layout_seek_root.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with initReceiver, which onCreate always calls.
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}

	// The parameter is a slot, so the record read is at window start plus slot. That sum must be a
	// valid list position.
	private void clickItem(int index_click) {

		System.out.println("index_click:" + index_click);
		System.out.println("index:" + index);
		String value = heartProcessList.get(index + index_click).getHeart();
		String time = heartProcessList.get(index + index_click).getTime();
		// 取出点击的年月日
		String dateTime = time.split("_")[0];
		// The heart and time strings are "_"-joined lists read in parallel. Every value piece must
		// parse as an int, and the time string needs at least as many pieces as the value string.
		String[] valueArray = value.split("_");
		String[] timeArray = time.split("_");
		ArrayList<Heart> heartList = new ArrayList<Heart>();

		for (int i = 0; i < valueArray.length; i++) {
			Heart heart = new Heart();
			heart.setHeart(Integer.parseInt(valueArray[i]));
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
						.parse(timeArray[i]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			heart.setDate(cal);
			heartList.add(heart);
		}

		showDayChart(heartList, dateTime);
	}

	/**
	 * 显示某天心率详细曲线
	 * 
	 * @param historyList_daily
	 */
	private void showDayChart(List<Heart> historyList_daily, String dateTime) {
		// Old chart views are removed first, so repeated clicks replace the chart instead of
		// stacking new ones.
		layout_chart_day.removeAllViews();
		ChartHelper
				.setLineColor(HeartDailyChartActivity.this.getResources()
						.getColor(R.color.color_click));
		// The dataset and renderer fields are rebuilt on every call, and the previous ones are
		// dropped.
		mDataset = ChartHelper.setDataset_chart_day_heart_detail(this,
				historyList_daily);
		mRenderer = ChartHelper.setRenderer_chart_today_heart_detail(this,
				historyList_daily, MyApp.getIntance().face);
		// Cube line chart draws a smoothed curve, with smoothness from ChartHelper.SMOTHNESS.
		mChartView = ChartFactory.getCubeLineChartView(this, mDataset,
				mRenderer, ChartHelper.SMOTHNESS);
		layout_chart_day.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		text_chart_title.setText(dateTime + "  "+getString(R.string.Heart_detail_chart_title));
	}

	private void initReceiver() {
		IntentFilter f = new IntentFilter();
		// Handled by myBroadcastReceiver, which treats the KEY_CLICK_INDEX extra as a slot in the
		// current window.
		f.addAction("ACTION_CHART_CLICK");
		AppHelper.registerReceiver(this, myBroadcastReceiver, f);
	}

	@SuppressLint("NewApi")
	private void initSeek() {
		int screenWidth = ScreenHelper.getScreenWidth(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_seek.getLayoutParams();
		LinearLayout.LayoutParams params_root = (LinearLayout.LayoutParams) layout_seek_root
				.getLayoutParams();
		// The track takes 90% of the screen width; itemWidth is the pixel width of one item on it,
		// and the thumb covers SizeShow items.
		int width = screenWidth * 9 / 10;
		params_root.width = width;
		// With one window or less, the thumb spans the whole track and the window starts at 0. An
		// empty list leaves itemWidth at 0, which setChartDetail checks for.
		if (size <= SizeShow) {
			if (size == 0) {
				itemWidth = 0;
			} else {
				itemWidth = width / size;
			}
			params.width = width;
			layout_seek.setLayoutParams(params);
			index = 0;
		} else {
			// Example: width 900 and size 30 give itemWidth 30, a thumb 300 wide, index 20 and
			// leftMargin 600, so the last ten items are shown first.
			itemWidth = width / size;
			params.width = width * SizeShow / size;
			index = size - SizeShow;
			params.leftMargin = index * itemWidth;
			layout_seek.setLayoutParams(params);
		}
		setDaySeek();
		// setProcessSeek reads `index`, so it must run after the branches above have set it.
		setProcessSeek();
		chart_bar.initView(heartProcessList, index);

		initRect(heartProcessList);
		// 初始化默认显示
		clickItem(index_click);
	}

	/**
	 * The window start under the thumb: its left edge rounded to the nearest item. Example: left 615
	 * with itemWidth 30 gives (615 + 15) / 30 = 21. itemWidth is truncated, so at the track's right
	 * end this can pass size - SizeShow, the last window's start, which caps it.
	 */
	private int thumbIndex() {
		return Math.min((layout_seek.getLeft() + itemWidth / 2) / itemWidth, size - SizeShow);
	}

	// Called after every thumb move. It redraws the bar chart and clears the tapped highlight only
	// when the rounded window start actually changes.
	private void setChartDetail() {
		if (itemWidth != 0) {
			// The itemWidth check guards against dividing by zero when the list is empty.
			int stateTemp = thumbIndex();
			System.out.println("stateTemp:" + stateTemp);
			System.out.println("index:" + index);
			// thumbIndex is negative when size is under SizeShow (size 6 caps it at -4), and this
			// check discards such values.
			if (stateTemp >= 0 && stateTemp != index) {
				index = stateTemp;
				chart_bar.initView(heartProcessList, index);
				setProcessSeek();
				mRectView.setItemClickBackground(false, 0, 0);
			}
		}
	}

	private void setProcessSeek() {
		if (size != 0) {
			int hourEnd;
			if (index + SizeShow - 1 < size) {
				hourEnd = Integer.parseInt(FormatHelper.sdf_HH
						.format(heartProcessList.get(index + SizeShow - 1)
								.getDate())) + 1;
			} else {
				hourEnd = Integer
						.parseInt(FormatHelper.sdf_HH
								.format(heartProcessList.get(size - 1).getDate())) + 1;
			}
		}
	}

	private void setDaySeek() {
		if (size != 0) {
			int hourEnd = Integer.parseInt(FormatHelper.sdf_HH
					.format(heartProcessList.get(size - 1).getDate())) + 1;
		}
	}

	// Here the parameter is an absolute list position, not a slot. Both callers add the window
	// start before passing it.
	private void initValue(int index_click) {
		HeartDaily heartDaily = HeartHelper.getMaxAverageMin_day(
				heartProcessList, index_click);
		text_max.setText(getString(R.string.Heart_max) + heartDaily.getMax());
		text_average.setText(getString(R.string.Heart_avrager)
				+ heartDaily.getAverage());
		text_min.setText(getString(R.string.Heart_min) + heartDaily.getMin());
		text_low.setText(getString(R.string.Heart_low));
		text_normal.setText(getString(R.string.Heart_normal));
		text_high.setText(getString(R.string.Heart_high));
		text_exorbitant.setText(getString(R.string.Heart_strong));
	}

	private void initRect(ArrayList<HeartProcess> heartProcessList) {
		mRectView.setOnTouchListener(this);
		int[] ltrb = new int[4];

		// Margins of 25, 20, 10 and 50 dp are converted to pixels. The same array sets the view's
		// layout margins and is passed to setDrawData.
		ltrb[0] = DensityUtil.dip2px(this, 25f);
		ltrb[1] = DensityUtil.dip2px(this, 20f);
		ltrb[2] = DensityUtil.dip2px(this, 10f);
		ltrb[3] = DensityUtil.dip2px(this, 50f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRectView.getLayoutParams();
		params.setMargins(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
		mRectView.setLayoutParams(params);
		// A null or empty list draws with an item count of 0.
		if (heartProcessList != null && heartProcessList.size() > 0) {
			mRectView.setDrawData(0, (float) 20, SizeShow,
					heartProcessList.size(), ltrb);
		} else {
			mRectView.setDrawData(0, (float) 20, SizeShow, 0, ltrb);
		}
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_CHART_CLICK")) {
				// A missing extra falls back to slot 0. The field is updated so the clicked slot
				// is kept.
				index_click = intent.getIntExtra("KEY_CLICK_INDEX", 0);
				clickItem(index_click);
			}
		}
	};

	private void initUI() {
		View button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		layout_chart_day = (RelativeLayout) findViewById(R.id.layout_chart_day);
		layout_seek = (RelativeLayout) findViewById(R.id.layout_seek);
		layout_seek_root = (RelativeLayout) findViewById(R.id.layout_seek_root);
		layout_seek_root.setOnTouchListener(this);
		chart_bar = (StackBarChart02View) findViewById(R.id.chart_bar);

		text_max = (TextView) findViewById(R.id.text_max);
		text_average = (TextView) findViewById(R.id.text_average);
		text_min = (TextView) findViewById(R.id.text_min);
		text_chart_title = (TextView) findViewById(R.id.text_chart_title);

		text_low = (TextView) findViewById(R.id.text_low);
		text_normal = (TextView) findViewById(R.id.text_normal);
		text_high = (TextView) findViewById(R.id.text_high);
		text_exorbitant = (TextView) findViewById(R.id.text_exorbitant);

		text_day_begin = (TextView) findViewById(R.id.text_day_begin);
		text_day_end = (TextView) findViewById(R.id.text_day_end);
		text_process_begin = (TextView) findViewById(R.id.text_process_begin);
		text_process_end = (TextView) findViewById(R.id.text_process_end);

		mRectView = (RectView) findViewById(R.id.mRectView);
		mRectView.setOnTouchListener(this);

		chart_bar.setClickable(false);
		chart_bar.setFocusable(false);

		FormatHelper.changeFonts((LinearLayout) findViewById(R.id.layout_content), this );
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				HeartDailyChartActivity.this.finish();
				break;
			}
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.layout_seek_root:
			Log.i("testHeart", "**** click seek");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is read in raw screen coordinates, so the thumb's own movement does not
				// shift the reference point.
				startX = event.getRawX();
				// indexAtDown keeps the window start at finger-down, so that on ACTION_UP it can be
				// compared with the index that setChartDetail has updated during the drag.
				indexAtDown = thumbIndex();
				System.out.println("Down   indexAtDown:" + indexAtDown + "    index:" + index);
				break;
			case MotionEvent.ACTION_MOVE:
				moveViewWithFinger(layout_seek, event.getRawX(), event.getRawY(), startX);
				// Resetting the reference after each move makes moveViewWithFinger receive only
				// the step since the last event.
				startX = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				moveViewWithFinger(layout_seek, event.getRawX(), event.getRawY(), startX);
				// If the window start dropped by k while dragging, the same item now sits k slots
				// further right. Example: positionLast 5, indexAtDown 20, index 17 gives position
				// 8, which is still visible and highlighted.
				if (indexAtDown - index > 0) {
					System.out.println("indexAtDown-index>0");
					int position = positionLast + (indexAtDown - index);
					mRectView.refreshRect(false);
					// Positions past the last slot are still stored in positionLast, so a later
					// drag back can bring the item into view again.
					if (position <= 9) {
						mRectView.FirstIn(position);
					}
					positionLast = position;
				} else if (indexAtDown - index < 0) {
					System.out.println("indexAtDown-index<0");
					int position = positionLast + (indexAtDown - index);
					mRectView.refreshRect(false);
					if (position >= 0) {
						mRectView.FirstIn(position);
					}
					positionLast = position;
				}
				break;
			default:
				break;
			}
			break;
		case R.id.mRectView:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The call returns the tapped slot, or -1 when the touch hits no bar, and nothing
				// changes in that case.
				index1 = mRectView
						.setItemClickBackground(true, event.getX(), event.getY());
				Log.i("test", "****** click index1 = " + index1);
				if (index1 != -1) {
					clickItem(index1);
					// Slot plus window start gives the absolute position that initValue needs.
					initValue(index1 + index);
					positionLast = index1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which Android requires before it delivers the MOVE
		// and UP events of the same gesture.
		return true;
	}

	// Keeps the thumb's leftMargin within 0 to track width minus thumb width. Example: a track 900
	// wide with a thumb 300 wide leaves 600 of slack, so a margin of 580 dragged right by 50 is
	// capped at 600.
	private void moveViewWithFinger(View view, float rawX, float rawY, float startx) {
		if (startx - rawX > 0) {
			int x = (int) (startx - rawX);
			// Each step is also capped at the slack, so one fast flick cannot jump past the end.
			if (x > layout_seek_root.getWidth() - layout_seek.getWidth()) {
				x = layout_seek_root.getWidth() - layout_seek.getWidth();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int leftmargin = params.leftMargin - x;
			if (leftmargin < 0) {
				leftmargin = 0;
			}
			params.leftMargin = leftmargin;

			view.setLayoutParams(params);

		} else {
			int x = (int) (rawX - startx);
			if (x > layout_seek_root.getWidth() - layout_seek.getWidth()) {
				x = layout_seek_root.getWidth() - layout_seek.getWidth();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int leftmargin = params.leftMargin + x;
			if (leftmargin > layout_seek_root.getWidth() - layout_seek.getWidth()) {
				leftmargin = layout_seek_root.getWidth() - layout_seek.getWidth();
			}
			params.leftMargin = leftmargin;

			view.setLayoutParams(params);
		}
		// thumbIndex reads getLeft, which reflects the last finished layout pass, not the margin
		// just assigned.
		setChartDetail();
	}
}
