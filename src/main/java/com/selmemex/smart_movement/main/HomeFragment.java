/*
 * Shows one day's step activity on a looping three-page pager, where each page is the same home
 * layout filled with a step total, goal percentage, calories, distance and an hourly chart for one
 * date. The widget fields are shared and are re-bound by initUI to whichever page is being filled,
 * so every routine that fills a page calls initUI on that page before writing to it. currentDate
 * holds the selected day. Swipes, the date arrows and the date picker move it, and the two
 * neighbouring pages are then refilled with the previous and next day. onTouch routes all touches:
 * taps on the date controls, share icon and progress circle are remembered and acted on when the
 * pager sees the finger lift. The share flow captures the screen into a bitmap and hands it to the
 * chosen share target, and the host activity is told about date changes and sync requests through
 * OnHomeUpdateListener.
 */
package com.selmemex.smart_movement.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.selmemex.smart_movement.bean.Goal;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalculateHelper;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.ShareHelper;
import com.selmemex.smart_movement.main.basefragment.BaseFragment;
import com.selmemex.smart_movement.view.LoopViewPager;
import com.selmemex.smart_movement.view.MagicTextView;
import com.selmemex.smart_movement.view.MyDatePickerDialog;
import com.selmemex.smart_movement.view.VerticalTextView;
import com.selmemex.smart_movement.view.ZoomOutPageTransformer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yundong.trasense.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Implements OnTouchListener so that a single handler serves both the pager and the per-page
 * controls that initUI registers.
 */
public class HomeFragment extends BaseFragment implements View.OnTouchListener {
	private static String TAG = "HomeFragment";
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * resume the share.
	 */
	private static final int REQUECT_CODE_EXTERNAL_STORAGE = 1;

	private GraphicalView mChartView;
	private TextView button_date_left, button_date_right;
	private TextView text_date;

	/**
	 * Hourly records of the page filled most recently, with one entry per slot of the hour map.
	 * showAwakeDayChart reads this field rather than a parameter, so it must be set before the
	 * chart is drawn.
	 */
	private List<HistoryHour> history_hour_list;
	private LinearLayout layout_bg;
	private LinearLayout layout_content;
	private RelativeLayout layout_chart_day, layout_circle;
	private int circle_width, circle_height;
	private VerticalTextView map_step, map_cal;

	private CircleProgressBar progress_goal_percent;
	private MagicTextView text_goal_percent;
	private MagicTextView text_step;
	private MagicTextView text_kals;
	private TextView text_goal, text_goal_num, text_step_default;
	private TextView text_kcal_default, text_distance_default;
	private MagicTextView text_distance;
	private ImageView image_share, image_kcal, image_step, image_distance;

	private TextView text_percent_lable;
	private AlertDialog dialog_share;

	/**
	 * Activities able to receive a share, keyed by activity class name, as built by
	 * ShareHelper.setShareApp. The Weibo, Facebook and Twitter handlers look entries up here.
	 */
	private Map<String, ResolveInfo> mapResolveInfo;

	/**
	 * Both are replaced on each chart draw by the values that ChartHelper builds.
	 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	private OnHomeUpdateListener mCallback;

	/**
	 * currentDate is the day shown on the current page. todayDate is refreshed in onResume,
	 * onHiddenChanged and updateHomeFragment, and it is the upper bound when stepping forward.
	 */
	private Calendar currentDate, todayDate;
	// wish goal : walking
	private int goalStep = 10000;
	/** profile ID */
	private int profileID = -1;
	/**
	 * Hour slots of the day being filled, keyed by Calendar. setHistoryListData overwrites the
	 * slots that have database records.
	 */
	private Map<Calendar, HistoryHour> map;

	private MyApp mApp;

	/**
	 * Pager touch coordinates recorded on down, up and move. Their differences decide between a
	 * vertical swipe, a tap and a horizontal swipe.
	 */
	private int startX, endX, currentX;
	private int endY, startY;

	private View decorView = null;
	/**
	 * Set when the date picker has already written the chosen day into currentDate and the pager
	 * is being moved one page. instantiateItem then shows currentDate as it is instead of stepping
	 * it by one day, and clears the flag.
	 */
	private boolean isSetDated = false;

	private LoopViewPager viewPager;
	/**
	 * The three inflated page views. Pager positions 0 to 2 index into this list.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Position most recently passed to instantiateItem. setStepInformation compares it with 0.
	 */
	private int viewPagerPosition = 0;

	/**
	 * Direction of the last swipe or arrow move. right means the content moved right, so
	 * instantiateItem steps back a day; left steps forward a day. While both are false,
	 * initViewPager(int) still fills new pages.
	 */
	private boolean right = false, left = false;

	/**
	 * Pending-tap flags. A control sets its flag on touch while the drawer is closed, and the
	 * pager consumes it on ACTION_UP when the horizontal movement is under 50 px.
	 */
	private boolean isTouchSync = false;
	private boolean isTouchDate = false, isTouchDateLeft = false, isTouchDateRight = false;
	private boolean isTouchShare = false;
	/**
	 * Static mirror of the last hidden state reported to onHiddenChanged.
	 */
	public static boolean isHomeHidden = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// profileID and currentDate are set before initViewPager because page filling from the
		// adapter reads both of them. The final initUI binds the widget fields to page 0.
		View view = inflater.inflate(R.layout.fragment_home_viewpager, container, false);
		profileID = MainActivity.initProfileID(getActivity());
		currentDate = CalendarHelper.getToday();
		// mCallback is available here because onAttach runs before onCreateView in the fragment
		// lifecycle.
		mCallback.onDateUpdate(currentDate);
		mapResolveInfo = ShareHelper.setShareApp(getActivity());
		mApp = (MyApp) getActivity().getApplication();
		initLocaleBroadcast();
		initWeChat();
		initViewPager(view);
		initUI(viewList.get(0));
		return view;
	}

	@Override
	public void upDateText() {
		Log.i("mainactivity", "home upDateText");
		text_kcal_default.setText(R.string.Movement_Kcal);
		text_step_default.setText(R.string.Movement_Steps);
	}

	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHomeHidden = hidden;
		if (!hidden) {
			if (!hidden) {
				todayDate = CalendarHelper.getToday();
				mCallback.onDateUpdate(currentDate);
				initUI(viewList.get(currentItem));
				changeUint();
			}
		}
	}

	@Override
	public void onResume() {
		// Refreshes todayDate and refills all three pages. The false arguments keep currentDate
		// and skip the sync-style display.
		super.onResume();
		Log.i(TAG, "HOME ONRESUME");
		todayDate = CalendarHelper.getToday();
		initUI(viewList.get(currentItem));
		updateHomeFragment(false, false);
	}

	/**
	 * Recomputes distance from the step count already shown, so it reflects a unit change without
	 * a database query. text_step must hold a plain integer for parseInt; empty text gives 0.00.
	 * Unit 1 selects the mile label and any other value selects km.
	 */
	private void changeUint() {
		double distance = 0;
		int uint = ProfileHelper.getUnit();
		if (!text_step.getText().toString().equals("")) {
			distance = CalculateHelper.calculateDistance(getActivity(), Integer.parseInt(text_step.getText().toString()), uint);
		}

		text_distance.setText(FormatHelper.df_0_00().format(distance));
		if (uint == 1) {
			text_distance_default.setText(getString(R.string.Movement_mile));
		} else {
			text_distance_default.setText(getString(R.string.Movement_Km));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouchLeft = false;
		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		switch (v.getId()) {
		case R.id.button_date_left:
			isTouchDateLeft = true;
			if (slidingdrawer.isOpened()) {
				actionClickDateLeft();
				isTouchDateLeft = false;
			}
			break;
		case R.id.text_date:
			isTouchDate = true;
			if (slidingdrawer.isOpened()) {
				actionClickTextDate();
				isTouchDate = false;
			}
			break;
		case R.id.button_date_right:
			isTouchDateRight = true;
			if (slidingdrawer.isOpened()) {
				actionClickDateRight();
				isTouchDateRight = false;
			}
			break;
		case R.id.image_share:
			isTouchShare = true;
			if (slidingdrawer.isOpened()) {
				checkSharePermession();
				isTouchShare = false;
			}
			break;
		case R.id.layout_circle:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouchSync = true;
			}
			break;
		case R.id.viewPager:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = (int) event.getX();
				startY = (int) event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				endX = (int) event.getX();
				endY = (int) event.getY();
				// Upward swipe: more than 100 px up with under 100 px sideways drift. For example,
				// down at (200, 800) and up at (230, 650) gives dy 150 and dx 30, so the drawer
				// opens.
				if ((startY - endY) > 100 && (endX - startX) < 100 && (endX - startX) > -100) {
					if (!slidingdrawer.isOpened()) {
						slidingdrawer.animateOpen();
					}
				} else if ((endX - startX) < 50 && (endX - startX) > -50) {
					if (isTouchSync) {
						mCallback.onHomeStartSync();
						isTouchSync = false;
					} else if (isTouchDate) {
						actionClickTextDate();
						isTouchDate = false;
					} else if (isTouchDateLeft) {
						actionClickDateLeft();
						isTouchDateLeft = false;
					} else if (isTouchDateRight) {
						actionClickDateRight();
						isTouchDateRight = false;
					} else if (isTouchShare) {
						checkSharePermession();
						isTouchShare = false;
					}
				} else if (endX > startX) {
					right = true;
					left = false;
				} else {
					left = true;
					right = false;
					// A leftward swipe while showing today or later is consumed, so the pager
					// cannot move to a future day, and all pending taps are dropped.
					if (currentDate.equals(CalendarHelper.getToday()) || currentDate.after(CalendarHelper.getToday())) {
						isTouchLeft = true;
						isTouchSync = false;
						isTouchDate = false;
						isTouchDateLeft = false;
						isTouchDateRight = false;
						isTouchShare = false;
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// During a drag, a leftward move on today or later is consumed, and any move is
				// consumed while the drawer is open.
				currentX = (int) event.getX();
				if (!slidingdrawer.isOpened()) {
					if (currentX < startX) {
						if (currentDate.equals(CalendarHelper.getToday()) || currentDate.after(CalendarHelper.getToday())) {
							isTouchLeft = true;
						}
					}
				} else {
					// the pager does not scroll while the drawer is open
					isTouchLeft = true;
				}
			}
			return isTouchLeft;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			mCallback = (OnHomeUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHomeUpdateListener");
		}
		super.onAttach(activity);
	}

	/**
	 * onDateUpdate receives the newly selected day. onHomeStartSync is requested by a tap on the
	 * progress circle.
	 */
	public interface OnHomeUpdateListener {
		public void onDateUpdate(Calendar currentDate);

		public void onHomeStartSync();
	}

	/**
	 * Binds the target page and fills it with currentDate shifted by -1, 0 or +1 day according to
	 * itemPageType. Calendar.set leaves fields unnormalized, so on a lenient calendar day 0 of
	 * March resolves to the last day of February.
	 */
	private void updatePage(int currentItem, int itemPageType, boolean isUpdateBySync) {
		Calendar cal = Calendar.getInstance();
		cal = CalendarHelper.setDayFormat(cal);
		initUI(viewList.get(currentItem));
		cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));

		// Year and month are copied before the day so the day offset is applied within
		// currentDate's month.
		switch (itemPageType) {
		case PAGE_CURRENT:
			cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));
			break;
		case PAGE_LEFT:
			cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - 1);
			break;
		case PAGE_RIGHT:
			cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) + 1);
			break;
		default:
			break;
		}

		CalendarHelper.setDateInformation(getActivity(), cal, text_date);
		getDataAndUpdateUI(cal, isUpdateBySync);
	}

	/** fill a page when it is first created, only before any swipe */
	private void initViewPager(int position) {
		// Position 1, to the right of page 0, gets the next day and position 2 wraps to the left
		// with the previous day, the same ring layout that updateViewPager uses. In these cases
		// only the day comes from currentDate; year, month and time of day come from the clock.
		if (!left && !right) {
			switch (position) {
			case 0:
				initUI(viewList.get(0));
				CalendarHelper.setDateInformation(getActivity(), currentDate, text_date);
				getDataAndUpdateUI(currentDate, false);
				break;
			case 1: {
				initUI(viewList.get(1));
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) + 1);
				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
				getDataAndUpdateUI(cal, false);
				break;
			}
			case 2: {
				initUI(viewList.get(position));
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - 1);
				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
				getDataAndUpdateUI(cal, false);
				break;
			}
			default:
				break;
			}
		}
	}

	private void initViewPager(View view) {
		// The three pages are inflated from one layout. A throwaway LinearLayout is passed only so
		// layout params resolve, with attach set to false.
		viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);

		LayoutInflater inflater2 = LayoutInflater.from(getActivity());
		View v1 = inflater2.inflate(R.layout.fragment_home, new LinearLayout(getActivity()), false);
		View v2 = inflater2.inflate(R.layout.fragment_home, new LinearLayout(getActivity()), false);
		View v3 = inflater2.inflate(R.layout.fragment_home, new LinearLayout(getActivity()), false);

		viewList.add(v1);
		viewList.add(v2);
		viewList.add(v3);

		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(MyPagerAdapter);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Asks the parent not to intercept touches, so the pager and onTouch receive horizontal
		// and vertical gestures.
		viewPager.getParent().requestDisallowInterceptTouchEvent(true);
		// The page listener only logs. Date stepping on a page change is handled in
		// instantiateItem.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e("onPageSelected", "position:" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Fills the current page with currentDate, then its ring neighbours. For current page c, page
	 * (c+2)%3 gets the previous day and (c+1)%3 the next: c=1 gives 0 and 2, c=2 gives 1 and 0.
	 * After it returns, the widget fields are bound to the last page filled, the next-day page.
	 */
	private void updateViewPager(boolean isUpdateBySync) {
		updatePage(currentItem, PAGE_CURRENT, isUpdateBySync);
		if (currentItem == 0) {
			updatePage(2, PAGE_LEFT, isUpdateBySync);
			updatePage(1, PAGE_RIGHT, isUpdateBySync);
		} else if (currentItem == 1) {
			updatePage(0, PAGE_LEFT, isUpdateBySync);
			updatePage(2, PAGE_RIGHT, isUpdateBySync);
		} else if (currentItem == 2) {
			updatePage(1, PAGE_LEFT, isUpdateBySync);
			updatePage(0, PAGE_RIGHT, isUpdateBySync);
		}
	}

	/**
	 * Pages are never removed, because destroyItem is empty, so the three views stay in the
	 * container.
	 */
	private PagerAdapter MyPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Fills the page through initViewPager(int) only while no swipe direction has been
			// recorded.
			viewPagerPosition = position;
			Log.e("instantiateItem", "position:" + position);
			initViewPager(position);
			// addView throws when the page view already has a parent, which happens once pages
			// stay attached. The empty catch lets instantiation go on.
			try {
				((LoopViewPager) container).addView(viewList.get(position));

			} catch (Exception e) {
			}

			// A changed current item with a neighbour being instantiated means the user moved a
			// page. currentDate is then set from the picker, stepped back a day, or stepped
			// forward only while it is before today, and both neighbours are refilled around the
			// new current item.
			currentItem = viewPager.getCurrentItem();
			if (currentItem != lastItem) {

				if (position != currentItem) {
					if (isSetDated) {
						initUI(viewList.get(currentItem));
						CalendarHelper.setDateInformation(getActivity(), currentDate, text_date);
						getDataAndUpdateUI(currentDate, false);
						isSetDated = false;
					} else if (right) {
						currentDate = CalendarHelper.minADay(currentDate);
					} else if (left) {
						if (currentDate.before(todayDate)) {
							currentDate = CalendarHelper.addADay(currentDate);
						}
					}
					if (currentItem == 0) {
						updatePage(2, PAGE_LEFT, false);
						updatePage(1, PAGE_RIGHT, false);
					} else if (currentItem == 1) {
						updatePage(0, PAGE_LEFT, false);
						updatePage(2, PAGE_RIGHT, false);
					} else if (currentItem == 2) {
						updatePage(1, PAGE_LEFT, false);
						updatePage(0, PAGE_RIGHT, false);
					}
					lastItem = currentItem;
				}

				// The host is told the date whenever the current item differs from the last one
				// recorded, even when no step was applied.
				mCallback.onDateUpdate(currentDate);
			}
			// Any instantiation clears pending taps, so a gesture that changed pages never also
			// fires a tap action.
			isTouchSync = false;
			isTouchDate = false;
			isTouchDateLeft = false;
			isTouchDateRight = false;
			isTouchShare = false;

			return viewList.get(position);

		}

	};

	private int lastItem;
	private int currentItem;

	/**
	 * Day offsets for updatePage: current, previous and next day.
	 */
	private final int PAGE_CURRENT = 0;
	private final int PAGE_LEFT = 1;
	private final int PAGE_RIGHT = 2;

	/** set step data to UI */
	private synchronized void setStepInformation(Calendar currentDate, List<HistoryHour> history_hour_list, boolean isUpdateBySync) {
		int step = 0, goalPercent = 0;
		if (history_hour_list != null && history_hour_list.size() > 0) {
			for (HistoryHour historyHour : history_hour_list) {
				if (historyHour != null) {
					int stepHour = historyHour.getStep();
					if (stepHour > 0) {
						step += historyHour.getStep();
					}
				}
			}
		}

		// Goal choice: a future day uses the profile goal; today or a past day uses the stored
		// goal if present. With no stored goal, today uses the profile goal and earlier days use
		// 10000, and that value is inserted so later views of the day reuse it. Without a profile,
		// goalStep keeps its previous value.
		if (profileID != -1) {
			Goal goal = DatabaseProvider.queryGoal(getActivity(), profileID, currentDate);
			if (currentDate.after(CalendarHelper.getToday())) {
				goalStep = ProfileHelper.getGoalStep();
			} else {
				if (goal != null) {
					goalStep = goal.getStep();
				} else {
					if (currentDate.equals(CalendarHelper.getToday()) || currentDate.after(CalendarHelper.getToday())) {
						goalStep = ProfileHelper.getGoalStep();
					} else {
						goalStep = 10000;
					}
					if (!currentDate.after(CalendarHelper.getToday())) {
						goal = new Goal();
						goal.setDate(currentDate);
						goal.setStep(goalStep);
						goal.setBurn(0);
						goal.setSleep(0);
						DatabaseProvider.insertGoal(getActivity(), profileID, goal);
					}

				}
			}
		}
		// Integer percent: 7500 steps against 10000 gives 75, and 25000 against 2000 gives 1250,
		// which is capped at 999. A zero goal leaves 0.
		if (goalStep != 0) {
			goalPercent = step * 100 / goalStep;
		}
		if (goalPercent > 999) {
			goalPercent = 999;
		}

		// set data
		text_goal.setText(getString(R.string.Movement_goal));
		text_goal_num.setText(String.valueOf(goalStep));
		int uint = ProfileHelper.getUnit();
		double distance = CalculateHelper.calculateDistance(getActivity(), step, uint);
		if (uint == 1) {
			text_distance_default.setText(getString(R.string.Movement_mile));
		} else {
			text_distance_default.setText(getString(R.string.Movement_Km));
		}
		// For today refreshed by sync, values are passed with 0 as the first argument. In every
		// other case both arguments are the final value, and the two branches inside the non-sync
		// case do the same thing.
		if (currentDate.equals(CalendarHelper.getToday())) {
			if (isUpdateBySync) {
				text_kals.setValue(0, (int) CalculateHelper.calculateBurn(getActivity(), step));
				text_distance.setValue(0, distance);
				text_step.setValue(0, step);
				text_goal_percent.setValue(0, Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
				progress_goal_percent.setProgress(0, Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
			} else {
				if (viewPagerPosition == 0 && !right && !left) {
					text_kals.setText(String.valueOf((int) CalculateHelper.calculateBurn(getActivity(), step)));
					text_distance.setText(FormatHelper.df_0_00().format(distance));
					text_step.setValue(step, step);
					text_goal_percent.setValue(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
							Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
					progress_goal_percent.setEverProgress(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
							Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
				} else {
					text_kals.setText(String.valueOf((int) CalculateHelper.calculateBurn(getActivity(), step)));
					text_distance.setText(FormatHelper.df_0_00().format(distance));
					text_step.setValue(step, step);
					text_goal_percent.setValue(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
							Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
					progress_goal_percent.setEverProgress(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
							Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
				}
			}

		} else {
			text_kals.setText(String.valueOf((int) CalculateHelper.calculateBurn(getActivity(), step)));
			text_distance.setText(FormatHelper.df_0_00().format(distance));
			text_step.setValue(step, step);
			text_goal_percent.setValue(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
					Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
			progress_goal_percent.setEverProgress(Integer.parseInt(FormatHelper.df_0.format(goalPercent)),
					Integer.parseInt(FormatHelper.df_0.format(goalPercent)));
		}
		// set chart data
		showAwakeDayChart(currentDate);
	}

	/**
	 * With the drawer open, currentDate steps back a day and only the current page's date label is
	 * rewritten; step figures are not reloaded in this branch. With it closed, right is recorded
	 * and the pager moves one page left, where instantiateItem subtracts the day.
	 */
	private void actionClickDateLeft() {
		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		if (slidingdrawer.isOpened()) {
			currentDate = CalendarHelper.minADay(currentDate);
			mCallback.onDateUpdate(currentDate);
			initUI(viewList.get(currentItem));

			Calendar cal = Calendar.getInstance();
			cal = CalendarHelper.setDayFormat(cal);
			cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
			cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));

			CalendarHelper.setDateInformation(getActivity(), cal, text_date);
		} else {
			right = true;
			left = false;
			switch (currentItem) {
			case 0:
				viewPager.setCurrentItem(-1, true);
				break;
			case 1:
				viewPager.setCurrentItem(0, true);
				break;
			case 2:
				viewPager.setCurrentItem(1, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens a date picker seeded with currentDate. On selection, the old day is kept in
	 * currentTemp and the picked day is written into currentDate in place, with a future day
	 * clamped to todayDate.
	 */
	protected void actionClickTextDate() {
		MyDatePickerDialog Dlg = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				Calendar currentTemp = Calendar.getInstance();
				currentTemp = CalendarHelper.setDayFormat(currentTemp);
				currentTemp.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
				currentTemp.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
				currentTemp.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));

				currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				currentDate.set(Calendar.MONTH, monthOfYear);
				currentDate.set(Calendar.YEAR, year);

				if (currentDate.after(todayDate)) {
					currentDate.set(Calendar.DAY_OF_MONTH, todayDate.get(Calendar.DAY_OF_MONTH));
					currentDate.set(Calendar.MONTH, todayDate.get(Calendar.MONTH));
					currentDate.set(Calendar.YEAR, todayDate.get(Calendar.YEAR));
				}

				SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
				// With the drawer open, all three pages are refilled directly. Otherwise
				// isSetDated is set and the pager moves one page towards the picked day. Picking
				// the same day does nothing.
				if (slidingdrawer.isOpened()) {
					mCallback.onDateUpdate(currentDate);
					updateViewPager(false);
				} else {
					if (currentDate.after(currentTemp)) {
						isSetDated = true;
						actionClickDateRight();
					} else if (currentDate.before(currentTemp)) {
						isSetDated = true;
						actionClickDateLeft();
					}
				}

			}
		}, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
		DatePicker dp = Dlg.getDatePicker();
		// Caps the picker at the current moment so future days cannot be chosen, and blocks focus
		// on the picker's inner fields.
		dp.setMaxDate(Calendar.getInstance().getTimeInMillis());
		dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Dlg.show();
	}

	/**
	 * With the drawer open, the date advances only while it is before today, and only the label is
	 * rewritten. With it closed, left is recorded and the pager moves one page right. isSetDated
	 * skips the today check because the picked day was already clamped.
	 */
	private void actionClickDateRight() {
		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		if (slidingdrawer.isOpened()) {
			if (currentDate.before(todayDate)) {
				currentDate = CalendarHelper.addADay(currentDate);
				mCallback.onDateUpdate(currentDate);
				initUI(viewList.get(currentItem));

				Calendar cal = Calendar.getInstance();
				cal = CalendarHelper.setDayFormat(cal);
				cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));

				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
			}
		} else {
			right = false;
			left = true;
			if (isSetDated) {
				switch (currentItem) {
				case 0:
					viewPager.setCurrentItem(1, true);
					break;
				case 1:
					viewPager.setCurrentItem(2, true);
					break;
				case 2:
					viewPager.setCurrentItem(3, true);
					break;
				default:
					break;
				}
			} else {
				if (!currentDate.equals(todayDate) && !currentDate.after(todayDate)) {
					switch (currentItem) {
					case 0:
						viewPager.setCurrentItem(1, true);
						break;
					case 1:
						viewPager.setCurrentItem(2, true);
						break;
					case 2:
						viewPager.setCurrentItem(3, true);
						break;
					default:
						break;
					}
				}

			}
		}
	}

	/**
	 * On API 23 and above the storage permission is requested when missing, and
	 * onRequestPermissionsResult continues the share only if it is granted. Older versions share
	 * directly.
	 */
	private void checkSharePermession() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUECT_CODE_EXTERNAL_STORAGE);
			} else {
				actionClickShare();
			}
		} else {
			actionClickShare();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUECT_CODE_EXTERNAL_STORAGE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			actionClickShare();
		}
	}

	/**
	 * The decor view's drawing cache is destroyed first so a fresh screenshot is taken. The bitmap
	 * is kept in bmp for the share handlers, and the dialog opens only when a capture exists.
	 */
	private void actionClickShare() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View decorview = getActivity().getWindow().getDecorView();
		decorview.destroyDrawingCache();
		decorview.setDrawingCacheEnabled(true);
		bmp = decorview.getDrawingCache();
		if (bmp != null) {
			showShareSelectDialog();
		}
	}

	private IWXAPI api;

	/**
	 * shareTo 0 posts to the timeline (moments) and 1 sends to a chat (friend); other values leave
	 * the request's default scene. The message carries the screenshot plus a 90x150 scaled
	 * thumbnail. The dialog is dismissed whenever the client is installed, and a toast is shown
	 * when it is not.
	 */
	private void shareToWeChat(int shareTo) {
		if (api.isWXAppInstalled()) {
			if (bmp != null) {
				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 150, true);
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				msg.title = "abc-title";

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;

				switch (shareTo) {
				case 0:
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					break;
				case 1:
					req.scene = SendMessageToWX.Req.WXSceneSession;
					break;
				default:
					break;
				}

				api.sendReq(req);
			}
			DialogHelper.dismissDialog(dialog_share);
		} else {
			Toast.makeText(getActivity(), getString(R.string.Dialog_No_WeChat), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Transaction id is the type followed by the current millisecond count, for example "img" plus
	 * the millis. A null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Creates and registers the API object that shareToWeChat uses, so it must run before any
	 * share, as onCreateView ensures.
	 */
	private void initWeChat() {
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void actionClickWechatFriend() {
		shareToWeChat(1);

	}

	private void actionClickWechatMoments() {
		shareToWeChat(0);
	}

	/**
	 * Looks up the Weibo composer by activity class name and shares the screenshot to it. A
	 * missing entry or activity name shows a toast, and a null map does nothing.
	 */
	private void actionClickXinlangWebo() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo.get("com.sina.weibo.composerinde.ComposerDispatchActivity");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(), getString(R.string.Dialog_No_Weibo), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.Dialog_No_Weibo), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shares to QQ when ShareHelper reports the client as available. The screenshot is written to
	 * a local path for the request, and mIUiListener dismisses the dialog on completion.
	 */
	private void actionClickZoon() {
		// share zoon

		if (ShareHelper.isQQClientAvailable(getContext())) {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
			Bundle params = new Bundle();
			params.putInt("req_type", 5);
			params.putString("title", getString(org.xclcharts.chart.R.string.app_name));
			params.putString("imageLocalUrl", ShareHelper.getImagePath(getActivity(), bmp));
			mTencent.shareToQQ(getActivity(), params, mIUiListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.Dialog_No_QQ_zone), Toast.LENGTH_SHORT).show();
		}

	}

	private void actionClickFacebook() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo.get("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(), getString(R.string.Dialog_No_Facebook), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.Dialog_No_Facebook), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void actionClickTwitter() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo.get("com.twitter.android.composer.ComposerActivity");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(), getString(R.string.Dialog_No_Twitter), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.Dialog_No_Twitter), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A Chinese-language locale shows six share targets. Any other locale shows only Facebook and
	 * Twitter. The dialog is stored in dialog_share so handlers can dismiss it, and a touch
	 * outside cancels it.
	 */
	private void showShareSelectDialog() {
		if (Locale.getDefault().getLanguage().equals("zh")) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.view_share_select, new LinearLayout(getActivity()), false);
			TextView text_wechat_friend = (TextView) view.findViewById(R.id.text_wechat_friend);
			TextView text_wechat_moments = (TextView) view.findViewById(R.id.text_wechat_moments);
			TextView text_xinlang_webo = (TextView) view.findViewById(R.id.text_xinlang_webo);
			TextView text_qq_zoon = (TextView) view.findViewById(R.id.text_qq_zoon);
			TextView text_facebook = (TextView) view.findViewById(R.id.text_facebook);
			TextView text_twitter = (TextView) view.findViewById(R.id.text_twitter);
			text_wechat_friend.setOnClickListener(myOnClickListener);
			text_wechat_moments.setOnClickListener(myOnClickListener);
			text_xinlang_webo.setOnClickListener(myOnClickListener);
			text_qq_zoon.setOnClickListener(myOnClickListener);
			text_facebook.setOnClickListener(myOnClickListener);
			text_twitter.setOnClickListener(myOnClickListener);

			dialog_share = new AlertDialog.Builder(getActivity()).setView(view).show();
			dialog_share.setCanceledOnTouchOutside(true);
		} else {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.view_share_select_en, new LinearLayout(getActivity()), false);
			TextView text_facebook = (TextView) view.findViewById(R.id.text_facebook);
			TextView text_twitter = (TextView) view.findViewById(R.id.text_twitter);
			text_facebook.setOnClickListener(myOnClickListener);
			text_twitter.setOnClickListener(myOnClickListener);
			dialog_share = new AlertDialog.Builder(getActivity()).setView(view).show();
			dialog_share.setCanceledOnTouchOutside(true);
		}

	}

	/**
	 * Dispatches a tap in the share dialog by view id to the matching share action.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_wechat_friend:
				actionClickWechatFriend();
				break;
			case R.id.text_wechat_moments:
				actionClickWechatMoments();
				break;
			case R.id.text_xinlang_webo:
				actionClickXinlangWebo();
				break;
			case R.id.text_qq_zoon:
				actionClickZoon();
				break;
			case R.id.text_facebook:
				actionClickFacebook();
				break;
			case R.id.text_twitter:
				actionClickTwitter();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Only completion dismisses the share dialog. Errors and cancellation are logged and leave it
	 * open.
	 */
	private IUiListener mIUiListener = new IUiListener() {

		@Override
		public void onError(UiError uiError) {
			Log.e(TAG, "onError");
		}

		@Override
		public void onComplete(Object o) {
			DialogHelper.dismissDialog(dialog_share);
		}

		@Override
		public void onCancel() {
			Log.e(TAG, "onCancel");
		}
	};

	/**
	 * Without a profile (-1) nothing is loaded and the page keeps its previous values. Otherwise
	 * the day's hour records are merged into a full set of hour slots before rendering.
	 */
	private void getDataAndUpdateUI(Calendar currentDate, boolean isUpdateBySync) {
		if (profileID != -1) {
			List<HistoryHour> history_hour_list_database = getCurrentDayHistoryList(currentDate);
			map = CalendarHelper.getHourMap_activity(getActivity(), currentDate);
			history_hour_list = setHistoryListData(map, history_hour_list_database);
			setStepInformation(currentDate, history_hour_list, isUpdateBySync);
		}
	}

	/**
	 * Each record whose date equals a map key replaces that slot, records outside the map are
	 * dropped, and empty slots become a HistoryHour holding only the date. The passed map is
	 * modified, the result follows its key iteration order, and a null argument gives an empty
	 * list.
	 */
	public static List<HistoryHour> setHistoryListData(Map<Calendar, HistoryHour> map, List<HistoryHour> historyList) {
		List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
		if (historyList != null && map != null) {
			for (HistoryHour history_hour : historyList) {
				Calendar history_datetime = history_hour.getDate();
				if (map.containsKey(history_datetime)) {
					map.put(history_datetime, history_hour);
				}
			}

			Set<Calendar> keySet = map.keySet();

			for (Calendar key : keySet) {
				HistoryHour history = map.get(key);
				if (history == null) {
					history = new HistoryHour();
					history.setDate(key);
				}
				historyHourList.add(history);
			}
		}

		return historyHourList;
	}

	/**
	 * The range from getTodayToTomorrow is queried from element 0 to element 1. Without a profile
	 * an empty list is returned.
	 */
	private List<HistoryHour> getCurrentDayHistoryList(Calendar currentDate) {
		List<HistoryHour> history_hour_list = null;
		Calendar[] calArray = CalendarHelper.getTodayToTomorrow(currentDate);

		if (profileID != -1) {
			history_hour_list = (List<HistoryHour>) DatabaseProvider.queryHistoryHour(getActivity(), profileID, calArray[0], calArray[1]);
		} else {
			history_hour_list = new ArrayList<HistoryHour>();
		}
		return history_hour_list;
	}

	/**
	 * Replaces the previous chart on the bound page with a smoothed line chart of the field
	 * history_hour_list, passing the index of its last slot to the renderer.
	 */
	private void showAwakeDayChart(Calendar currentDate) {

		// line chart of the day's steps
		layout_chart_day.removeAllViews();
		ChartHelper.setLineColor(getResources().getColor(R.color.map_step_color));
		mDataset = ChartHelper.setDataset_chart_progress_day_awake(getActivity(), this.history_hour_list);
		mRenderer = ChartHelper.setRenderer_chart_today(getActivity(), this.history_hour_list, MyApp.getIntance().face,
				this.history_hour_list.size() - 1, currentDate);

		mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, ChartHelper.SMOTHNESS);
		String text_step = map_step.getText().toString();
		int length = text_step.getBytes().length;
		// Label rotation depends on the step label's byte length in the default charset. A
		// three-letter ASCII label is 3 bytes and stays horizontal, while a two-character CJK
		// label is 6 bytes in UTF-8 and is turned 90 degrees.
		if (text_step.getBytes().length > 3) {
			map_step.setDegrees(90);
			map_cal.setDegrees(90);
		} else {
			map_cal.setDegrees(90);
			map_step.setDegrees(0);
		}
		layout_chart_day.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Latest screenshot from actionClickShare, read by every share handler.
	 */
	private Bitmap bmp;

	/**
	 * Labels use the app typeface and numeric values use face_number.
	 */
	private void initTextFont() {
		text_date.setTypeface(MyApp.getIntance().face);
		text_kcal_default.setTypeface(MyApp.getIntance().face);
		text_step.setTypeface(MyApp.getIntance().face_number);
		text_distance.setTypeface(MyApp.getIntance().face_number);
		text_goal_percent.setTypeface(MyApp.getIntance().face_number);

		text_kals.setTypeface(MyApp.getIntance().face_number);

		text_goal.setTypeface(MyApp.getIntance().face);
		text_goal_num.setTypeface(MyApp.getIntance().face_number);
		text_step_default.setTypeface(MyApp.getIntance().face);

		text_distance_default.setTypeface(MyApp.getIntance().face);
	}

	/**
	 * Re-binds every widget field to the given page, re-registers this fragment as touch listener
	 * on its controls, and re-applies labels, fonts and colours. Because the fields are shared,
	 * later writes go to whichever page was bound last.
	 */
	private void initUI(View view) {
		// textview
		text_goal_percent = (MagicTextView) view.findViewById(R.id.text_goal_percent);
		text_step = (MagicTextView) view.findViewById(R.id.text_step);
		text_kals = (MagicTextView) view.findViewById(R.id.text_kcal);
		text_goal = (TextView) view.findViewById(R.id.text_goal);
		text_goal_num = (TextView) view.findViewById(R.id.text_goal_num);
		text_date = (TextView) view.findViewById(R.id.text_date);
		text_distance = (MagicTextView) view.findViewById(R.id.text_distance);
		text_distance.setFnum(FormatHelper.df_0_00());

		text_step_default = (TextView) view.findViewById(R.id.text_step_defalut);
		text_kcal_default = (TextView) view.findViewById(R.id.text_kcal_default);
		text_distance_default = (TextView) view.findViewById(R.id.text_distance_default);
		layout_bg = (LinearLayout) view.findViewById(R.id.layout_bg);
		layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
		upDateText();
		// Button
		button_date_left = (TextView) view.findViewById(R.id.button_date_left);
		button_date_right = (TextView) view.findViewById(R.id.button_date_right);

		progress_goal_percent = (CircleProgressBar) view.findViewById(R.id.progress_goal_percent);

		image_share = (ImageView) view.findViewById(R.id.image_share);
		image_kcal = (ImageView) view.findViewById(R.id.image_kcal);
		image_step = (ImageView) view.findViewById(R.id.image_step);
		image_distance = (ImageView) view.findViewById(R.id.image_distance);

		text_percent_lable = (TextView) view.findViewById(R.id.text_percent_lable);

		layout_circle = (RelativeLayout) view.findViewById(R.id.layout_circle);
		layout_circle.setOnTouchListener(this);
		text_date.setOnTouchListener(this);
		button_date_left.setOnTouchListener(this);
		button_date_right.setOnTouchListener(this);
		image_share.setOnTouchListener(this);

		map_step = (VerticalTextView) view.findViewById(R.id.map_step);
		map_cal = (VerticalTextView) view.findViewById(R.id.map_cal);

		layout_chart_day = (RelativeLayout) view.findViewById(R.id.layout_chart_day);

		initTextFont();
		checkDifferent();
	}

	/**
	 * Applies the watch-style colours, icons and arrow drawables to the bound page. The left
	 * arrow's drawable sits on its right side and the right arrow's on its left.
	 */
	private void checkDifferent() {
		layout_content.setBackgroundResource(R.color.white);

		layout_bg.setBackgroundResource(R.drawable.image_home_layout_bg);
		int[] colors = new int[] { getResources().getColor(R.color.circle_top_watch),
				getResources().getColor(R.color.circle_bottom_watch) };

		text_kals.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_kcal_default.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_step.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_step_default.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_distance.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_distance_default.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_goal_percent.setTextColor(getResources().getColor(R.color.watch_new_me_profile_gender));
		text_goal.setTextColor(getResources().getColor(R.color.watch_new_act_text_color));
		text_date.setTextColor(getResources().getColor(R.color.watch_new_act_date_color));
		text_percent_lable.setTextColor(getResources().getColor(R.color.watch_new_me_profile_gender));

		image_kcal.setImageResource(R.drawable.image_home_watch_kcal);
		image_step.setImageResource(R.drawable.image_home_watch_step);
		image_distance.setImageResource(R.drawable.image_home_watch_distance);
		button_date_left.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.button_home_watch_left_arrow), null);
		button_date_right.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.button_home_watch_right_arrow), null, null, null);

		image_share.setImageResource(R.drawable.image_home_watch_share);

	}

	/**
	 * Entry point for the host after a sync or a day rollover. isDateChanged resets the view to
	 * today, and isUpdateBySync is passed through to setStepInformation for today's display.
	 */
	public void updateHomeFragment(boolean isUpdateBySync, boolean isDateChanged) {
		Log.i(TAG, "update home fragment");
		if (isDateChanged) {
			currentDate = CalendarHelper.getToday();
			todayDate = CalendarHelper.getToday();
			Log.i("changeSync", "update_currentDate:" + currentDate.toString());
		}
		updateViewPager(isUpdateBySync);
	}
}
