/*
 * Shows one day of sleep data per page in a three-page looping pager: deep, light and awake time,
 * a quality rating and a line chart. The user moves between days by swiping, by the arrow views or
 * with a date picker, and can share a screenshot. The three inflated pages are reused, and initUI
 * rebinds every widget field to whichever page it was last given, so each write goes to that page.
 * currentDate is the day on the current page; instantiateItem moves it by one day when the pager
 * settles on a new item, then refills the other two pages with the days before and after. Data
 * goes from getDataAndUpdateUI through getCurrentDayHistoryList and the hour map, into
 * setHistoryListData and setStepInformation, and finally to showDayChart.
 */
package com.selmemex.smart_movement.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalculateHelper;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.ShareHelper;
import com.selmemex.smart_movement.helper.SleepHelper;
import com.selmemex.smart_movement.main.basefragment.BaseFragment;
import com.selmemex.smart_movement.view.LoopViewPager;
import com.selmemex.smart_movement.view.MyDatePickerDialog;
import com.selmemex.smart_movement.view.ZoomOutPageTransformer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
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

public class SleepFragment extends BaseFragment implements View.OnTouchListener {

    private static String TAG = "SleepFragment";
    /**
     * Mirrors the last flag passed to onHiddenChanged; being static, it is shared by every
     * instance of this fragment.
     */
    public static boolean isHomeHidden = false;
    /**
     * Hour-keyed map for the last day loaded. setHistoryListData writes the day's database records
     * into it before it is turned into a list.
     */
    private Map<Calendar, HistoryHour> map;
    /**
     * Merged per-hour list for the most recently loaded day, one entry per key of the map above.
     */
    private List<HistoryHour> history_hour_list;
    /**
     * Share targets keyed by activity class name, filled once in onCreateView and read by the
     * actionClick share methods; a missing key produces the matching toast.
     */
    private Map<String, ResolveInfo> mapResolveInfo;
    /**
     * currentDate is the day shown on the current page. todayDate is the upper limit for forward
     * navigation and is refreshed in onResume, onHiddenChanged and updateSleepFragment.
     */
    private Calendar todayDate, currentDate;

    // ui
    private TextView text_date, text_deep_hour, text_deep_minute, text_light_hour, text_light_minute, text_awake_hour,
            text_awake_minute, text_deep_hour_label, text_deep_minute_label, text_light_hour_label,
            text_light_minute_label, text_awake_hour_label, text_awake_minute_label, text_deep_default,
            text_light_default, text_awake_default, text_sleep_label, button_date_left, button_date_right;
    private RadioButton radio_bad, radio_normal, radio_well;
    /**
     * Rebuilt in initUI as bad, well, normal; read only by changeTextColor.
     */
    private RadioButton[] buttons;
    private ImageView image_share;
    private RelativeLayout layout_chart_day, sleep_layout_bg, sleep_deep_rl, sleep_light_rl, sleep_active_rl;
    private LinearLayout layout_content, sleep_time_base;
    private GraphicalView mChartView;
    /**
     * Both chart objects are replaced by showDayChart on every load; these initial instances only
     * keep the fields non-null until then.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

    /**
     * Most recent share dialog; a share action that succeeds closes it through DialogHelper.
     */
    private AlertDialog dialog_share;

    // viewpager
    private LoopViewPager viewPager;
    /**
     * Holds exactly three pages, all inflated from the same layout in initViewPager(View). The
     * adapter's getCount returns this size, and the index of each entry is the pager position it
     * fills.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * Pager index read in instantiateItem. It decides which two other pages are neighbours in
     * updateViewPager and which arrow action targets which index.
     */
    private int currentItem;
    /**
     * Index at which neighbours were last refreshed; instantiateItem compares it with currentItem
     * to step currentDate only once per page change.
     */
    private int lastItem;

    /**
     * -1 means no profile; getDataAndUpdateUI then loads nothing and the page keeps its previous
     * values.
     */
    private int profileID = -1;
    private IWXAPI api;
    /**
     * Screenshot from actionClickShare that the share actions send. It stays set after sharing, so
     * a later share uses a new capture only because actionClickShare replaces it.
     */
    private Bitmap bmp = null;
    private View decorView = null;

    // swipe and touch state
    private boolean isSetDated = false;
    /**
     * right means the next page change shows the previous day and left means the following day.
     * Swipes and the two arrow actions set them, and they are mutually exclusive.
     */
    private boolean right = false;
    private boolean left = false;
    private int startX, startY, endX, endY, currentX;
    /**
     * Each flag marks that a touch reached one child control. Because the pager's own ACTION_UP
     * decides whether the gesture was a tap, the matching action runs from there, not from the
     * child.
     */
    private boolean isTouchSync = false;
    private boolean isTouchDate = false;
    private boolean isTouchDateLeft = false;
    private boolean isTouchDateRight = false;
    private boolean isTouchShare = false;

    /**
     * profileID and currentDate are set before the pager is built, because instantiateItem and the
     * page loads read both. WeChat is initialised here so the share path finds api ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sleep_viewpager, container, false);

        profileID = MainActivity.initProfileID(getActivity());
        currentDate = CalendarHelper.getToday();
        mapResolveInfo = ShareHelper.setShareApp(getActivity());

        initWeChat();
        initViewPager(view);

        initLocaleBroadcast();

        return view;
    }

    /**
     * When the fragment becomes visible, todayDate is refreshed so the forward limit follows a day
     * change that happened while hidden. The fields are also rebound to the current page; no data
     * is reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "home hidden " + hidden);
        isHomeHidden = hidden;
        if (!hidden && !hidden) {
            todayDate = CalendarHelper.getToday();
            initUI(viewList.get(currentItem));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebinds the fields to the current page, then reloads all three pages around currentDate
     * without the sync flag and without snapping to today.
     */
    @Override
    public void onResume() {
        super.onResume();

        todayDate = CalendarHelper.getToday();
        initUI(viewList.get(currentItem));

        updateSleepFragment(false, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "home onDestroy");
    }

    /**
     * One listener serves the pager and the child controls bound in initUI. A child only records a
     * flag and returns false, so the event still reaches the pager. Returning true from the pager
     * branch consumes the event and stops the pager from moving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.button_date_left:
                isTouchDateLeft = true;
                break;
            case R.id.text_date:
                isTouchDate = true;
                break;
            case R.id.button_date_right:
                isTouchDateRight = true;
                break;
            case R.id.image_share:
                isTouchShare = true;
                break;

            // A tap that starts here only clears this flag at ACTION_UP, so it suppresses the
            // other tap actions for that gesture.
            case R.id.layout_circle:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchSync = true;
                }
                break;
            case R.id.viewPager:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start point of the gesture; ACTION_MOVE and ACTION_UP measure against it.
                    startX = (int) event.getX();
                    startY = (int) event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    endX = (int) event.getX();
                    endY = (int) event.getY();

                    // an upward swipe is ignored
                    if ((startY - endY <= 100) || (endX - startX >= 100) || (endX - startX <= -100)) {
                        // Horizontal travel of at most 49 px counts as a tap. Only the first set
                        // flag acts, in the order sync, date, left arrow, right arrow, share.
                        // Returning false lets the pager settle back normally.
                        if ((endX - startX < 50) && (endX - startX > -50)) {
                            if (isTouchSync) {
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
                            } else {
                                if (isTouchShare) {
                                    actionClickShare();
                                    isTouchShare = false;
                                }
                            }
                            return false;
                        } else if (endX > startX) {
                            // Finger moved right, so the page that arrives shows the previous day.
                            right = true;
                            left = false;
                        } else {
                            // Finger moved left, toward the next day. At or past today every tap
                            // flag is cleared and ACTION_UP is consumed, so the pager does not
                            // settle on a future page.
                            left = true;
                            right = false;
                            if (currentDate.equals(CalendarHelper.getToday())
                                    || currentDate.after(CalendarHelper.getToday())) {

                                isTouchSync = false;
                                isTouchDate = false;
                                isTouchDateLeft = false;
                                isTouchDateRight = false;
                                isTouchShare = false;

                                return true;
                            }
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move is compared with the down point. A leftward drag is consumed while
                    // currentDate is today or later; a rightward drag is passed on at once.
                    currentX = (int) event.getX();

                    // block swiping into the future
                    if (currentX < startX) {
                        if (currentDate.equals(CalendarHelper.getToday())
                                || currentDate.after(CalendarHelper.getToday())) {
                            return true;
                        }
                    } else {
                        return false;
                    }

                }
                break;
        }

        return false;
    }

    /**
     * Binds the fields to page item first, because the label and data calls below write into
     * whatever initUI bound. The date copies year and month from currentDate and offsets the day
     * by -1, 0 or +1. A lenient Calendar, the default, rolls day 0 back to the previous month's
     * last day, so 1 March with PAGE_LEFT loads the end of February.
     */
    private void updatePage(int item, int page, boolean isUpdateBySync) {
        Calendar cal = Calendar.getInstance();
        cal = CalendarHelper.setDayFormat(cal);
        initUI(viewList.get(item));
        cal.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
        switch (page) {
            case PAGE_CURRENT:
                cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));
                break;
            case PAGE_LEFT:
                cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - 1);
                break;
            case PAGE_RIGHT:
                cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) + 1);
                break;
        }
        CalendarHelper.setDateInformation(getActivity(), cal, text_date);
        getDataAndUpdateUI(cal, isUpdateBySync);
    }

    /**
     * Fills a page only while no swipe direction is set, which is the pager's first fill. position
     * doubles as the page index here. The LEFT case builds its date as the day after currentDate,
     * and the RIGHT case as the day before, each from the current time with only the day of month
     * replaced.
     */
    private void initViewPager(int position) {
        if (!left && !right) {
            switch (position) {
                case PAGE_CURRENT:
                    initUI(viewList.get(0));
                    CalendarHelper.setDateInformation(getActivity(), currentDate, text_date);
                    getDataAndUpdateUI(currentDate, false);
                    break;
                case PAGE_LEFT:
                    initUI(viewList.get(1));
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) + 1);
                    CalendarHelper.setDateInformation(getActivity(), cal, text_date);
                    getDataAndUpdateUI(cal, false);
                    break;
                case PAGE_RIGHT:
                    initUI(viewList.get(position));
                    Calendar cal2 = Calendar.getInstance();
                    cal2.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - 1);
                    CalendarHelper.setDateInformation(getActivity(), cal2, text_date);
                    getDataAndUpdateUI(cal2, false);
                    break;
            }
        }
    }

    /**
     * Updates the current page with currentDate, then the other two as neighbours in a ring of
     * three. With currentItem 1, page 0 gets the day before and page 2 the day after. The last
     * call leaves the widget fields bound to the right-hand neighbour page.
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
     * Offsets used by updatePage, and also page indexes 0, 1 and 2 in initViewPager(int).
     */
    private final int PAGE_CURRENT = 0, PAGE_LEFT = 1, PAGE_RIGHT = 2;
    private PagerAdapter MyPagerAdapter = new PagerAdapter() {

        // instantiateItem returns the page view itself, so identity is the right match.
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        // Pages are left in the container, so a reused page can still be attached when it is
        // instantiated again.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Does nothing once left or right has been set by navigation.
            initViewPager(position);

            // If the view already has a parent, ViewGroup.addView throws IllegalStateException,
            // and the empty catch lets instantiation carry on.
            try {
                ((LoopViewPager) container).addView(viewList.get(position));
            } catch (Exception e) {
            }

            // A new current index, while the pager builds a page other than the current one, marks
            // one completed page change. That is when currentDate moves.
            currentItem = viewPager.getCurrentItem();
            if (currentItem != lastItem && position != currentItem) {
                // The picked date is already in currentDate, so it is loaded onto the current page
                // unchanged and the flag is cleared for the next change.
                if (isSetDated) {
                    initUI(viewList.get(currentItem));
                    CalendarHelper.setDateInformation(getActivity(), currentDate, text_date);
                    getDataAndUpdateUI(currentDate, false);
                    isSetDated = false;
                } else if (right) {
                    // Steps back one day. There is no lower limit.
                    currentDate = CalendarHelper.minADay(currentDate);
                } else if (left) {
                    // Steps forward only while before today, so the date never passes todayDate.
                    if (currentDate.before(todayDate)) {
                        currentDate = CalendarHelper.addADay(currentDate);
                    }
                }

                // Refills the neighbours around the new currentDate. For example, landing on item
                // 2 at 10 May puts 9 May on page 1 and 11 May on page 0.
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
                // Recording the index stops a later instantiation at the same item from stepping
                // the date again.
                lastItem = currentItem;
            }

            // Any page build clears the tap flags, so a flag left by a swipe cannot fire on the
            // next tap.
            isTouchSync = false;
            isTouchDate = false;
            isTouchDateLeft = false;
            isTouchDateRight = false;
            isTouchShare = false;

            return viewList.get(position);
        }
    };

    /**
     * Takes the day's sleep window from SleepHelper, or 9 to 23 when none is stored. For 9 to 23
     * the window is 14 hours and the awake budget is 24 - 14 = 10 hours. The loop visits every
     * record except the last one in the list. Pattern 1 counts as light sleep and pattern 2 as
     * deep sleep; any other pattern adds nothing.
     */
    private synchronized void setStepInformation(Calendar currentDate, List<HistoryHour> history_hour_list,
                                                 boolean isUpdateBySync) {

        int sleep_hour_start = 9;
        int sleep_hour_end = 23;
        DayTime dayTime = SleepHelper.getDayTime(getActivity(), profileID, currentDate);
        if (dayTime != null) {
            sleep_hour_start = dayTime.getHourBegin();
            sleep_hour_end = dayTime.getHourEnd();
        }
        int sleepTotal = sleep_hour_end - sleep_hour_start;
        int awake_minute = 0;
        int deep_minute = 0;
        int light_minute = 0;
        int awake_hour = 24 - sleepTotal;

        if (history_hour_list != null && history_hour_list.size() > 0) {
            for (int i = 0; i < history_hour_list.size() - 1; i++) {
                HistoryHour mStepStamp = history_hour_list.get(i);
                if (mStepStamp != null) {
                    int sleepMove = mStepStamp.getSleepGrade();
                    int agreement = mStepStamp.getAgreement();
                    // agreement 1 packs four quarter-hour values into one hour record
                    if (agreement == 1) {
                        int[] sleep = CalculateHelper.calculateSleepMinute(sleepMove);
                        // Each value returned counts as 15 minutes, so the hour's total depends on
                        // how many values calculateSleepMinute returns.
                        for (int ii = 0; ii < sleep.length; ii++) {
                            int pattern = ChartHelper.getSleepPattern(sleep[ii], agreement);
                            if (pattern == 1) {
                                light_minute += 15;
                            } else if (pattern == 2) {
                                deep_minute += 15;
                            }
                        }
                    } else {
                        // Any other agreement value puts the whole hour into one class, worth 60
                        // minutes.
                        int sleepPattern = ChartHelper.getSleepPattern(sleepMove, agreement);
                        if (sleepPattern == 1) {
                            light_minute += 60;
                        } else if (sleepPattern == 2) {
                            deep_minute += 60;
                        }
                    }
                }
            }
        }

        // Rated from total sleep and deep sleep. 2 checks bad, 1 normal and 0 well; any other
        // value leaves the radio buttons as they were.
        int sleep_level = SleepHelper.parserSleepLevel(deep_minute + light_minute, deep_minute);

        if (sleep_level == 2) {
            System.out.println("sleep---bad");
            radio_bad.setChecked(true);
        } else if (sleep_level == 1) {
            System.out.println("sleep---normal");
            radio_normal.setChecked(true);
        } else if (sleep_level == 0) {
            System.out.println("sleep---well");
            radio_well.setChecked(true);
        }

        // Awake time is the awake budget minus the sleep found, floored at zero. With a 10-hour
        // budget, 240 light and 120 deep minutes give 600 - 360 = 240 awake minutes.
        awake_minute = awake_hour * 60 - (light_minute + deep_minute);
        if (awake_minute < 0) {
            awake_minute = 0;
        }

        // Splits each total into hours and remainder minutes; 135 minutes shows as 2 h and 15 min,
        // and 240 as 4 h and 0 min.
        awake_hour = awake_minute / 60;
        awake_minute = awake_minute % 60;
        int deep_hour = deep_minute / 60;
        int light_hour = light_minute / 60;
        deep_minute = deep_minute % 60;
        light_minute = light_minute % 60;

        text_deep_hour.setText(FormatHelper.df_0.format(deep_hour));
        text_light_hour.setText(FormatHelper.df_0.format(light_hour));
        text_awake_hour.setText(FormatHelper.df_0.format(awake_hour));
        text_deep_minute.setText(FormatHelper.df_0.format(deep_minute));
        text_light_minute.setText(FormatHelper.df_0.format(light_minute));
        text_awake_minute.setText(FormatHelper.df_0.format(awake_minute));
        // The chart is drawn from the same list that produced the totals, so the two agree.
        showDayChart(history_hour_list);
    }

    /**
     * Picks white tones for the listed device models and the deep and unpressed sleep colours for
     * other models.
     */
    private void changeTextColor(RadioButton button) {
        if (DeviceHelper.isSH08() || DeviceHelper.isSH06() || DeviceHelper.isSH05orSH09()) {
            for (int i = 0; i < buttons.length; i++) {
                if (button.equals(buttons[i])) {
                    button.setTextColor(getResources().getColor(R.color.color_white));
                } else {
                    button.setTextColor(getResources().getColor(R.color.color_white_trans));
                }
            }
        } else {
            for (int i = 0; i < buttons.length; i++) {
                if (button.equals(buttons[i])) {

                    System.out.println("sleep---选中");
                    button.setTextColor(getResources().getColor(R.color.new_progress_deep));
                    System.out.println("sleep---选中颜色：" + button.getTextColors().toString());
                } else {

                    System.out.println("sleep---没选中");
                    button.setTextColor(getResources().getColor(R.color.new_sleep_unpress));
                    System.out.println("sleep---没选中颜色："
                            + button.getTextColors().toString());
                }
            }
        }
    }

    /**
     * Sets right so that instantiateItem shows the previous day, then animates to the index before
     * currentItem. The first page's case asks the pager for index -1.
     */
    private void actionClickDateLeft() {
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
        }
    }

    /**
     * The picker opens on currentDate and cannot go past the current time. After a pick, the
     * previous date is kept in currentTemp and the picked date is written into currentDate,
     * clamped to todayDate. The matching arrow action then runs with isSetDated, so
     * instantiateItem loads the date as picked. Picking the same day moves nothing.
     */
    protected void actionClickTextDate() {
        // 创建对象


        MyDatePickerDialog dlg = new MyDatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar currentTemp = Calendar.getInstance();
                        currentTemp = CalendarHelper.setDayFormat(currentTemp);
                        currentTemp.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
                        currentTemp.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
                        currentTemp.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));

                        // currentDate is changed in place, so anything holding the same Calendar
                        // object sees the new date.
                        currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        currentDate.set(Calendar.MONTH, monthOfYear);
                        currentDate.set(Calendar.YEAR, year);
                        if (currentDate.after(todayDate)) {
                            currentDate.set(Calendar.DAY_OF_MONTH, todayDate.get(Calendar.DAY_OF_MONTH));
                            currentDate.set(Calendar.MONTH, todayDate.get(Calendar.MONTH));
                            currentDate.set(Calendar.YEAR, todayDate.get(Calendar.YEAR));
                        }

                        if (currentDate.after(currentTemp)) {
                            isSetDated = true;
                            actionClickDateRight();
                        } else if (currentDate.before(currentTemp)) {
                            isSetDated = true;
                            actionClickDateLeft();
                        }

                    }
                }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dlg.getDatePicker();
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        dlg.show();
    }

    /**
     * Sets left so that instantiateItem shows the following day. After a picker choice the move
     * always happens, because the date has already been clamped. Otherwise it happens only while
     * currentDate is before todayDate. The last page's case asks for index 3.
     */
    private void actionClickDateRight() {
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
            }
        } else {
            if (currentDate.equals(todayDate) || currentDate.after(todayDate)) {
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

    /**
     * Screenshots the whole window through the decor view's drawing cache. The old cache is
     * destroyed first so the capture shows the screen as it is now, not an earlier share. The
     * share dialog opens only when the capture returned a bitmap.
     */
    private void actionClickShare() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        View decorview = getActivity().getWindow().getDecorView();
        decorview.destroyDrawingCache();
        decorview.setDrawingCacheEnabled(true);
        Bitmap Bmp = decorview.getDrawingCache();
        bmp = Bmp;
        if (bmp != null) {
            showShareSelectDialog();
        }
    }

    /**
     * Gives each request an id made of the type and the current milliseconds, such as "img"
     * followed by the time; with null, only the time is used.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * shareTo 0 posts to the timeline scene and 1 to a chat session; other values leave the
     * request's default scene. The screenshot is sent full size with a 90 by 150 thumbnail. When
     * WeChat is installed the dialog closes even without a bitmap; otherwise a toast shows and the
     * dialog stays open.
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
                    case 0: // to wechat moments
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                    case 1: // to wechat friends
                        req.scene = SendMessageToWX.Req.WXSceneSession;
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
     * Thin wrappers that pick the WeChat scene for the two dialog entries.
     */
    private void actionClickWechatFriend() {
        shareToWeChat(1);
    }

    private void actionClickWechatMoments() {
        shareToWeChat(0);
    }

    /**
     * Looks up the target app's composer activity by its class name in mapResolveInfo. If it is
     * found with a name, ShareHelper sends the screenshot and the dialog closes; if not, a toast
     * shows. A null map does nothing. The three methods that follow use the same pattern with
     * their own key and toast.
     */
    private void actionClickXinlangWebo() {
        String packageName;
        if (mapResolveInfo != null) {
            ResolveInfo resolveInfo = mapResolveInfo
                    .get("com.sina.weibo.composerinde.ComposerDispatchActivity");
            if (resolveInfo != null) {
                packageName = resolveInfo.activityInfo.name;
                if (packageName != null) {
                    ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
                    DialogHelper.dismissDialog(dialog_share);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Dialog_No_Weibo), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.Dialog_No_Weibo), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionClickZoon() {
        String packageName;
        if (mapResolveInfo != null) {
            ResolveInfo resolveInfo = mapResolveInfo.get("com.qzonex.module.operation.ui.QZonePublishMoodActivity");
            if (resolveInfo != null) {
                packageName = resolveInfo.activityInfo.name;
                if (packageName != null) {
                    ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
                    DialogHelper.dismissDialog(dialog_share);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Dialog_No_QQ_zone), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.Dialog_No_QQ_zone), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionClickFacebook() {
        String packageName;
        if (mapResolveInfo != null) {
            ResolveInfo resolveInfo = mapResolveInfo.get("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
            if (resolveInfo != null) {
                packageName = resolveInfo.activityInfo.name;
                if (packageName != null) {
                    ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
                    DialogHelper.dismissDialog(dialog_share);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Dialog_No_Facebook), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.Dialog_No_Facebook), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionClickTwitter() {
        String packageName;
        if (mapResolveInfo != null) {
            ResolveInfo resolveInfo = mapResolveInfo.get("com.twitter.android.composer.ComposerActivity");
            if (resolveInfo != null) {
                packageName = resolveInfo.activityInfo.name;
                if (packageName != null) {
                    ShareHelper.actionShare_default(resolveInfo, getActivity(), bmp, "");
                    DialogHelper.dismissDialog(dialog_share);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Dialog_No_Twitter), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.Dialog_No_Twitter), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends each share entry's click to its action by view id; any other id is ignored.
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
            }
        }
    };

    /**
     * A Chinese default locale gets the six-target layout, and every other language gets a layout
     * with only two targets. Either dialog closes on a touch outside it.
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
     * Loads the database records for the day's sleep window and the hour map, merges them, then
     * computes totals and the chart for the page currently bound. The Calendar argument shadows
     * the field, so the date passed in is the one loaded.
     */
    private void getDataAndUpdateUI(Calendar currentDate, boolean isUpdateBySync) {
        if (profileID != -1) {
            List<HistoryHour> history_hour_list_database = getCurrentDayHistoryList(currentDate);

            map = CalendarHelper.getHourMap_sleep(getActivity(), profileID, currentDate);

            history_hour_list = setHistoryListData(map, history_hour_list_database);

            setStepInformation(currentDate, history_hour_list, isUpdateBySync);
        }
    }

    /**
     * Only records whose date is already a map key replace that key's value; other records are
     * dropped. Each key still without a value gets an empty HistoryHour carrying that date. For
     * keys 22:00, 23:00 and 00:00 with records at 23:00 and 10:00, the result is empty 22:00, the
     * 23:00 record and empty 00:00. Calendar.equals must match to the millisecond and the same
     * settings. The passed map is modified, the order is the map's key order, and a null argument
     * gives an empty list.
     */
    public static List<HistoryHour> setHistoryListData(Map<Calendar, HistoryHour> map,
                                                       List<HistoryHour> historyList) {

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

    private List<HistoryHour> getCurrentDayHistoryList(Calendar currentDate) {
        List<HistoryHour> list_hour_history = null;

        // The first element is used as the start and the second as the end of the sleep window
        // passed to the query.
        Calendar[] calArray = CalendarHelper.getSleepTime(getActivity(), profileID, currentDate);

        if (profileID != -1) {
            list_hour_history = DatabaseProvider.queryHistoryHour(getActivity(),
                    profileID, calArray[0], calArray[1]);
        } else {
            list_hour_history = new ArrayList<HistoryHour>();
        }
        return list_hour_history;
    }

    /**
     * Old chart views are removed first so repeated loads don't stack charts in the container. The
     * line colour is set by device family before the dataset and renderer are built. The chart is
     * a smoothed line filling the layout.
     */
    private void showDayChart(List<HistoryHour> historyList_daily) {
        layout_chart_day.removeAllViews();
        if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()) {
            ChartHelper.setLineColor(getResources().getColor(R.color.sleep_map_line));
        } else {
            ChartHelper.setLineColor(getResources().getColor(R.color.color_red));
        }
        mDataset = ChartHelper.setDataset_chart_day_sleep(getActivity(), historyList_daily);
        mRenderer = ChartHelper.setRenderer_chart_today_sleep(getActivity(), historyList_daily,
                MyApp.getIntance().face, 23);
        mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer,
                ChartHelper.SMOTHNESS);
        layout_chart_day.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Must run before any share, because shareToWeChat calls api without a null check.
     */
    private void initWeChat() {
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Applies the app-wide typeface to every text widget of the page last bound by initUI, so it
     * must follow that binding.
     */
    private void initTextFont() {

        text_date.setTypeface(MyApp.getIntance().face);

        text_light_default.setTypeface(MyApp.getIntance().face);
        text_deep_default.setTypeface(MyApp.getIntance().face);
        text_awake_default.setTypeface(MyApp.getIntance().face);
        text_deep_hour.setTypeface(MyApp.getIntance().face);
        text_deep_minute.setTypeface(MyApp.getIntance().face);
        text_light_hour.setTypeface(MyApp.getIntance().face);
        text_light_minute.setTypeface(MyApp.getIntance().face);
        text_awake_hour.setTypeface(MyApp.getIntance().face);
        text_awake_minute.setTypeface(MyApp.getIntance().face);

        text_deep_hour_label.setTypeface(MyApp.getIntance().face);
        text_deep_minute_label.setTypeface(MyApp.getIntance().face);
        text_light_hour_label.setTypeface(MyApp.getIntance().face);
        text_light_minute_label.setTypeface(MyApp.getIntance().face);
        text_awake_hour_label.setTypeface(MyApp.getIntance().face);
        text_awake_minute_label.setTypeface(MyApp.getIntance().face);
        radio_bad.setTypeface(MyApp.getIntance().face);
        radio_normal.setTypeface(MyApp.getIntance().face);
        radio_well.setTypeface(MyApp.getIntance().face);
        text_sleep_label.setTypeface(MyApp.getIntance().face);
    }

    /**
     * Creates three pages from one layout and routes the pager's touches to onTouch. The adapter
     * is set only after viewList is filled, since getCount and instantiateItem read it. The parent
     * is asked not to intercept the pager's touch events.
     */
    private void initViewPager(View view) {
        viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);

        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        View v1 = inflater2.inflate(R.layout.fragment_sleep, new LinearLayout(getActivity()), false);
        View v2 = inflater2.inflate(R.layout.fragment_sleep, new LinearLayout(getActivity()), false);
        View v3 = inflater2.inflate(R.layout.fragment_sleep, new LinearLayout(getActivity()), false);

        viewList.add(v1);
        viewList.add(v2);
        viewList.add(v3);

        viewPager.setOnTouchListener(this);

        viewPager.setAdapter(MyPagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Every widget field is bound to the given page, and this fragment becomes the touch listener
     * of its date, arrow and share views so their touches set the tap flags. Styling, fonts and
     * labels are then applied to that page alone.
     */
    private void initUI(View view) {
        System.out.println("sleep---initUI");
        text_date = (TextView) view.findViewById(R.id.text_date);

        text_deep_hour = (TextView) view.findViewById(R.id.text_deep_hour);
        text_deep_minute = (TextView) view.findViewById(R.id.text_deep_minute);
        text_light_hour = (TextView) view.findViewById(R.id.text_light_hour);
        text_light_minute = (TextView) view.findViewById(R.id.text_light_minute);
        text_awake_hour = (TextView) view.findViewById(R.id.text_awake_hour);
        text_awake_minute = (TextView) view.findViewById(R.id.text_awake_minute);
        text_deep_hour_label = (TextView) view.findViewById(R.id.text_deep_hour_default);
        text_deep_minute_label = (TextView) view.findViewById(R.id.text_deep_minute_default);
        text_light_hour_label = (TextView) view.findViewById(R.id.text_light_hour_default);
        text_light_minute_label = (TextView) view.findViewById(R.id.text_light_minute_default);
        text_awake_hour_label = (TextView) view.findViewById(R.id.text_awake_hour_default);
        text_awake_minute_label = (TextView) view.findViewById(R.id.text_awake_minute_default);
        radio_bad = (RadioButton) view.findViewById(R.id.radio_bad);
        radio_normal = (RadioButton) view.findViewById(R.id.radio_normal);
        radio_well = (RadioButton) view.findViewById(R.id.radio_well);
        text_deep_default = (TextView) view.findViewById(R.id.text_deep_default);
        text_light_default = (TextView) view.findViewById(R.id.text_light_default);
        text_awake_default = (TextView) view.findViewById(R.id.text_awake_default);
        text_sleep_label = (TextView) view.findViewById(R.id.text_sleep_label);
        button_date_left = (TextView) view.findViewById(R.id.button_date_left);
        button_date_right = (TextView) view.findViewById(R.id.button_date_right);
        image_share = (ImageView) view.findViewById(R.id.image_share);

        text_date.setOnTouchListener(this);
        button_date_left.setOnTouchListener(this);
        button_date_right.setOnTouchListener(this);
        image_share.setOnTouchListener(this);

        layout_chart_day = (RelativeLayout) view.findViewById(R.id.layout_chart_day);
        layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
        sleep_layout_bg = (RelativeLayout) view.findViewById(R.id.sleep_layout_bg);
        sleep_time_base = (LinearLayout) view.findViewById(R.id.sleep_time_base);
        sleep_deep_rl = (RelativeLayout) view.findViewById(R.id.sleep_deep_rl);
        sleep_light_rl = (RelativeLayout) view.findViewById(R.id.sleep_light_rl);
        sleep_active_rl = (RelativeLayout) view.findViewById(R.id.sleep_active_rl);

        buttons = new RadioButton[]{
                radio_bad,
                radio_well,
                radio_normal,
        };

        checkDifferent();

        initTextFont();

        upDateText();
    }

    /**
     * Device family decides the look: the listed models get a dark background, bracelet arrows,
     * share icon and radio drawables, and a deep-colour time block. Other models get a white
     * background, watch drawables and a black time block. Only the first branch sets the date text
     * colour.
     */
    private void checkDifferent() {

        if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()) {
            layout_content.setBackgroundResource(R.color.new_bg_black);
            sleep_layout_bg.setBackground(null);

            button_date_left.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.button_home_bracelet_left_arrow), null);
            button_date_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.button_home_bracelet_right_arrow), null, null, null);
            image_share.setImageResource(R.drawable.image_home_bracelet_share);

            radio_bad.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_bad_bracelet), null, null);
            radio_normal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_normal_bracelet), null, null);
            radio_well.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_well_bracelet), null, null);

            radio_bad.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_watch));
            radio_normal.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_watch));
            radio_well.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_watch));

            sleep_active_rl.setBackgroundResource(R.drawable.image_sleep_bracelet_time_bg);
            sleep_deep_rl.setBackgroundResource(R.drawable.image_sleep_bracelet_time_bg);
            sleep_light_rl.setBackgroundResource(R.drawable.image_sleep_bracelet_time_bg);
            text_date.setTextColor(getResources().getColor(R.color.new_bracelet_text_color));

            FormatHelper.changeFontsColor(sleep_time_base, getActivity(), R.color.new_progress_deep);

        } else {
            layout_content.setBackgroundResource(R.color.white);
            sleep_layout_bg.setBackgroundResource(R.drawable.image_sleep_watch_bg);
            button_date_left.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.button_home_watch_left_arrow), null);
            button_date_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.button_home_watch_right_arrow), null, null, null);
            image_share.setImageResource(R.drawable.image_home_watch_share);

            radio_bad.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_bad_watch), null, null);
            radio_normal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_normal_watch), null, null);
            radio_well.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.selector_sleep_well_watch), null, null);

            radio_bad.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_bracelet));
            radio_normal.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_bracelet));
            radio_well.setTextColor(getResources().getColorStateList(R.color.selector_color_sleep_bracelet));

            sleep_active_rl.setBackgroundResource(R.drawable.image_sleep_watch_time_bg);
            sleep_deep_rl.setBackgroundResource(R.drawable.image_sleep_watch_time_bg);
            sleep_light_rl.setBackgroundResource(R.drawable.image_sleep_watch_time_bg);

            FormatHelper.changeFontsColor(sleep_time_base, getActivity(), R.color.black);
        }
    }

    /**
     * Writes the localized labels into the page currently bound by initUI; initUI calls it for
     * each page it binds.
     */
    @Override
    public void upDateText() {
        radio_bad.setText(R.string.Sleep_bad);
        radio_normal.setText(R.string.Sleep_normal);
        radio_well.setText(R.string.Sleep_well);

        text_deep_hour_label.setText(R.string.Sleep_h);
        text_deep_minute_label.setText(R.string.Sleep_mins);
        text_light_hour_label.setText(R.string.Sleep_h);
        text_light_minute_label.setText(R.string.Sleep_mins);
        text_awake_hour_label.setText(R.string.Sleep_h);
        text_awake_minute_label.setText(R.string.Sleep_mins);

        text_deep_default.setText(R.string.Sleep_Deep_Time);
        text_light_default.setText(R.string.Sleep_Light_Time);
        text_awake_default.setText(R.string.Sleep_Awake_Time);

        text_sleep_label.setText(R.string.Sleep);
    }

    int count_receive_rssi = 0;

    /**
     * isDateChanged snaps both the shown day and today to the
     * current day, for example after a day rollover.
     */
    public void updateSleepFragment(boolean isUpdateBySync, boolean isDateChanged) {
        Log.i(TAG, "update sleep fragment");
        if (isDateChanged) {
            currentDate = CalendarHelper.getToday();
            todayDate = CalendarHelper.getToday();
        }
        // Reloads the current page and both neighbours around currentDate; the widget fields end
        // up bound to the right-hand neighbour page.
        updateViewPager(isUpdateBySync);
    }

}
