/*
 * Shows a settings screen where the user picks a daily begin hour and end hour on two hour wheels,
 * and stores them as today's DayTime. The minute wheels only ever offer "00". onCreateView finds
 * the views and builds the wheels. onResume builds them again for the current 12/24-hour system
 * setting and moves them to the hours from SleepHelper.getLastDayTime(). Saving reads the wheel
 * positions, checks that the end hour is after the begin hour, then stores the DayTime in
 * SleepHelper and in the database for the current profile. It then notifies the host activity
 * through OnDayTimeListener.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.SleepHelper;
import com.selmemex.smart_movement.helper.WheelHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The host activity must be a MainActivity that also implements OnDayTimeListener, because
 * onAttach casts it to both.
 */
public class DayTimeFragment extends KeyDownBaseFragment {
    private MainActivity mainActivity;
    private ImageView image_line;
    private TextView text_save, text_label_daytime, text_date_time_begin,
            text_date_time_end, text_note, text_title,text_begin_label,text_end_label;
    private WheelView wheel_hour_begin, wheel_minute_begin, wheel_hour_end,
            wheel_minute_end;
    private ArrayWheelAdapter<String> adapter_hour_begin, adapter_hour_end,
            adapter_alarm_minute;
    /**
     * Raw value of Settings.System.TIME_12_24. It can be null when the system has no setting. Only
     * the exact strings "12" and "24" pick a display mode, so null gets the 24-hour wheel labels
     * but no label updates while scrolling.
     */
    String timeFormat;

    /**
     * Static and public, so every instance shares them. initWheel replaces them each time it runs.
     * Wheel item indexes point into these arrays, so their length of 24 must match the wheel
     * positions used in initDayTime and actionClickSave.
     */
    public static String[] ARRAY_HOUR_BEGIN = null, ARRAY_HOUR_END = null,
            ARRAY_ALARM_MINUTE = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_daytime,
                container, false);
        // Read here and again in onResume, so a change to the system 12/24 setting made while the
        // screen was away shows up on return.
        timeFormat = android.provider.Settings.System.getString(getActivity()
                .getContentResolver(), android.provider.Settings.System.TIME_12_24);
        initUI(view);
        initWheel();
        // Step 1 only changes the begin and end labels, so it must come after initUI has found
        // them.
        initMultApp(1);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        timeFormat = android.provider.Settings.System.getString(getActivity()
                .getContentResolver(), android.provider.Settings.System.TIME_12_24);
        // initWheel runs before initDayTime because initDayTime indexes the arrays and sets items
        // on the adapters that initWheel creates.
        initWheel();
        initDayTime();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast sits outside the try block. An activity that is not a MainActivity fails here
        // with a plain ClassCastException, before the listener check runs.
        mainActivity = (MainActivity) activity;
        try {
            mCallback = (OnDayTimeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDayTimeListener");
        }
    }

    @Override
    public void onKeyDown() {
        // Uses the same back action and fragment tag as the back button.
        FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_DAY_TIME");
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    FragmentHelper.actionBackSettings(DayTimeFragment.this,
                            "FRAGMENT_SETTINGS_DAY_TIME");
                    break;
                case R.id.text_save:
                    actionClickSave();
                    break;
            }
        }
    };

    private OnDayTimeListener mCallback;

    public interface OnDayTimeListener {
        void onDayTimeUpdate();
    }

    /**
     * Saved hours are wheel indexes, not the displayed labels. In 12-hour mode, begin item 13
     * shows "01" PM but saves 13. End item 23 shows "12" but saves 24. Minutes are always stored
     * as 0, whatever the minute wheels show.
     */
    private void actionClickSave() {
        String hourBegin = String.valueOf(FormatHelper.df_00.format
                (wheel_hour_begin.getCurrentItem()));
        // the end wheel starts at hour 01
        String hourEnd = String.valueOf(FormatHelper.df_00.format
                (wheel_hour_end.getCurrentItem() + 1));
        // Example: begin item 22 gives "22", end item 5 gives "06". Since 6 is not greater than 22
        // the save is refused. Begin 23 with end item 23 gives 23 and 24, which is accepted.
        boolean isTimeOk = checkDatatime(hourBegin, hourEnd);
        if (isTimeOk) {
            DayTime dayTime = new DayTime();
            Calendar cal_today = CalendarHelper.getToday();
            dayTime.setDate(cal_today);
            dayTime.setHourBegin(Integer.parseInt(hourBegin));
            System.out.println("i want to see hourBegin:"
                    + Integer.parseInt(hourBegin));
            dayTime.setHourEnd(Integer.parseInt(hourEnd));
            System.out.println("i want to see hourEnd:"
                    + Integer.parseInt(hourEnd));
            dayTime.setMinuteBegin(0);
            dayTime.setMinuteEnd(0);
            // The in-memory copy is updated before the database write. initDayTime reads this copy
            // on the next resume.
            SleepHelper.setLastDayTime(dayTime);
            int profileID = MainActivity.initProfileID(getActivity());
            // Looks for a row for this profile on today's date so that saving twice on one day
            // updates that row instead of adding another.
            DayTime dayTime_temp = DatabaseProvider.queryDayTime(getActivity(),
                    profileID, cal_today);
            if (dayTime_temp == null) {
                DatabaseProvider.insertDayTime(getActivity(), profileID,
                        dayTime);
            } else {
                DatabaseProvider.updateDayTime(getActivity(), profileID,
                        dayTime);
            }
            // Runs only after a successful save, so the host is never told about a rejected range.
            mCallback.onDayTimeUpdate();
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.Me_Day_Time_save_fail), Toast.LENGTH_SHORT).show();
        }
        // Set after both branches, so the flag is raised even when the toast reports a failed
        // save.
        mainActivity.isNeedDayTime = true;
    }

    /**
     * Compares only the first two characters of each string as integers, so callers pass
     * zero-padded hours such as "07". A string shorter than two characters throws
     * StringIndexOutOfBoundsException, and non-digit characters throw NumberFormatException. Equal
     * hours return false, so a zero-length range is rejected.
     */
    public static boolean checkDatatime(String datetime_begin, String datetime_end) {
        if (datetime_begin == null || datetime_end == null)
            return false;
        String hour_begin = datetime_begin.substring(0, 2);
        String hour_end = datetime_end.substring(0, 2);

        int begin = Integer.parseInt(hour_begin);
        int end = Integer.parseInt(hour_end);

        if (end > begin) {
            return true;
        }
        return false;
    }

    private void initWheel() {
        ARRAY_HOUR_BEGIN = new String[24];
        // In 12-hour mode both halves hold "00" to "11", and then index 0 and index 12 are
        // replaced with "12". The result is 12, 01, ..., 11 twice, for AM then PM. The index still
        // equals the 24-hour hour.
        if (timeFormat != null && timeFormat.equals("12")) {
            for (int i = 0; i < ARRAY_HOUR_BEGIN.length / 2; i++) {

                ARRAY_HOUR_BEGIN[i] = FormatHelper.df_00.format(i);
                ARRAY_HOUR_BEGIN[ARRAY_HOUR_BEGIN.length / 2 + i] = FormatHelper.df_00.format(i);
            }
            ARRAY_HOUR_BEGIN[0] = "12";
            ARRAY_HOUR_BEGIN[12] = "12";
        } else {
            for (int i = 0; i < ARRAY_HOUR_BEGIN.length; i++) {
                ARRAY_HOUR_BEGIN[i] = FormatHelper.df_00.format(i);
            }
        }

        ARRAY_HOUR_END = new String[24];
        // The end array is shifted by one, so index i stands for hour i + 1. In 12-hour mode it
        // reads 01 to 12 twice. In 24-hour mode it reads 01 to 24, so an end of midnight can be
        // chosen and saved as 24.
        if (timeFormat != null && timeFormat.equals("12")) {
            for (int i = 0; i < ARRAY_HOUR_END.length / 2; i++) {

                ARRAY_HOUR_END[i] = FormatHelper.df_00.format(i + 1);
                ARRAY_HOUR_END[ARRAY_HOUR_END.length / 2 + i] = FormatHelper.df_00.format(i + 1);

            }
        } else {
            for (int i = 0; i < ARRAY_HOUR_END.length; i++) {
                ARRAY_HOUR_END[i] = FormatHelper.df_00.format(i + 1);
            }
        }
        adapter_hour_begin = new ArrayWheelAdapter<String>(getActivity(),
                ARRAY_HOUR_BEGIN);
        wheel_hour_begin.setViewAdapter(adapter_hour_begin);
        wheel_hour_begin.setUint(getString(R.string.Me_H));
        wheel_hour_begin.setValueTextColor(getResources().getColor(
                R.color.new_progress_deep));
        wheel_hour_begin.setTypeFace(MyApp.getIntance().face);
        // Integer arithmetic. For example, a density of 480 dpi gives 480 * 4 / 5 = 384.
        wheel_hour_begin.setSize(ChartHelper.getDensityDpi(getActivity()) * 4
                / 5);
        wheel_hour_begin
                .setItemsTextColor(getResources().getColor(R.color.white));

        adapter_hour_end = new ArrayWheelAdapter<String>(getActivity(),
                ARRAY_HOUR_END);
        wheel_hour_end.setViewAdapter(adapter_hour_end);
        wheel_hour_end.setUint(getString(R.string.Me_H));
        wheel_hour_end.setValueTextColor(getResources().getColor(
                R.color.new_progress_deep));
        wheel_hour_end.setTypeFace(MyApp.getIntance().face);
        wheel_hour_end.setSize(ChartHelper.getDensityDpi(getActivity()) * 4 / 5);
        wheel_hour_end
                .setItemsTextColor(getResources().getColor(R.color.white));

        // The second, empty entry gives the minute wheel a second item to scroll to. Only "00" is
        // ever saved.
        ARRAY_ALARM_MINUTE = new String[]{"00", ""};

        adapter_alarm_minute = new ArrayWheelAdapter<String>(getActivity(),
                ARRAY_ALARM_MINUTE);
        wheel_minute_begin.setViewAdapter(adapter_alarm_minute);
        wheel_minute_begin.setUint(getString(R.string.Me_M));
        wheel_minute_begin.setTypeFace(MyApp.getIntance().face);
        wheel_minute_begin.setSize(ChartHelper.getDensityDpi(getActivity()) * 4
                / 5);

        // A new adapter over the same static array, so the begin and end minute wheels do not
        // share one adapter object.
        adapter_alarm_minute = new ArrayWheelAdapter<String>(getActivity(),
                ARRAY_ALARM_MINUTE);
        wheel_minute_end.setViewAdapter(adapter_alarm_minute);
        wheel_minute_end.setUint(getString(R.string.Me_M));
        wheel_minute_end.setTypeFace(MyApp.getIntance().face);
        wheel_minute_end.setSize(ChartHelper.getDensityDpi(getActivity()) * 4
                / 5);

        // Step 2 must run after the minute wheels have adapters. On every device branch it gives
        // the minute value text the deep progress colour and hides image_line.
        initMultApp(2);

        // This listener is added on every call to initWheel, and initWheel runs from both
        // onCreateView and onResume.
        wheel_hour_begin.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // isAdded() guards getString() and getResources(), which need the fragment
                // attached when a scroll ends after it has left the activity.
                if (isAdded()) {
                    int currentItem = wheel.getCurrentItem();
                    if (timeFormat != null && timeFormat.equals("24")) {
                        wheel.setUint(getString(R.string.Me_H));
                        text_date_time_begin.setText(ARRAY_HOUR_BEGIN[wheel
                                .getCurrentItem()]
                                + ":"
                                + ARRAY_ALARM_MINUTE[wheel_minute_begin
                                .getCurrentItem()]);
                    } else if (timeFormat != null && timeFormat.equals("12")) {
                        // Items 12 to 23 are the PM half of the begin array. For example, item 13
                        // shows "01:00" with the PM unit.
                        if (currentItem > 11) {
                            wheel.setUint(getString(R.string.Movement_PM));
                            text_date_time_begin.setText(ARRAY_HOUR_BEGIN[wheel
                                    .getCurrentItem()]
                                    + ":"
                                    + ARRAY_ALARM_MINUTE[wheel_minute_begin
                                    .getCurrentItem()]
                                    + getString(R.string.Movement_PM));
                        } else {
                            wheel.setUint(getResources().getString(R.string.Movement_AM));
                            text_date_time_begin.setText(ARRAY_HOUR_BEGIN[wheel
                                    .getCurrentItem()]
                                    + ":"
                                    + ARRAY_ALARM_MINUTE[wheel_minute_begin
                                    .getCurrentItem()]
                                    + getString(R.string.Movement_AM));
                        }

                    }

                }

            }
        });
        wheel_hour_end.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (isAdded()) {
                    int currentItem = wheel.getCurrentItem();
                    // The end wheel's AM/PM split is offset by one from the begin wheel because
                    // each end item stands for index + 1. Items 0 to 10 show 01 to 11 AM, and
                    // items 11 to 22 show 12 to 11 PM.
                    if (timeFormat != null && timeFormat.equals("24")) {
                        wheel.setUint(getString(R.string.Me_H));
                        text_date_time_end.setText(ARRAY_HOUR_END[wheel
                                .getCurrentItem()]
                                + ":"
                                + ARRAY_ALARM_MINUTE[wheel_minute_end
                                .getCurrentItem()]);
                    } else if (timeFormat != null && timeFormat.equals("12")) {
                        // item 11 is noon, item 23 is midnight
                        if (currentItem > 10 && currentItem < 23) {
                            wheel.setUint(getString(R.string.Movement_PM));
                            text_date_time_end.setText(ARRAY_HOUR_END[wheel
                                    .getCurrentItem()]
                                    + ":"
                                    + ARRAY_ALARM_MINUTE[wheel_minute_end
                                    .getCurrentItem()]
                                    + getString(R.string.Movement_PM));
                        } else if (currentItem <= 10) {
                            wheel.setUint(getString(R.string.Movement_AM));
                            text_date_time_end.setText(ARRAY_HOUR_END[wheel
                                    .getCurrentItem()]
                                    + ":"
                                    + ARRAY_ALARM_MINUTE[wheel_minute_end
                                    .getCurrentItem()]
                                    + getString(R.string.Movement_AM));
                        } else if (currentItem == 23) {
                            wheel.setUint(getString(R.string.Movement_AM));
                            text_date_time_end.setText(ARRAY_HOUR_END[wheel
                                    .getCurrentItem()]
                                    + ":"
                                    + ARRAY_ALARM_MINUTE[wheel_minute_end
                                    .getCurrentItem()]
                                    + getString(R.string.Movement_AM));
                        }

                    }
                }
            }
        });
        wheel_minute_begin.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Called with "00" each time scrolling stops on the begin minute wheel, so the
                // minute the user sees does not drift from the zero that save stores.
                if (isAdded()) {
                    WheelHelper.setWheelCurrentItem("00", ARRAY_ALARM_MINUTE,
                            wheel_minute_begin);
                }
            }
        });
        wheel_minute_end.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (isAdded()) {
                    WheelHelper.setWheelCurrentItem("00", ARRAY_ALARM_MINUTE,
                            wheel_minute_end);
                }
            }
        });
    }

    private void initTextFont() {
        text_title.setTypeface(MyApp.getIntance().face);
        text_save.setTypeface(MyApp.getIntance().face);
        text_label_daytime.setTypeface(MyApp.getIntance().face);
        text_date_time_begin.setTypeface(MyApp.getIntance().face);
        text_date_time_end.setTypeface(MyApp.getIntance().face);
        text_note.setTypeface(MyApp.getIntance().face);
        text_begin_label.setTypeface(MyApp.getIntance().face);
        text_end_label.setTypeface(MyApp.getIntance().face);
    }

    /**
     * Does nothing while detached. Otherwise it assumes getLastDayTime() returns a non-null
     * DayTime, since its hours are read straight away.
     */
    private void initDayTime() {
        if (isAdded()) {
            DayTime dayTime = SleepHelper.getLastDayTime();
            int hourBegin = dayTime.getHourBegin();
            int hourEnd = dayTime.getHourEnd();
            wheel_hour_begin.setCurrentItem(hourBegin);
            // The end wheel is one position behind the hour it shows. A stored end of 7 selects
            // item 6, which is labelled "07".
            wheel_hour_end.setCurrentItem(hourEnd - 1);
            if (timeFormat != null && timeFormat.equals("12")) {
                int currentItem_begin = wheel_hour_begin.getCurrentItem();
                if (currentItem_begin > 11) {
                    wheel_hour_begin.setUint(getString(R.string.Movement_PM));
                    text_date_time_begin.setText(ARRAY_HOUR_BEGIN[currentItem_begin]
                            + ":"
                            + ARRAY_ALARM_MINUTE[wheel_minute_begin.getCurrentItem()]
                            + getString(R.string.Movement_PM));
                } else {
                    wheel_hour_begin.setUint(getString(R.string.Movement_AM));
                    // This branch and the end-time branches write ":00" directly, while the PM
                    // branch above reads the minute wheel. Both show "00" while the minute wheel
                    // is on its first item.
                    text_date_time_begin.setText(ARRAY_HOUR_BEGIN[currentItem_begin]
                            + ":00"
                            + getString(R.string.Movement_AM));
                }
                int currentItem_end = wheel_hour_end.getCurrentItem();
                // Uses the same item ranges as the end wheel's scroll listener, so the label shown
                // on resume matches the one shown after scrolling.
                if (currentItem_end > 10 && currentItem_end < 23) {
                    wheel_hour_end.setUint(getString(R.string.Movement_PM));
                    text_date_time_end.setText(ARRAY_HOUR_END[currentItem_end]
                            + ":00"
                            + getString(R.string.Movement_PM));
                } else if (currentItem_end <= 10) {
                    wheel_hour_end.setUint(getString(R.string.Movement_AM));
                    text_date_time_end.setText(ARRAY_HOUR_END[currentItem_end]
                            + ":00"
                            + getString(R.string.Movement_AM));
                } else if (currentItem_end == 23) {
                    wheel_hour_end.setUint(getString(R.string.Movement_AM));
                    text_date_time_end.setText(ARRAY_HOUR_END[currentItem_end]
                            + ":00"
                            + getString(R.string.Movement_AM));
                }
            } else {
                wheel_hour_begin.setUint(getString(R.string.Me_H));
                wheel_hour_end.setUint(getString(R.string.Me_H));
                text_date_time_begin.setText(hourBegin
                        + ":00");
                text_date_time_end.setText(hourEnd
                        + ":00");
            }
        }
    }

    /**
     * Takes step 1 for label styling after views are found and step 2 for wheel styling after
     * wheels are built. Any other step value does nothing.
     */
    private void initMultApp(int step) {
        if (step == 1) {
            // 步骤1
            if (DeviceHelper.isSH08()) {
                text_begin_label.setTextColor(getResources().getColor(
                        R.color.color_white));
                text_begin_label.setBackground(null);

                text_end_label.setTextColor(getResources().getColor(
                        R.color.color_white));
                text_end_label.setBackground(null);
            } else if(DeviceHelper.isSH06()){
                text_begin_label.setTextColor(getResources().getColor(
                        R.color.color_white));
                text_begin_label.setBackground(null);

                text_end_label.setTextColor(getResources().getColor(
                        R.color.color_white));
                text_end_label.setBackground(null);
            }
        }else if(step==2){
            // 步骤2
            if (DeviceHelper.isSH08()) {
                wheel_minute_begin.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));
                wheel_minute_end.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));

                image_line.setVisibility(View.INVISIBLE);
            } else if(DeviceHelper.isSH06()) {

                wheel_minute_begin.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));
                wheel_minute_end.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));

                image_line.setVisibility(View.INVISIBLE);
            }else{
                wheel_minute_begin.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));
                wheel_minute_end.setValueTextColor(getResources().getColor(
                        R.color.new_progress_deep));

                image_line.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Must run before initWheel and initMultApp, which use the wheels, the labels and image_line
     * that are looked up here.
     */
    private void initUI(View view) {
        TextView button_back = (TextView) view.findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);

        image_line = (ImageView) view.findViewById(R.id.image_line);

        text_save = (TextView) view.findViewById(R.id.text_save);
        text_save.setOnClickListener(myOnClickListener);

        wheel_hour_begin = (WheelView) view.findViewById(R.id.wheel_hour_begin);
        wheel_minute_begin = (WheelView) view
                .findViewById(R.id.wheel_minute_begin);
        wheel_hour_end = (WheelView) view.findViewById(R.id.wheel_hour_end);
        wheel_minute_end = (WheelView) view
                .findViewById(R.id.wheel_minute_end);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_label_daytime = (TextView) view
                .findViewById(R.id.text_label_daytime);
        text_date_time_begin = (TextView) view
                .findViewById(R.id.text_date_time_begin);
        text_date_time_end = (TextView) view
                .findViewById(R.id.text_date_time_end);
        text_note = (TextView) view.findViewById(R.id.text_note);

        text_begin_label = (TextView) view.findViewById(R.id.text_begin_label);
        text_end_label = (TextView) view.findViewById(R.id.text_end_label);

        // Fonts are applied here because every text view used by initTextFont has just been
        // assigned.
        initTextFont();
    }

}
