/*
 * Shows one day of heart-rate data in a looping three-page pager, runs live heart-rate tests
 * against the watch through the app's BLE service, and shares a screenshot of the screen. The
 * pages are reused, and the view fields point at whichever page initUI bound last, so every
 * refresh calls initUI first and then loads data for a date worked out from currentDate. A live
 * test starts in startTest, or in startTestByBound when the watch starts it. Samples arrive
 * through heartBLEBroadcastReceiver and receiveHeart, which writes them to the database and the
 * in-memory lists, and the test ends in stopTest, whose worker thread saves or deletes the samples
 * and posts message 22 or 33 back to myHandler. Touch handling is split: child views only set
 * isTouch flags, and the pager's finger-up decides whether the gesture was a tap, a swipe or an
 * upward swipe that opens the drawer.
 */
package com.selmemex.smart_movement.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.ParserHelper;
import com.selmemex.smart_movement.helper.ShareHelper;
import com.selmemex.smart_movement.helper.TimerHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.settings.HeartTipFragment;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.view.LoopViewPager;
import com.selmemex.smart_movement.view.MyDatePickerDialog;
import com.selmemex.smart_movement.view.RectView;
import com.selmemex.smart_movement.view.StackBarChart01View;
import com.selmemex.smart_movement.view.ZoomOutPageTransformer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.yundong.trasense.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xclcharts.common.DensityUtil;

public class HeartFragment extends Fragment implements View.OnTouchListener {

	private TextView text_value;

	/**
	 * True while a live test is in progress: startTest and startTestByBound set it, and stopTest
	 * and stopTestByBound clear it. getDataAndUpdateUI reads it to choose whether today's data
	 * comes from the in-memory heartList or from the database.
	 */
	private boolean isUpdateBySync = false;

	/**
	 * -1 means no profile was resolved; each database path in this class checks for it and falls
	 * back to an empty result.
	 */
	private int profileID = -1;

	private GraphicalView mChartView;

	private static String TAG = "HeartFragment";

	/**
	 * Copies the hidden flag from onHiddenChanged, so other classes can tell whether this fragment
	 * is out of view.
	 */
	public static boolean isHomeHidden = false;

	/**
	 * currentDate is the day shown on the current page, and the date buttons, the date picker and
	 * swipes replace or change it. todayDate is refreshed in onCreateView, onResume and
	 * onHiddenChanged and is the upper bound for moving forward.
	 */
	private Calendar currentDate, todayDate;

	/**
	 * Each isTouch flag records which child view got the last touch-down while the drawer was
	 * closed. The pager's ACTION_UP branch in onTouch runs the matching action only if the gesture
	 * turns out to be a tap, and several paths reset all the flags to false.
	 */
	private boolean isTouchDate = false;

	private boolean isTouchDateLeft = false;

	private boolean isTouchDateRight = false;

	private boolean isTouchShare = false;

	private boolean isTouchRect = false;

	private boolean isTouchCharbar = false;

	private boolean isTouchTip = false;

	/**
	 * Debounce for the test button: set on the first touch and cleared by clickTimer one second
	 * later, so more touches within that second do not toggle the test again.
	 */
	private boolean start = false;

	private TextView text_date, button_date_left, button_date_right;

	private TextView text_test;

	private TranslateAnimation ani_line, ani_line_left;

	private RelativeLayout layout_chart_day;

	private TextView text_max, text_average, text_min, text_low, text_normal,
			text_high, text_exorbitant;

	/**
	 * The list passed to setStepInformation; for today during a test it is the same list object as
	 * heartList.
	 */
	private List<Heart> history_hour_list;

	private MediaPlayer mp;

	private ImageView image_tip, image_line, image_line_left, image_share;

	private RelativeLayout layout_average;

	private StackBarChart01View chart_bar;

	private Map<String, ResolveInfo> mapResolveInfo;

	private IWXAPI api;

	private Bitmap bmp;

	private AlertDialog dialog_share;

	/**
	 * listTime and listValue are parallel lists of one test's accepted samples. receiveHeart
	 * appends to both together, and stopTest joins or deletes them, so index i in each describes
	 * the same sample.
	 */
	private List<String> listTime = new ArrayList<String>();

	private List<String> listValue = new ArrayList<String>();

	/**
	 * Live samples of the current test, newest first, because receiveHeart inserts each one at
	 * index 0.
	 */
	private List<Heart> heartList = new ArrayList<Heart>();

	private LoopViewPager viewPager;

	/**
	 * timer_heartValue resends a command every second until the watch answers, and
	 * timer_start_test_success polls for values every second during a test; cancelAllTimer cancels
	 * all four timers.
	 */
	private Timer timer_heartValue, timer_get_heart, timer_start_test_success,
			timer_stop_test;

	private View decorView = null;

	private AnimationDrawable animationDrawable, animationDrawable_bg;

	private MyApp mApp;

	/**
	 * Stored test sessions for the shown day; they feed initValue, showDayChartProcess and the
	 * tap-to-detail logic in onTouch.
	 */
	private ArrayList<HeartProcess> heartProcessList;

	private RectView mRectView;

	/**
	 * The host activity, bound in onAttach; it must be set before onCreateView calls onDateUpdate.
	 */
	private OnHeartUpdateListener mCallback;

	private Timer clickTimer;

	/**
	 * Message code that timerStopTest's timer posts so that stopTest runs on the handler thread.
	 */
	final private int HANDLER_STOP_TEST = 1111;

	private RelativeLayout layout_circle;

	private RelativeLayout heart_layout_bg;

	private LinearLayout layout_content;

	private ImageView layout_circle_bg;

	private Map<Calendar, HistoryHour> map;

	/** 绘图数据 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

	/** 绘图样式 */
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	/** view列表 */
	private ArrayList<View> viewList = new ArrayList<View>();

	int count_receive_rssi = 0;

	private boolean isLostMode = false;

	/**
	 * Receives results from the worker threads and timers so that view work runs on the handler's
	 * looper. Code 22 follows stopTest, 33 follows stopTestByBound, and 99999 delivers today's
	 * data loaded in getDataAndUpdateUI.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_STOP_TEST:
				stopTest();
				break;
			// After stopTest has saved or deleted the samples: clear the sample lists, reset the
			// button and, if still connected, send command 1 and repeat it every second until a
			// reply from the watch cancels the timer.
			case 22:
				System.out.println("case 22");
				listValue.clear();
				listTime.clear();
				Calendar today = CalendarHelper.getToday();
				if (today.equals(currentDate)) {
					// Rebinding to the current page before writing text_test matters, because the
					// view fields may still point at a neighbouring page.
					initUI(viewList.get(currentItem));
				}
				text_test.setText(getString(R.string.Heart_start_test));
				showBarChart(false);
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
					MyApp.getIntance().mService.set_heart((byte) 1);

					startTimerHeartValur((byte) 1);
				}
				mCallback.onHeartStopSync();
				animation(false);
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (animationDrawable_bg != null) {
					animationDrawable_bg.stop();
				}
				updateHeartFragment(false, false);
				break;
			// Same reset as code 22, but no command is sent, because here the watch itself ended
			// the test.
			case 33:
				System.out.println("case 33");
				listValue.clear();
				listTime.clear();
				if (CalendarHelper.getToday().equals(currentDate)) {
					initUI(viewList.get(currentItem));
				}
				text_test.setText(getString(R.string.Heart_start_test));
				showBarChart(false);
				mCallback.onHeartStopSync();
				animation(false);
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (animationDrawable_bg != null) {
					animationDrawable_bg.stop();
				}
				updateHeartFragment(false, false);
				break;
			// processList arrives null when a test was running while the worker queried, so the
			// existing heartProcessList is kept in that case; the chart is then drawn from the
			// live heartList.
			case 99999:
				long date = msg.getData().getLong("date");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(date);
				Log.i("testHeart", "****** currentdate = "
						+ FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
								.format(cal.getTime()));
				if (msg.obj != null) {
					heartProcessList = (ArrayList<HeartProcess>) msg.obj;
				}
				setStepInformation(cal, heartList, true);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_heart_viewpager,
				container, false);

		// profileID and currentDate must be set before initViewPager, because the adapter's
		// instantiateItem loads data for currentDate once the pager starts creating pages.
		profileID = MainActivity.initProfileID(getActivity());

		currentDate = CalendarHelper.getToday();

		mCallback.onDateUpdate(currentDate);

		// Maps activity class names to installed share targets; the share actions look up their
		// target in it.
		mapResolveInfo = ShareHelper.setShareApp(getActivity());

		mApp = (MyApp) getActivity().getApplication();

		initWeChat();

		// Registered here and unregistered in onDestroyView, so the two calls must stay paired.
		initBroadcastReceiver();

		initViewPager(view);

		todayDate = CalendarHelper.getToday();

		// Binds the view fields to the first page, so they are set before any receiver or handler
		// message writes to them.
		initUI(viewList.get(0));

		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		return view;
	}

	/**
	 * When hidden, clears the test-touch flag and stops and drops the circle animations;
	 * checkDifferent recreates them on the next initUI. When shown again, refreshes todayDate,
	 * reports the date to the host again and rebinds the current page.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "home hidden " + hidden);
		isHomeHidden = hidden;
		if (hidden) {

			isTouchTest = false;

			if (animationDrawable_bg != null) {
				animationDrawable_bg.stop();
				animationDrawable_bg = null;
			}

			if (animationDrawable != null) {
				animationDrawable.stop();
				animationDrawable = null;
			}
		} else if (!hidden) {
			todayDate = CalendarHelper.getToday();

			mCallback.onDateUpdate(currentDate);

			initUI(viewList.get(currentItem));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes only when the shown day differs from today, for example when returning to a past
	 * date or after midnight has passed; the refresh reloads all three pages through
	 * updateViewPager.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "heart onResume");

		todayDate = CalendarHelper.getToday();

		if (!currentDate.equals(todayDate)) {
			initUI(viewList.get(currentItem));
			updateHeartFragment(false, false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stops vibration and every timer before removing the receivers added in
	 * initBroadcastReceiver, so no timer task or broadcast reaches views that are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "home onDestroy");
		setVibrate(false);
		isTouchTest = false;
		cancelAllTimer();

		getActivity().unregisterReceiver(myBLEBroadcastReceiver);
		getActivity().unregisterReceiver(heartBLEBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("mainactivity", "home onDestroy");
	}

	/**
	 * Sends set_heart(type) every second after a one-second delay until the timer is cancelled.
	 * receiveHeart cancels it when the watch answers command 0 with parameter 0, or sends command
	 * 1. startTest passes type 0 and the handler's code 22 passes type 1.
	 */
	private void startTimerHeartValur(final byte type) {
		TimerHelper.cancelTimer(timer_heartValue);
		timer_heartValue = new Timer();
		timer_heartValue.schedule(new TimerTask() {
			@Override
			public void run() {
				mApp.mService.set_heart(type);
			}
		}, 1000, 1000);
	}

	/**
	 * Shared listener for the pager and for every child view bound in initUI and initRect. With
	 * the drawer open, a button's action runs on the touch itself. Otherwise a child only sets its
	 * flag and returns false, and the pager's ACTION_UP decides what the gesture was. Returning
	 * true from the pager branch consumes the event and stops the pager from scrolling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		switch (v.getId()) {
		case R.id.mRectView:
			System.out.println("action click mRectView");
			isTouchRect = true;
			break;
		case R.id.chart_bar:
			isTouchCharbar = true;
			break;
		case R.id.image_tip:
			isTouchTip = true;
			break;
		case R.id.button_date_left:
			isTouchDateLeft = true;
			// With the drawer open, the pager does not handle the gesture, so the action runs at
			// once and its flag is cleared.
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
				actionClickShare();
				isTouchShare = false;
			}
			break;
		case R.id.layout_circle:
			// Only the down event counts; the flag makes the next pager finger-up a tap that does
			// nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouchSync = true;
			}
			break;
		case R.id.text_test:
			// A touch while start is set is ignored; startClickTimer clears start after one
			// second.
			if (!start) {
				start = true;
				if (stateHeart == STATE_HEART_NULL) {
					startTest();
				} else if (stateHeart == STATE_HEART_TESTING) {
					stopTest();
				}

				startClickTimer();
			}
			break;
		case R.id.viewPager:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = (int) event.getX();// 在按下时获取它的坐标
				startY = (int) event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				endX = (int) event.getX();// 在手指抬起时再获取一次坐标
				endY = (int) event.getY();
				// An upward swipe of more than 100 px with under 100 px of sideways drift opens
				// the drawer. Example: down at (200,800) and up at (220,650) give dy 150 and dx
				// 20, so the drawer opens and all tap flags are dropped.
				if (startY - endY > 100 && endX - startX < 100
						&& endX - startX > -100) {
					if (!slidingdrawer.isOpened()) {
						slidingdrawer.animateOpen();
						isTouchSync = false;
						isTouchDate = false;
						isTouchDateLeft = false;
						isTouchDateRight = false;
						isTouchShare = false;
						isTouchRect = false;
					}
				} else if (endX - startX < 50 && endX - startX > -50) {

					// Sideways movement under 50 px either way counts as a tap, and the first flag
					// that is set picks the action; a tap that began on the circle only clears its
					// flag.
					if (isTouchSync) {
						isTouchSync = false;
						break;
					} else if (isTouchDate) {
						actionClickTextDate();
						isTouchDate = false;
						break;
					} else if (isTouchDateLeft) {
						actionClickDateLeft();
						isTouchDateLeft = false;
						break;
					} else if (isTouchDateRight) {
						actionClickDateRight();
						isTouchDateRight = false;
						break;
					} else if (isTouchShare) {
						actionClickShare();
						isTouchShare = false;
						break;
					} else if (isTouchTip) {
						actionClickTip();
						isTouchTip = false;
						break;
					} else if (isTouchRect) {

						// Reloads the sessions and rebinds the current page, so mRectView belongs
						// to the page the user tapped before the hit test.
						heartProcessList = getCurrentHeartProcessList(
								getActivity(), currentDate, profileID);

						initUI(viewList.get(currentItem)); // the shown page's bars
						initRect(heartProcessList);

						// Tests the touch point against the drawn rectangles; -1 means no
						// rectangle was hit.
						int index = mRectView.setItemClickBackgroundFront(true,
								event.getX(), event.getY());

						Log.i("test", "****** click index = " + index);

						if (index != -1) {
							Intent intent = new Intent(getActivity(),
									HeartDailyChartActivity.class);
							intent.putExtra("KEY_CURRENT_DATE",
									currentDate.getTimeInMillis());
							intent.putExtra("KEY_INDEX", index);
							startActivity(intent);

						} else {
							if (heartProcessList != null
									&& heartProcessList.size() > 0) {
								// A miss still opens the detail view: at index 9 when there are
								// more than 10 sessions, otherwise at the last one. For example,
								// 15 sessions give 9 and 4 give 3; an empty list opens nothing.
								int index_new;
								if (heartProcessList.size() > 10) {
									index_new = 9;
								} else {
									index_new = heartProcessList.size() - 1;
								}

								Intent intent = new Intent(getActivity(),
										HeartDailyChartActivity.class);
								intent.putExtra("KEY_CURRENT_DATE",
										currentDate.getTimeInMillis());
								intent.putExtra("KEY_INDEX", index_new);
								startActivity(intent);
							}
						}
						isTouchRect = false;
						break;
					} else {
						break;
					}
				} else if (endX > startX) {
					// Sideways movement of 50 px or more is a page swipe. The direction is stored
					// for instantiateItem, which then moves currentDate by one day; a right swipe
					// moves back in time.
					right = true;// 向右滑动
					left = false;
				} else {
					// A left swipe on today or a later date is consumed and all tap flags are
					// cleared, because there is no later day to show.
					left = true;// 向左滑动
					right = false;
					if (currentDate.equals(CalendarHelper.getToday())
							|| currentDate.after(CalendarHelper.getToday())) {
						isTouchSync = false;
						isTouchDate = false;
						isTouchDateLeft = false;
						isTouchDateRight = false;
						isTouchShare = false;
						isTouchRect = false;
						return true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				// While the finger moves, consuming the event stops the pager from scrolling:
				// always when the drawer is open, and for leftward drags on today or later.
				currentX = (int) event.getX();
				
				if (slidingdrawer.isOpened()) {
					return true;
				} else {
					if (currentX < startX) {// 左滑
						if (currentDate.equals(CalendarHelper.getToday())
								|| currentDate.after(CalendarHelper
										.getToday())) {
							return true;
						}
					} else {// 右滑

						return false;
					}
				}

			}

			break;
		}
		return false;
	}

	/**
	 * One-shot timer that clears the start debounce after 1000 ms; any earlier timer is cancelled
	 * first, so only the latest touch counts.
	 */
	private void startClickTimer() {
		TimerHelper.cancelTimer(clickTimer);
		clickTimer = new Timer();
		clickTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				start = false;
			}
		}, 1000);
	}

	/** 手指按下X坐标 */
	private int startX;
	/** 手指按下Y坐标 */
	private int startY;
	/** 手指移动的X坐标 */
	private int currentX;
	/** 手指抬起的X坐标 */
	private int endX;
	/** 手指抬起的Y坐标 */
	private int endY;
	/** 当前页面位置 */
	private int currentItem;
	/** 上一次页面位置 */
	private int lastItem;
	/** 是否向右滑动 */
	private boolean right = false;
	/** 是否向左滑动 */
	private boolean left = false;
	/** 是否需要重置日期 */
	private boolean isSetDated = false;

	/**
	 * Hides this fragment and shows the tip fragment under the tag FRAGMENT_HEART_TIP.
	 */
	private void actionClickTip() {
		FragmentManager fMgr = getFragmentManager();
		FragmentHelper.hideHeartFragment(fMgr);
		Fragment fragment = new HeartTipFragment();
		FragmentHelper
				.showFragment(fMgr, fragment, "FRAGMENT_HEART_TIP");
	}

	/**
	 * Implemented by the host activity. It provides start and stop hooks around a sync that the
	 * fragment asks for when the watch is not connected, and a notice whenever currentDate
	 * changes.
	 */
	public interface OnHeartUpdateListener {
		public void onHeartStartSync();

		public void onHeartStopSync();

		public void onDateUpdate(Calendar date);
	}

	/**
	 * Casts the activity before super.onAttach; a host that does not implement the interface gets
	 * a ClassCastException that names it.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			mCallback = (OnHeartUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeartUpdateListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Selects which day updatePage loads relative to currentDate.
	 */
	private final int PAGE_CURRENT = 0;
	private final int PAGE_LEFT = 1;
	private final int PAGE_RIGHT = 2;

	/**
	 * 更新viewpager中指定的页面
	 */
	private void updatePage(int item, int page, boolean isUpdateBySync) {
		// Builds the page's date from currentDate's year and month plus a day offset. Calendar is
		// lenient by default, so days roll over month ends: with currentDate on March 1, the left
		// page sets day 0, which resolves to the last day of February.
		Calendar cal = Calendar.getInstance();
		cal = CalendarHelper.setDayFormat(cal);
		// initUI rebinds the shared view fields to page item, so the text_date and chart writes
		// below land on that page.
		initUI(viewList.get(item));

		// 设置year,month
		cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));

		switch (page) {
		case PAGE_CURRENT:
			cal.set(Calendar.DATE, currentDate.get(Calendar.DATE));
			break;
		case PAGE_LEFT:
			cal.set(Calendar.DATE, currentDate.get(Calendar.DATE) - 1);
			break;
		case PAGE_RIGHT:
			cal.set(Calendar.DATE, currentDate.get(Calendar.DATE) + 1);
			break;
		}

		CalendarHelper.setDateInformation(getActivity(), cal, text_date);
		getDataAndUpdateUI(cal, isUpdateBySync);

		showDayChartProcess();
	}

	/**
	 * 循环利用三个页面，初始化时分别设置为今天、明天、昨天
	 * 
	 * @param position
	 *            分别对应0（今天）、1（明天）、2（昨天）
	 */
	private void initViewPager(int position) {
		// Runs only for the first pages created, before any swipe direction is set; after that,
		// the neighbour refresh in instantiateItem loads the pages. Cases 1 and 2 start from the
		// current clock time and change only the day of the month.
		if (!left && !right) {
			final Calendar cal = Calendar.getInstance();
			switch (position) {
			case 0:
				// 设置当前页为今天
				initUI(viewList.get(0));
				CalendarHelper.setDateInformation(getActivity(), currentDate,
						text_date);
				getDataAndUpdateUI(currentDate, false);
				showDayChartProcess();
				break;
			case 1:
				// 初始化时设置为明天
				initUI(viewList.get(1));
				cal.set(Calendar.DATE, currentDate.get(Calendar.DATE) + 1);
				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
				getDataAndUpdateUI(cal, false);
				showDayChartProcess();
				break;
			case 2:
				// 初始化时设置为昨天
				initUI(viewList.get(position));
				cal.set(Calendar.DATE, currentDate.get(Calendar.DATE) - 1);
				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
				getDataAndUpdateUI(cal, false);
				showDayChartProcess();
				break;
			}
		}

	}

	/**
	 * 刷新三个页面
	 */
	private void updateViewPager(boolean isUpdateBySync) {
		// During a live test on today, only the visible page is redrawn; otherwise the visible
		// page and both neighbours are reloaded. The neighbours follow a ring: for item i, the
		// left page is (i+2)%3 and the right page is (i+1)%3, so item 0 has left 2 and right 1.
		if (currentDate.equals(CalendarHelper.getToday()) && isUpdateBySync) {
			updatePage(currentItem, PAGE_CURRENT, isUpdateBySync);
		} else {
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
	}

	/**
	 * ViewPager的适配器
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
		public Object instantiateItem(ViewGroup container, final int position) {

			// Called by the pager when it needs a page. After adding the view, it compares the
			// pager's current item with lastItem to detect a finished page change, and then moves
			// currentDate to match.
			initViewPager(position);

			// addView throws when the child already has a parent, which can happen because the
			// three pages are reused; the exception is swallowed.
			try {
				((LoopViewPager) container).addView(viewList.get(position));
			} catch (Exception e) {
			}

			currentItem = viewPager.getCurrentItem();

			// A page change is handled once, on the call for a position other than the new current
			// item; lastItem is then updated so later calls skip this block.
			if (currentItem != lastItem) {
				if (position != currentItem) {
					// isSetDated means the date picker has already set currentDate, so the page
					// loads that date as it is instead of moving by a day.
					if (isSetDated) {
						initUI(viewList.get(currentItem));
						CalendarHelper.setDateInformation(getActivity(),
								currentDate, text_date);
						getDataAndUpdateUI(currentDate, false);
						showDayChartProcess();
						isSetDated = false;
					} else {
						// right moves back one day; left moves forward only while currentDate is
						// before todayDate, so the date never goes past today.
						if (right) {
							currentDate = CalendarHelper.minADay(currentDate);
						} else if (left) {
							if (currentDate.before(todayDate)) {
								currentDate = CalendarHelper
										.addADay(currentDate);
							}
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
				mCallback.onDateUpdate(currentDate);
			}
			// Creating any page cancels pending taps.
			isTouchSync = false;
			isTouchDate = false;
			isTouchDateLeft = false;
			isTouchDateRight = false;
			isTouchShare = false;
			isTouchRect = false;
			return viewList.get(position);
		}
	};

	private boolean isTouchSync = false;

	private boolean isFirst = true;

	/**
	 * Opens a date picker limited to the current time. The chosen day is written into
	 * currentDate's fields in place and clamped to todayDate.
	 */
	protected void actionClickTextDate() {
		MyDatePickerDialog dlg = new MyDatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// currentTemp keeps the day shown before the pick, so the direction of the
						// change can be compared afterwards.
						Calendar currentTemp = Calendar.getInstance();
						currentTemp = CalendarHelper.setDayFormat(currentTemp);
						currentTemp.set(Calendar.YEAR,
								currentDate.get(Calendar.YEAR));
						currentTemp.set(Calendar.MONTH,
								currentDate.get(Calendar.MONTH));
						currentTemp.set(Calendar.DATE,
								currentDate.get(Calendar.DATE));

						currentDate.set(Calendar.DATE, dayOfMonth);
						currentDate.set(Calendar.MONTH, monthOfYear);
						currentDate.set(Calendar.YEAR, year);

						if (currentDate.after(todayDate)) {
							currentDate.set(Calendar.DATE,
									todayDate.get(Calendar.DATE));
							currentDate.set(Calendar.MONTH,
									todayDate.get(Calendar.MONTH));
							currentDate.set(Calendar.YEAR,
									todayDate.get(Calendar.YEAR));
						}

						SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
						if (slidingdrawer.isOpened()) {
							mCallback.onDateUpdate(currentDate);
							updateViewPager(false);
						} else {

							// With the drawer closed, the change is animated: a later day scrolls
							// right, an earlier one left, and isSetDated tells instantiateItem to
							// load currentDate unchanged. Example: viewing the 10th and picking
							// the 3rd takes the left branch; picking the same day does nothing.
							if (currentDate.after(currentTemp)) {
								isSetDated = true;

								actionClickDateRight();
							} else if (currentDate.before(currentTemp)) {
								isSetDated = true;

								actionClickDateLeft();
							}
						}

					}
				}, currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DATE));

		DatePicker datePicker = dlg.getDatePicker();
		datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

		dlg.show();
	}

	/**
	 * With the drawer open, moves currentDate back one day and relabels the current page in place.
	 * Otherwise it marks a rightward swipe and scrolls the pager one item lower, passing -1 from
	 * item 0, so that instantiateItem makes the date change.
	 */
	private void actionClickDateLeft() {
		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		if (slidingdrawer.isOpened()) {
			// 设置当前页为左边一天

			currentDate = CalendarHelper.minADay(currentDate);

			mCallback.onDateUpdate(currentDate);

			initUI(viewList.get(currentItem));
			Calendar cal = Calendar.getInstance();
			cal = CalendarHelper.setDayFormat(cal);
			cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
			cal.set(Calendar.DATE, currentDate.get(Calendar.DATE));

			CalendarHelper.setDateInformation(getActivity(), cal, text_date);

		} else {
			right = true;// 向右滑动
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
			}
		}
	}

	/**
	 * Mirror of actionClickDateLeft that moves forward, never past todayDate; from item 2 it asks
	 * the pager for item 3. The today check is skipped when isSetDated is set, because the picker
	 * has already stored the target date.
	 */
	private void actionClickDateRight() {

		SlidingDrawer slidingdrawer = mApp.getSlidingDrawer();
		if (slidingdrawer.isOpened()) {
			if (currentDate.before(todayDate)) {
				// 设置当前页为右边一天

				currentDate = CalendarHelper.addADay(currentDate);

				mCallback.onDateUpdate(currentDate);

				initUI(viewList.get(currentItem));
				Calendar cal = Calendar.getInstance();
				cal = CalendarHelper.setDayFormat(cal);
				cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
				cal.set(Calendar.DATE, currentDate.get(Calendar.DATE));

				CalendarHelper.setDateInformation(getActivity(), cal, text_date);
			}
		} else {
			right = false;// 向左滑动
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
				}
			} else {

				if (currentDate.equals(todayDate)
						|| currentDate.after(todayDate)) {

				} else {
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
					}
				}
			}
		}
	}

	/**
	 * Captures the whole window as a bitmap from the decor view's drawing cache; destroying the
	 * old cache first makes the capture match the current screen. The share dialog opens only if a
	 * bitmap was produced, and bmp stays the image for whichever target is chosen.
	 */
	private void actionClickShare() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		View decorview = getActivity().getWindow().getDecorView();
		decorview.destroyDrawingCache();
		decorview.setDrawingCacheEnabled(true);
		Bitmap decorBitmap = decorview.getDrawingCache();

		bmp = decorBitmap;

		if (bmp != null) {
			showShareSelectDialog();
		}
	}

	/**
	 * Unique transaction tag for the WeChat request: the type followed by the current time in
	 * milliseconds, or the time alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Sends bmp as an image message with a 90×150 thumbnail; shareTo 0 posts to the timeline scene
	 * and 1 to a chat session. If the app is not installed, only a toast is shown and the dialog
	 * stays open.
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
				}
				api.sendReq(req);
			}
			DialogHelper.dismissDialog(dialog_share);
		} else {
			Toast.makeText(getActivity(), getString(R.string.Dialog_No_WeChat),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Routes taps in the share dialog to the matching target.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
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
			}
		}
	};

	private void actionClickWechatFriend() {
		shareToWeChat(1);
	}

	private void actionClickWechatMoments() {
		shareToWeChat(0);
	}

	/**
	 * Looks up the target activity by class name in mapResolveInfo, passes bmp to
	 * ShareHelper.actionShare_default and closes the dialog, or shows a toast when the target is
	 * not installed. If mapResolveInfo is null, nothing happens.
	 */
	private void actionClickXinlangWebo() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo
					.get("com.sina.weibo.composerinde.ComposerDispatchActivity");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(),
							bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.Dialog_No_Weibo),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_No_Weibo), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Same flow as actionClickXinlangWebo with a different target activity and message.
	 */
	private void actionClickZoon() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo
					.get("com.qzonex.module.operation.ui.QZonePublishMoodActivity");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(),
							bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.Dialog_No_QQ_zone),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_No_QQ_zone), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Same flow again, keyed by another composer activity class.
	 */
	private void actionClickFacebook() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo
					.get("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(),
							bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.Dialog_No_Facebook),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_No_Facebook),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow again, with its own target and toast text.
	 */
	private void actionClickTwitter() {
		if (mapResolveInfo != null) {
			ResolveInfo resolveInfo = mapResolveInfo
					.get("com.twitter.android.composer.ComposerActivity");
			if (resolveInfo != null) {
				String packageName = resolveInfo.activityInfo.name;
				if (packageName != null) {
					ShareHelper.actionShare_default(resolveInfo, getActivity(),
							bmp, "");
					DialogHelper.dismissDialog(dialog_share);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.Dialog_No_Twitter),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_No_Twitter),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Chinese locales get the layout with six targets; any other language gets the layout with
	 * only the last two targets. Either dialog closes on a touch outside it.
	 */
	private void showShareSelectDialog() {
		String currentLan = Locale.getDefault().getLanguage();
		if (currentLan.equals("zh")) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.view_share_select,
					new LinearLayout(getActivity()), false);
			TextView text_wechat_friend = (TextView) view
					.findViewById(R.id.text_wechat_friend);
			TextView text_wechat_moments = (TextView) view
					.findViewById(R.id.text_wechat_moments);
			TextView text_xinlang_webo = (TextView) view
					.findViewById(R.id.text_xinlang_webo);
			TextView text_qq_zoon = (TextView) view
					.findViewById(R.id.text_qq_zoon);
			TextView text_facebook = (TextView) view
					.findViewById(R.id.text_facebook);
			TextView text_twitter = (TextView) view
					.findViewById(R.id.text_twitter);
			text_wechat_friend.setOnClickListener(myOnClickListener);
			text_wechat_moments.setOnClickListener(myOnClickListener);
			text_xinlang_webo.setOnClickListener(myOnClickListener);
			text_qq_zoon.setOnClickListener(myOnClickListener);
			text_facebook.setOnClickListener(myOnClickListener);
			text_twitter.setOnClickListener(myOnClickListener);

			dialog_share = new AlertDialog.Builder(getActivity()).setView(view)
					.show();
			dialog_share.setCanceledOnTouchOutside(true);
		} else {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.view_share_select_en,
					new LinearLayout(getActivity()), false);
			TextView text_facebook = (TextView) view
					.findViewById(R.id.text_facebook);
			TextView text_twitter = (TextView) view
					.findViewById(R.id.text_twitter);
			text_facebook.setOnClickListener(myOnClickListener);
			text_twitter.setOnClickListener(myOnClickListener);

			dialog_share = new AlertDialog.Builder(getActivity()).setView(view)
					.show();
			dialog_share.setCanceledOnTouchOutside(true);
		}
	}

	/** 查询心率数据并刷新界面 */
	private void getDataAndUpdateUI(final Calendar currentDate,
			final boolean isSync) {
		// Nothing loads without a profile. For today during a live test, the session list is
		// queried on a worker thread and posted as message 99999, with heartList as the chart
		// data; in every other case both lists are read from the database on the calling thread.
		if (profileID != -1) {
			// Drops one trailing, oldest entry once the live list has more than 60, so each call
			// trims at most one.
			if (heartList.size() > 60) {
				heartList.remove(heartList.size() - 1);
			}
			Log.i("testHeart",
					"currentdate = "
							+ FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
									.format(currentDate.getTime()));
			if (currentDate.equals(CalendarHelper.getToday()) && isUpdateBySync) {
				history_hour_list = heartList;
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<HeartProcess> processList = null;
						// While testing, the session query is skipped and a null list is posted,
						// which the handler treats as a signal to keep the current list.
						if (stateHeart != STATE_HEART_TESTING) {
							processList = getCurrentHeartProcessList(
									getActivity(), currentDate, profileID);
						}
						Message msg = new Message();
						msg.obj = processList;
						Bundle bundle = new Bundle();
						bundle.putLong("date", currentDate.getTimeInMillis());
						msg.setData(bundle);
						msg.what = 99999;
						myHandler.sendMessage(msg);
					}
				}).start();
			} else {
				history_hour_list = getCurrentDayHistoryList(currentDate);
				heartProcessList = getCurrentHeartProcessList(getActivity(),
						currentDate, profileID);
				setStepInformation(currentDate, history_hour_list, isUpdateBySync);
			}
		}
	}

	/**
	 * Shows the first, newest value, or "--" for an empty list, and refreshes the summary. It then
	 * sets the test button and the animations from stateHeart. The test button is visible only for
	 * today.
	 */
	private synchronized void setStepInformation(Calendar currentDate,
			List<Heart> history_hour_list, boolean isUpdateBySync) {
		if (history_hour_list != null && history_hour_list.size() > 0) {
			text_value.setText(String.valueOf(history_hour_list.get(0)
					.getHeart()));
		} else {
			text_value.setText("--");
		}

		initValue();

		Calendar today = CalendarHelper.getToday();
		if (currentDate.equals(today)) {
			text_test.setVisibility(View.VISIBLE);
			if (stateHeart == STATE_HEART_NULL) {
				text_test.setText(getString(R.string.Heart_start_test));
				showBarChart(false);
			} else {
				text_test.setText(getString(R.string.Heart_stop_test));
				showBarChart(true);
			}

			// Sync refreshes leave the animations as they are, so a sample does not restart them.
			if (!isUpdateBySync) {
				if (stateHeart == STATE_HEART_TESTING) {
					animation(true);
					if (animationDrawable != null) {
						animationDrawable.start();
					}
					if (animationDrawable_bg != null) {
						animationDrawable_bg.start();
					}
				} else {
					animation(false);
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					if (animationDrawable_bg != null) {
						animationDrawable_bg.stop();
					}
				}
			}

			// isFalseValue is one-shot: receiveHeart sets it on a value of 0 or 1, it blanks the
			// reading once, and it is then cleared.
			if (isUpdateBySync && isFalseValue) {
				text_value.setText("--");
				isFalseValue = false;
			}
		} else {
			text_test.setVisibility(View.INVISIBLE);
			showBarChart(false);
			animation(false);
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			if (animationDrawable_bg != null) {
				animationDrawable_bg.stop();
			}
		}

		showDayChart(history_hour_list);
	}

	/**
	 * Fills a map of expected time slots with the records whose date is already a key; records for
	 * other dates are ignored, and the map is changed in place. The result has one entry per key
	 * in the map's iteration order, with a new HistoryHour dated to the key where no record
	 * matched. If either argument is null, the result is empty.
	 */
	public static List<HistoryHour> setHistoryListData(
			Map<Calendar, HistoryHour> map, List<HistoryHour> historyList) {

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
	 * Reads the day's heart records between the two bounds that CalendarHelper.getTodayToTomorrow
	 * gives for currentDate; with no profile the list is empty.
	 */
	private List<Heart> getCurrentDayHistoryList(Calendar currentDate) {
		Calendar[] calArray = CalendarHelper.getTodayToTomorrow(currentDate);
		List<Heart> history_hour_list;
		if (profileID != -1) {
			history_hour_list = DatabaseProvider.queryHeart(getActivity(),
					profileID, calArray[0], calArray[1], true);
		} else {
			history_hour_list = new ArrayList<Heart>();
		}
		return history_hour_list;
	}

	/**
	 * Static so that other screens can load a day's sessions; it uses the same bounds and empty
	 * fallback as getCurrentDayHistoryList.
	 */
	public static ArrayList<HeartProcess> getCurrentHeartProcessList(
			Context context, Calendar currentDate, int profileID) {
		Calendar[] calArray = CalendarHelper.getTodayToTomorrow(currentDate);
		ArrayList<HeartProcess> heart_process_list;
		if (profileID != -1) {
			heart_process_list = DatabaseProvider.queryHeartProcess(context,
					profileID, calArray[0], calArray[1]);
		} else {
			heart_process_list = new ArrayList<HeartProcess>();
		}
		return heart_process_list;
	}

	/**
	 * Rebuilds the achartengine cubic line chart on every call and removes the previous chart view
	 * first, so only one chart is attached.
	 */
	private void showDayChart(List<Heart> historyList_daily) {
		layout_chart_day.removeAllViews();

		ChartHelper.setLineColor(getResources().getColor(R.color.color_click));

		mDataset = ChartHelper.setDataset_chart_day_heart(getActivity(),
				historyList_daily);
		mRenderer = ChartHelper.setRenderer_chart_today_heart(getActivity(),
				historyList_daily, MyApp.getIntance().face);
		mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset,
				mRenderer, ChartHelper.SMOTHNESS);

		layout_chart_day.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showDayChartProcess() {
		// 最多显示最后10条记录
		int size = heartProcessList.size();
		// Example: 14 sessions give start index 4, and 6 sessions give 0.
		int index = size - 10;
		if (index < 0) {
			index = 0;
		}
		chart_bar.initView(heartProcessList, index);
		initRect(heartProcessList);

	}

	private boolean isTouchTest = false;

	private boolean isVibrating = false;

	/**
	 * Alarm settings are read once when the fragment is constructed, and initAlarm reloads them
	 * when the settings broadcast arrives.
	 */
	private boolean isAlarm = HeartHelper.getIsHeartAlarmOn();

	private boolean isAlarmRing = HeartHelper.getIsHeartAlarmRingOn();

	private boolean isAlarmvibration = HeartHelper.getIsHeartAlarmVibrationOn();

	private int valueAlarmLow = HeartHelper.getHeartAlarmValueLow();

	private int valueAlarmHigh = HeartHelper.getHeartAlarmValueHigh();

	private Vibrator vib;

	/**
	 * Parses a packet from the watch: byte 0 is the header, byte 1 the command and byte 2 the
	 * parameter. Packets shorter than three bytes are ignored, and the handling depends on whether
	 * a test is running.
	 */
	private void receiveHeart(Intent intent) {
		if (stateHeart == STATE_HEART_TESTING) {
			byte[] value = intent
					.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
			Log.i("heartresult", Arrays.toString(value));
			if (value == null || value.length < 3) {
				return;
			}
			int header = ParserHelper.getByteValue(value[0]);

			// 214 为心率数据的包头，value[1] 为命令，value[2] 为参数
			if (header == 214) {
				byte command = value[1];
				if (command == 0) {
					// Command 0 with parameter 0 stops the resending of the start command and
					// begins polling every second.
					if (value[2] == 0) {
						timerStartTestSuccess();
						TimerHelper.cancelTimer(timer_heartValue);
					} else if (value[2] == 1) {
					}
				} else if (command == 5) {
					if (value[2] == 0) {
						stopTestByBound();
					}
				} else if (command == 1) {
					// Command 1 stops every timer, including the resend loop.
					cancelAllTimer();
					TimerHelper.cancelTimer(timer_heartValue);
				} else if (command == 2) {
					if (stateHeart == STATE_HEART_TESTING) {
						/** 心跳值 */
						int heartRate = 0;
						// Java bytes are signed, so 256 is added to negative values: a byte of -76
						// gives 180.
						if (value[2] < 0) {
							heartRate = value[2] + 256;
						} else {
							heartRate = value[2];
						}
						Log.i("heartresult", "心率--->>" + heartRate);
						// Readings of 0 and 1 are not stored; they only set isFalseValue and
						// refresh the pages.
						if (heartRate == 0) {
							isFalseValue = true;
							updateHeartFragment(true, false);
						} else if (heartRate == 1) {
							isFalseValue = true;
							updateHeartFragment(true, false);
						} else {
							// Only 39 to 200 bpm are kept. Each reading is stored for its
							// timestamp, replacing a record already stored for that time, then
							// prepended to heartList and appended to listValue and listTime.
							if (heartRate >= 39 && heartRate <= 200) {
								Log.i("heart", "low = " + valueAlarmLow
										+ ",  high = " + valueAlarmHigh);

								// 存库

								Calendar cal = Calendar.getInstance();
								Heart heart = new Heart();
								heart.setDate(cal);
								heart.setHeart(heartRate);
								heart.setVersion(VersionHelper
										.getVersionWatch());

								Heart temp = DatabaseProvider.queryHeart(
										getActivity(), profileID, cal);

								if (temp == null) {
									DatabaseProvider.insertSingleHeart(
											getActivity(), profileID, heart);
								} else {
									DatabaseProvider.updateHeart(
											getActivity(), profileID, heart);
								}

								heartList.add(0, heart);

								if (listValue == null) {
									listValue = new ArrayList<String>();
								}
								if (listTime == null) {
									listTime = new ArrayList<String>();
								}

								listValue.add(String.valueOf(heartRate));
								listTime.add(FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
										.format(cal.getTime()));

								// When another day is shown, the view refresh is skipped, but the
								// sample is still stored.
								if (currentDate.equals(CalendarHelper
										.getToday())) {
									updateHeartFragment(true, false);
								}
							}
						}
					} else {
						stopTest();
					}
				} else if (command == 5 && value[2] != 1 && value[2] == 0) {
				}
				// Command 6 calls setVibrate(true), which vibrates only if the alarm and vibration
				// settings allow it.
				if (command == 6) {
					setVibrate(true);
				}
			}
		} else {
			byte[] value = intent
					.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
			Log.i("heartresult", Arrays.toString(value));
			if (value == null || value.length < 3) {
				return;
			}
			int header = ParserHelper.getByteValue(value[0]);

			if (header == 214) {
				System.out.println("Global.title_receive_heart");
				byte command = value[1];
				// When no test is running, command 5 with parameter 1 puts the fragment into the
				// testing state through startTestByBound, without sending a start command, and
				// starts polling.
				if (command == 5) {
					System.out.println("HeartHelper.TYPE_START_MODE_BY_BOUND");
					if (value[2] == 1) {
						System.out.println("HeartHelper.TYPE_SUCCESS");
						startTestByBound();
						timerStartTestSuccess();
					}
				} else if (command == 1) {
					cancelAllTimer();
					TimerHelper.cancelTimer(timer_heartValue);
				}
			}
		}

	}

	/**
	 * Same as startTest, except that no start command is sent and no resend timer is started.
	 */
	private void startTestByBound() {

		System.out.println("HeartHelper.startTestByBound");

		isFirst = true;

		isUpdateBySync = true;

		heartList.clear();
		initUI(viewList.get(currentItem));
		showDayChart(heartList);
		listTime.clear();
		listValue.clear();

		isTouchTest = true;

		BluetoothAdapter mBtAdapter = MyApp.getIntance().mService
				.openBluetooth(getActivity());

		// If the adapter is missing or off, nothing else happens; the lists have already been
		// cleared by then.
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			String addressBounded = DeviceHelper.getBoundDeviceAddress();

			if (addressBounded == null) {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_Please_bound_your_watch_firstly),
						Toast.LENGTH_SHORT).show();
			} else {
				Calendar today = CalendarHelper.getToday();
				if (today.equals(currentDate)) {
					initUI(viewList.get(currentItem));
				}

				// Only a connected service enters the testing state; otherwise the host is asked
				// to sync through onHeartStartSync, and stateHeart stays idle.
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
					MyApp.isHeartSetWork = true;
					MyApp.isHeartSetContinue = true;

					text_value.setText("--");

					stateHeart = STATE_HEART_TESTING;
					text_test.setText(getString(R.string.Heart_stop_test));
					showBarChart(true);
					animation(true);
					if (animationDrawable != null) {
						animationDrawable.start();
					}
					if (animationDrawable_bg != null) {
						animationDrawable_bg.start();
					}
				} else {
					mCallback.onHeartStartSync();
				}
			}
		}
	}

	/**
	 * 开始测试心率
	 */
	private void startTest() {

		// Resets the live lists and the chart. Then, with Bluetooth on, a bound watch and a
		// connected service, it sends start command 0, keeps resending it every second until
		// answered, and switches the UI to the testing state.
		isFirst = true;

		isUpdateBySync = true;

		heartList.clear();
		initUI(viewList.get(currentItem));
		showDayChart(heartList);
		listTime.clear();
		listValue.clear();

		isTouchTest = true;

		BluetoothAdapter mBtAdapter = MyApp.getIntance().mService
				.openBluetooth(getActivity());

		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			String addressBounded = DeviceHelper.getBoundDeviceAddress();

			// A null bound address shows a toast and leaves stateHeart idle.
			if (addressBounded == null) {
				Toast.makeText(getActivity(),
						getString(R.string.Dialog_Please_bound_your_watch_firstly),
						Toast.LENGTH_SHORT).show();
			} else {
				Calendar today = CalendarHelper.getToday();
				if (today.equals(currentDate)) {
					initUI(viewList.get(currentItem));
				}

				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
					MyApp.isHeartSetWork = true;
					MyApp.isHeartSetContinue = true;

					MyApp.getIntance().mService.set_heart((byte) 0);

					startTimerHeartValur((byte) 0);

					text_value.setText("--");

					stateHeart = STATE_HEART_TESTING;
					text_test.setText(getString(R.string.Heart_stop_test));
					showBarChart(true);
					animation(true);
					if (animationDrawable != null) {
						animationDrawable.start();
					}
					if (animationDrawable_bg != null) {
						animationDrawable_bg.start();
					}
				} else {
					mCallback.onHeartStartSync();
				}
			}
		}
	}

	private boolean isFalseValue = false;

	private final int STATE_HEART_NULL = 0;

	private final int STATE_HEART_TESTING = 1;

	private int stateHeart = STATE_HEART_NULL;

	/**
	 * Two scan-line animations of 3 s that loop forever at constant speed: image_line slides from
	 * its place to one width right, and image_line_left from one width left to its place. They are
	 * built once and reused.
	 */
	private void animation(boolean isStart) {
		if (isStart) {
			if (ani_line == null) {
				ani_line = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);

				ani_line.setDuration(3000);
				ani_line.setRepeatMode(TranslateAnimation.RESTART);
				ani_line.setRepeatCount(TranslateAnimation.INFINITE);// 动画的执行次数
				ani_line.setInterpolator(new LinearInterpolator());
			}

			if (ani_line_left == null) {
				ani_line_left = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);

				ani_line_left.setDuration(3000);
				ani_line_left.setRepeatMode(TranslateAnimation.RESTART);
				ani_line_left.setRepeatCount(TranslateAnimation.INFINITE);// 动画的执行次数
				ani_line_left.setInterpolator(new LinearInterpolator());
			}

			image_line.startAnimation(ani_line);
			image_line_left.startAnimation(ani_line_left);

		} else {
			image_line.clearAnimation();
			image_line_left.clearAnimation();
		}
	}

	/**
	 * Same as stopTest, but it ends with message 33, so the handler sends no command to the watch.
	 */
	private void stopTestByBound() {

		stateHeart = STATE_HEART_NULL;
		MyApp.isHeartSetWork = false;
		MyApp.isHeartSetContinue = false;

		isUpdateBySync = false;

		setVibrate(false);

		cancelAllTimer();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// With 30 or more samples, the values and times are joined with underscores into
				// one HeartProcess stamped now; for example, samples 72, 75 and 80 give the heart
				// string "72_75_80". A session already stored for that time is updated instead.
				// Fewer samples are rebuilt as Heart records and passed to deleteHeart.
				List<Heart> insertList = new ArrayList<Heart>();

				// 数据足够时保存为一条测量过程，否则删除这些单条记录
				if (listTime.size() >= 30) {
					if (listValue != null && listValue.size() > 0) {
						String value = "";
						String time = "";
						for (int i = 0; i < listValue.size() - 1; i++) {
							value += listValue.get(i) + "_";
							time += listTime.get(i) + "_";
						}
						value += listValue.get(listValue.size() - 1);
						time += listTime.get(listTime.size() - 1);

						Calendar cal = Calendar.getInstance();

						HeartProcess heartProcess = new HeartProcess();
						heartProcess.setDate(cal.getTimeInMillis());
						heartProcess.setHeart(value);
						heartProcess.setTime(time);

						HeartProcess temp = DatabaseProvider.queryHeartProcess(
								getActivity(), profileID, cal);
						if (temp == null) {
							DatabaseProvider.insertHeartProcess(getActivity(),
									profileID, heartProcess);
						} else {
							DatabaseProvider.updateHeartProcess(getActivity(),
									profileID, heartProcess);
						}
					}
				} else {
					System.out.println("删除");
					System.out.println("listTime.size" + listTime.size());
					for (int i = 0; i < listTime.size(); i++) {
						System.out.println("hahahahahaha");
						Heart heart = new Heart();
						try {
							Calendar cal = Calendar.getInstance();
							Date date = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
									.parse(listTime.get(i));
							cal.setTime(date);
							heart.setDate(cal);
							heart.setHeart(Integer.parseInt(listValue.get(i)));
							heart.setVersion(VersionHelper.getVersionWatch());

							Heart temp = DatabaseProvider.queryHeart(
									getActivity(), profileID, cal);
							insertList.add(heart);
							System.out.println("insertList.size"
									+ insertList.size());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					DatabaseProvider.deleteHeart(getActivity(), insertList);
				}
				// The handler clears listTime and listValue only after this message, so the worker
				// has finished reading them by then.
				myHandler.sendEmptyMessage(33);
			}
		}).start();

	}

	/**
	 * 停止测量心率
	 */
	private void stopTest() {
		// Marks the test as ended and stops the timers on the calling thread; a worker then saves
		// or deletes the samples and posts message 22.
		stateHeart = STATE_HEART_NULL;
		MyApp.isHeartSetWork = false;
		MyApp.isHeartSetContinue = false;

		isUpdateBySync = false;

		setVibrate(false);

		cancelAllTimer();

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Heart> insertList = new ArrayList<Heart>();

				// 数据足够时保存为一条测量过程，否则删除这些单条记录
				if (listTime.size() >= 30) {
					if (listValue != null && listValue.size() > 0) {
						String value = "";
						String time = "";
						// The loop stops one short of the end, so the last value and time are
						// appended without a trailing separator.
						for (int i = 0; i < listValue.size() - 1; i++) {
							value += listValue.get(i) + "_";
							time += listTime.get(i) + "_";
						}
						value += listValue.get(listValue.size() - 1);
						time += listTime.get(listTime.size() - 1);

						Calendar cal = Calendar.getInstance();

						HeartProcess heartProcess = new HeartProcess();
						heartProcess.setDate(cal.getTimeInMillis());
						heartProcess.setHeart(value);
						heartProcess.setTime(time);

						HeartProcess temp = DatabaseProvider.queryHeartProcess(
								getActivity(), profileID, cal);
						if (temp == null) {
							DatabaseProvider.insertHeartProcess(getActivity(),
									profileID, heartProcess);
						} else {
							DatabaseProvider.updateHeartProcess(getActivity(),
									profileID, heartProcess);
						}
					}
				} else {
					System.out.println("删除");
					System.out.println("listTime.size" + listTime.size());
					for (int i = 0; i < listTime.size(); i++) {
						System.out.println("hahahahahaha");
						Heart heart = new Heart();
						try {
							Calendar cal = Calendar.getInstance();
							Date date = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
									.parse(listTime.get(i));
							cal.setTime(date);
							heart.setDate(cal);
							heart.setHeart(Integer.parseInt(listValue.get(i)));
							heart.setVersion(VersionHelper.getVersionWatch());

							Heart temp = DatabaseProvider.queryHeart(
									getActivity(), profileID, cal);
							insertList.add(heart);
							System.out.println("insertList.size"
									+ insertList.size());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					DatabaseProvider.deleteHeart(getActivity(), insertList);
				}
				// Hands control back to the handler, which resets the UI and sends command 1 if
				// the watch is still connected.
				myHandler.sendEmptyMessage(22);
			}
		}).start();
	}

	/**
	 * Cancels all four test timers.
	 */
	private void cancelAllTimer() {
		TimerHelper.cancelTimer(timer_get_heart);
		TimerHelper.cancelTimer(timer_start_test_success);
		TimerHelper.cancelTimer(timer_stop_test);
		TimerHelper.cancelTimer(timer_heartValue);
	}

	/**
	 * Schedules one poll with command 2 after one second, only when a test is set to work but not
	 * yet marked as continuing; the task marks it continuing before it sends.
	 */
	private void timerGetHeart() {

		TimerHelper.cancelTimer(timer_get_heart);

		if (MyApp.isHeartSetWork && !MyApp.isHeartSetContinue) {
			timer_get_heart = new Timer();
			timer_get_heart.schedule(new TimerTask() {
				@Override
				public void run() {
					if (MyApp.getIntance().mService != null
							&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
						MyApp.isHeartSetContinue = true;
						MyApp.getIntance().mService.set_heart((byte) 2);
					}
				}
			}, 1000);
		}

	}

	/**
	 * Posts HANDLER_STOP_TEST after one minute, which runs stopTest on the handler thread.
	 */
	private void timerStopTest() {
		TimerHelper.cancelTimer(timer_stop_test);
		timer_stop_test = new Timer();
		timer_stop_test.schedule(new TimerTask() {
			@Override
			public void run() {
				if (myHandler != null) {
					myHandler.sendEmptyMessage(HANDLER_STOP_TEST);
				}
			}
		}, 1 * 1000 * 60);
	}

	/**
	 * Polls the watch with command 2 every second, starting now, while the service is connected
	 * and both test flags in MyApp are set; stopTest clears those flags, which stops the sends
	 * even before the timer is cancelled.
	 */
	private void timerStartTestSuccess() {

		TimerHelper.cancelTimer(timer_start_test_success);

		timer_start_test_success = new Timer();
		timer_start_test_success.schedule(new TimerTask() {
			@Override
			public void run() {
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
					if (MyApp.isHeartSetWork && MyApp.isHeartSetContinue) {
						System.out.println("HeartHelper.timerStartTestSuccess");
						MyApp.getIntance().mService.set_heart((byte) 2);
					}
				}

			}
		}, 0, 1000);
	}

	/**
	 * Public refresh entry point; when isDateChanged is true it first resets currentDate to today.
	 */
	public void updateHeartFragment(boolean isUpdateBySync, boolean isDateChanged) {
		Log.i(TAG, "update heart fragment");
		if (isDateChanged) {
			currentDate = CalendarHelper.getToday();
		}
		updateViewPager(isUpdateBySync);
	}

	/**
	 * When playing is requested and the alarm is on, starts the ring from the stored URL and
	 * creates the MediaPlayer only once. Otherwise a player that is playing is stopped and
	 * released; an existing player that is not playing is kept.
	 */
	private void playRing(boolean isPlay) {
		if (isPlay) {
			if (isAlarm) {
				urlAlarmRing = HeartHelper.getHeartAlarmRingUrl();
				if (mp == null) {
					mp = MediaPlayer.create(getActivity(),
							Uri.parse(urlAlarmRing));
					try {
						mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!mp.isPlaying()) {
						mp.start();
					}
				}
			} else {
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.stop();
						mp.release();
						mp = null;
					}
				}
			}
		} else {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = null;
				}
			}
		}
	}

	private String urlAlarmRing = "";

	/**
	 * Vibrates for 1000 ms only when both the alarm and its vibration option are on; turning it
	 * off cancels only when isVibrating is set.
	 */
	private void setVibrate(boolean on_off) {
		if (on_off) {
			if (isAlarm && isAlarmvibration) {
				if (!isVibrating) {
					vib.vibrate(1000);
					isVibrating = false;
				}
			} else {
				if (isVibrating) {
					vib.cancel();
					isVibrating = false;
				}
			}

		} else {
			if (isVibrating) {
				vib.cancel();
				isVibrating = false;
			}
		}
	}

	/**
	 * Reloads all alarm settings from HeartHelper, including the ring URL that playRing uses.
	 */
	private void initAlarm() {
		isAlarm = HeartHelper.getIsHeartAlarmOn();
		isAlarmRing = HeartHelper.getIsHeartAlarmRingOn();
		isAlarmvibration = HeartHelper.getIsHeartAlarmVibrationOn();
		urlAlarmRing = HeartHelper.getHeartAlarmRingUrl();
		valueAlarmLow = HeartHelper.getHeartAlarmValueLow();
		valueAlarmHigh = HeartHelper.getHeartAlarmValueHigh();
	}

	/**
	 * Creates the WeChat API handle and registers the app id with it; shareToWeChat reads api, so
	 * onCreateView calls this before any share can happen.
	 */
	private void initWeChat() {
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Heart data gets its own receiver and filter, so receiveHeart sees only data broadcasts;
	 * connection, Bluetooth state, date and settings events go to myBLEBroadcastReceiver.
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		IntentFilter heartFilter = new IntentFilter();
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR");
		intentFilter.addAction("com.yundong.trasense_movement.ACTION_HEART_SETTING_CHANGED");
		intentFilter.addAction("syncfinish");

		heartFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA");

		AppHelper.registerReceiver(getActivity(), heartBLEBroadcastReceiver, heartFilter);
		AppHelper.registerReceiver(getActivity(), myBLEBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver heartBLEBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA")) {
				receiveHeart(intent);
			}
		}
	};

	/**
	 * A disconnect ends any running test, and a settings change reloads the alarm values and stops
	 * vibration. The other registered actions arrive without any effect on state.
	 */
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				cancelAllTimer();
				stopTest();
			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR")) {
			} else if (action
					.equals("com.yundong.trasense_movement.ACTION_HEART_SETTING_CHANGED")) {
				initAlarm();
				setVibrate(false);
			} else if (action.equals("syncfinish")) {
				System.out.println("Global.SYNCFINISH");
			}
		}

	};

	/**
	 * Inflates three copies of the same page layout and reuses them in a ring. The fragment is the
	 * pager's touch listener, and the parent is asked not to intercept touches, so horizontal
	 * drags reach the pager.
	 */
	private void initViewPager(View view) {
		viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);
		LayoutInflater inflater2 = LayoutInflater.from(getActivity());
		View v1 = inflater2.inflate(R.layout.fragment_heart, null, false);
		View v2 = inflater2.inflate(R.layout.fragment_heart, null, false);
		View v3 = inflater2.inflate(R.layout.fragment_heart, null, false);

		viewList.add(v1);
		viewList.add(v2);
		viewList.add(v3);

		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(MyPagerAdapter);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		viewPager.getParent().requestDisallowInterceptTouchEvent(true);

	}

	private void initValue() {
		// Max, average and min come from the day's test sessions in heartProcessList, not from the
		// hourly list.
		HeartDaily heartDaily = HeartHelper.getMaxAverageMin_day(heartProcessList);

		text_max.setText(getString(R.string.Heart_max) + heartDaily.getMax());
		text_average.setText(getString(R.string.Heart_avrager)
				+ heartDaily.getAverage());
		text_min.setText(getString(R.string.Heart_min) + heartDaily.getMin());

		text_low.setText(getString(R.string.Heart_low));

		text_normal.setText(getString(R.string.Heart_normal));

		text_high.setText(getString(R.string.Heart_high));

		text_exorbitant.setText(getString(R.string.Heart_strong));

	}

	/**
	 * Sets the rectangle view's margins in dp (25 left, 20 top, 10 right, 40 bottom, converted to
	 * px) and the number of sessions to draw, 0 for a null or empty list. The layout params are
	 * cast to RelativeLayout's, so mRectView must stay inside a RelativeLayout.
	 */
	private void initRect(ArrayList<HeartProcess> heartProcessList) {
		mRectView.setOnTouchListener(this);

		int[] ltrb = new int[4];

		ltrb[0] = DensityUtil.dip2px(getActivity(), 25f); // left
		ltrb[1] = DensityUtil.dip2px(getActivity(), 20f);// top
		ltrb[2] = DensityUtil.dip2px(getActivity(), 10f); // right
		ltrb[3] = DensityUtil.dip2px(getActivity(), 40f); // bottom

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRectView
				.getLayoutParams();// 需要用其父控件的LayoutParams
		params.setMargins(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
		mRectView.setLayoutParams(params);

		if (heartProcessList != null && heartProcessList.size() > 0) {
			mRectView.setDrawData(0, 20f, 10,
					heartProcessList.size(), ltrb);
		} else {
			mRectView.setDrawData(0, 20f, 10, 0,
					ltrb);
		}

	}

	/**
	 * Points every view field at the children of the given page and registers this fragment again
	 * as their touch listener. All three pages share these fields, so the page bound last receives
	 * the next UI write. It ends with checkDifferent, which may replace the animation drawables.
	 */
	private void initUI(View view) {
		text_date = (TextView) view.findViewById(R.id.text_date);
		button_date_left = (TextView) view
				.findViewById(R.id.button_date_left);
		button_date_right = (TextView) view
				.findViewById(R.id.button_date_right);
		image_share = (ImageView) view.findViewById(R.id.image_share);

		text_test = (TextView) view.findViewById(R.id.text_test);
		text_test.setOnTouchListener(this);
		text_value = (TextView) view
				.findViewById(R.id.text_value);
		layout_average = (RelativeLayout) view
				.findViewById(R.id.layout_average);

		text_date.setOnTouchListener(this);
		button_date_left.setOnTouchListener(this);
		button_date_right.setOnTouchListener(this);
		image_share.setOnTouchListener(this);

		image_line = (ImageView) view.findViewById(R.id.image_line);
		image_line_left = (ImageView) view
				.findViewById(R.id.image_line_left);

		image_tip = (ImageView) view.findViewById(R.id.image_tip);
		image_tip.setOnTouchListener(this);

		layout_chart_day = (RelativeLayout) view
				.findViewById(R.id.layout_chart_day);

		chart_bar = (StackBarChart01View) view
				.findViewById(R.id.chart_bar);
		chart_bar.setOnTouchListener(this);

		text_max = (TextView) view.findViewById(R.id.text_max);
		text_average = (TextView) view.findViewById(R.id.text_average);
		text_min = (TextView) view.findViewById(R.id.text_min);

		text_low = (TextView) view.findViewById(R.id.text_low);
		text_normal = (TextView) view.findViewById(R.id.text_normal);
		text_high = (TextView) view.findViewById(R.id.text_high);
		text_exorbitant = (TextView) view.findViewById(R.id.text_exorbitant);

		mRectView = (RectView) view.findViewById(R.id.mRectView);

		heart_layout_bg = (RelativeLayout) view
				.findViewById(R.id.heart_layout_bg);
		layout_content = (LinearLayout) view
				.findViewById(R.id.layout_content);
		layout_circle = (RelativeLayout) view
				.findViewById(R.id.layout_circle);
		layout_circle_bg = (ImageView) view
				.findViewById(R.id.layout_circle_bg);

		FormatHelper.changeFonts(
				(LinearLayout) view.findViewById(R.id.layout_content),
				getActivity());

		checkDifferent();
	}

	/**
	 * For the listed watch models, uses a dark background and animated circles and keeps their
	 * AnimationDrawables for the test animation; other models get static backgrounds, and the
	 * drawable fields are not assigned here.
	 */
	private void checkDifferent() {
		if (DeviceHelper.isSH08() || DeviceHelper.isSH06()
				|| DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) {
			heart_layout_bg.setBackground(null);
			layout_content.setBackgroundResource(R.color.new_bg_black);

			layout_circle.setBackgroundResource(R.drawable.heart_circle_line_anim);
			layout_circle_bg.setBackgroundResource(R.drawable.heart_circle_anim);

			animationDrawable_bg = (AnimationDrawable) layout_circle_bg
					.getBackground();

			animationDrawable = (AnimationDrawable) layout_circle
					.getBackground();

		} else {
			heart_layout_bg
					.setBackgroundResource(R.drawable.image_home_layout_bg);

			layout_content.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * true shows the live line chart and hides the daily summary, the session bars and the
	 * rectangles; false does the reverse.
	 */
	private void showBarChart(boolean isStart) {
		if (isStart) {
			layout_average.setVisibility(View.GONE);
			chart_bar.setVisibility(View.GONE);
			mRectView.setVisibility(View.GONE);
			layout_chart_day.setVisibility(View.VISIBLE);
		} else {
			layout_average.setVisibility(View.VISIBLE);
			chart_bar.setVisibility(View.VISIBLE);
			mRectView.setVisibility(View.VISIBLE);
			layout_chart_day.setVisibility(View.GONE);
		}
	}
}
