/*
 * Settings page for touch vibration: an on/off switch and a seek bar for the vibration time. The
 * seek bar shows the stored time minus 30, and saving adds 30 back, writes both values through
 * RemindHelper and then notifies the host activity. The host must be a MainActivity that also
 * implements OnTouchVibrationUpdateListener, because saving uses both.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.view.MySeekBar;
import com.yundong.trasense.R;

public class TouchVibrationFragment extends KeyDownBaseFragment {

    private TextView text_save;
    private ToggleButton button_switch;
    private MySeekBar seek_time;

    private OnTouchVibrationUpdateListener mCallback;

    private MainActivity mainActivity;

    /**
     * Implemented by the host activity, which is called after each save so it can act on the new
     * settings.
     */
    public interface OnTouchVibrationUpdateListener{
        public void onTouchVibrationUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_touch_vibration, container, false);

        initUI(view);

        //动态修改界面的文本字体
        FormatHelper.changeFonts((LinearLayout) view.findViewById(R.id.layout_root), getActivity());
        initTime();

        return view;
    }

    /**
     * The MainActivity cast happens before the try, so a different host fails there with the plain
     * cast error. The custom message is used only when the host is a MainActivity that does not
     * implement the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity)activity;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnTouchVibrationUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTouchVibrationUpdateListener");
        }
    }

    @Override
    public void onKeyDown() {

        FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_TOUCH_VIBRATION");
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.button_back:
                    // Leaves without saving; the switch and seek bar changes are dropped.
                    FragmentHelper.actionBackSettings(TouchVibrationFragment.this, "FRAGMENT_SETTINGS_TOUCH_VIBRATION");

                    break;

                case R.id.text_save:
                    actionClickSave();
                    break;
            }
        }

    };

    /**
     * The seek bar offset is undone here: progress 0 is saved as 30, and progress 20 as 50. Saving
     * does not leave the page.
     */
    protected void actionClickSave() {

        //write to shared preference
        RemindHelper.setTouchVibrationTime(seek_time.getProgress() + 30);
        RemindHelper.setTouchVibration(button_switch.isChecked());

        //callback event
        mCallback.onTouchVibrationUpdate();

        //reset flag
        mainActivity.isNeedVibration = true;

    }

    /**
     * init time view
     */
    private void initTime() {
        seek_time.setTextSize(14);
        seek_time.setTextColor(getResources().getColor(R.color.white));
        seek_time.setMyPadding(1, 1, 1, 30);
        seek_time.setImagePadding(2,1);
        seek_time.setTextPadding(38, 0);
        seek_time.setBitmap(0);
        // The listener is set before setProgress, so a value change made by the initial
        // setProgress also reaches onProgressChanged.
        seek_time.setOnSeekBarChangeListener(new onSeekBarChangeListener());
        int time= RemindHelper.getTouchVibrationTime();
        // The inverse of the save offset: a stored time of 45 shows as progress 15.
        seek_time.setProgress(time-30);
        seek_time.setIshide(true);
        button_switch.setChecked(RemindHelper.getTouchVibration());
    }

    /**
     * init ui
     * @param view
     */
    private void initUI(View view) {

        text_save = (TextView)view.findViewById(R.id.text_save);
        text_save.setOnClickListener(myOnClickListener);

        TextView button_back = (TextView)view.findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);

        button_switch = (ToggleButton)view.findViewById(R.id.button_switch);
        seek_time = (MySeekBar)view.findViewById(R.id.seek_time);
    }

    private class onSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, by the user or by code, calls setIshide(true) again.
            seek_time.setIshide(true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
