/*
 * Collects systolic and diastolic readings typed by the user and hands them to the host activity
 * for band calibration. The host must implement CallBack, which onAttach enforces. The save button
 * calls onBloodPressureSave only while the BLE service reports STATE_CONNECTED and both fields are
 * filled. Touch handling on the layout roots and the onStop hook keep the soft keyboard out of the
 * way. The back button and the key press both return to settings, and the label texts are reloaded
 * on each resume.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.KeyBoardHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.service.BLEService;
import com.yundong.trasense.R;

public class BloodPressureFragment extends KeyDownBaseFragment implements View.OnClickListener {

    private final String TAG = "BloodPressureFragment";
    private TextView text_title, tv_tips1, tv_tips2, tv_tips3, tv_systolic, tv_diastolic,button_back;
    private LinearLayout bp_root, ll_root;
    private EditText et_systolic, et_diastolic;
    private Button bt_save;
    /**
     * Host activity cast in onAttach; only actionClickSave uses it.
     */
    private CallBack callBack;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bloodpressure, container, false);
        initUI(view);
        // initUI must run before initTextFont, which uses every view initUI finds.
        initTextFont();
        initData();
        return view;
    }

    private void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are reset from resources on every resume, not only on creation, so coming back to
        // the screen reloads them.
        setText();
    }

    private void setText() {
        text_title.setText(getString(R.string.Bp_Calibration));
        tv_tips1.setText(getString(R.string.Blood_tips1));
        tv_tips2.setText(getString(R.string.Blood_tips2));
        tv_tips3.setText(getString(R.string.Blood_tips3));
        tv_systolic.setText(getString(R.string.Systolic_Pressure));
        tv_diastolic.setText(getString(R.string.Diastolic_Pressure));
        bt_save.setText(getString(R.string.Start_Calibration));
    }

    private void initTextFont() {
        text_title.setTypeface(MyApp.getIntance().face);
        tv_tips1.setTypeface(MyApp.getIntance().face);
        tv_tips2.setTypeface(MyApp.getIntance().face);
        tv_tips3.setTypeface(MyApp.getIntance().face);
        tv_systolic.setTypeface(MyApp.getIntance().face);
        tv_diastolic.setTypeface(MyApp.getIntance().face);
        bt_save.setTypeface(MyApp.getIntance().face);
        et_systolic.setTypeface(MyApp.getIntance().face_number);
        et_diastolic.setTypeface(MyApp.getIntance().face_number);
    }

    private void initUI(View view) {
        text_title = (TextView) view.findViewById(R.id.text_title);
        tv_tips1 = (TextView) view.findViewById(R.id.tv_tips1);
        tv_tips2 = (TextView) view.findViewById(R.id.tv_tips2);
        tv_tips3 = (TextView) view.findViewById(R.id.tv_tips3);
        tv_systolic = (TextView) view.findViewById(R.id.tv_systolic);
        tv_diastolic = (TextView) view.findViewById(R.id.tv_diastolic);
        et_systolic = (EditText) view.findViewById(R.id.et_systolic);
        et_diastolic = (EditText) view.findViewById(R.id.et_diastolic);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        button_back=(TextView)view.findViewById(R.id.button_back);
        bp_root=(LinearLayout)view.findViewById(R.id.bp_root);
        ll_root=(LinearLayout)view.findViewById(R.id.ll_root);

        // Touching either field does nothing extra, while touching either root layout hides the
        // keyboard.
        et_diastolic.setOnTouchListener(onTouchListener);
        et_systolic.setOnTouchListener(onTouchListener);
        bp_root.setOnTouchListener(onTouchListener);
        ll_root.setOnTouchListener(onTouchListener);

        bt_save.setOnClickListener(this);
        button_back.setOnClickListener(this);
    }

    private View.OnTouchListener onTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()){
                case R.id.et_diastolic:
                break;
                case R.id.et_systolic:
                    break;
                case R.id.bp_root:
                    KeyBoardHelper.hideKeyboard(getActivity());
                    break;
                case R.id.ll_root:
                    KeyBoardHelper.hideKeyboard(getActivity());
                    break;
                default:
                    KeyBoardHelper.hideKeyboard(getActivity());
                    break;
            }
            // Returning false leaves the touch unconsumed, so the edit texts still take focus and
            // the layouts keep their normal handling.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                actionClickBack();
                break;
            case R.id.bt_save:
                actionClickSave();
                // The keyboard is hidden after every save attempt, whether or not the values were
                // sent.
                KeyBoardHelper.hideKeyboard(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Both fields are passed so the keyboard is closed whichever one held focus, before the
        // fragment stops.
        KeyBoardHelper.hideKeyboard3(getActivity(),et_diastolic);
        KeyBoardHelper.hideKeyboard3(getActivity(),et_systolic);
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with a message, because the fragment cannot deliver readings
        // without this callback.
        try {
            callBack = (CallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnProfileUpdateListener");
        }
    }

    public interface CallBack {
        void onBloodPressureSave(int systolic, int diastolic);
    }

    private void actionClickBack(){
        // Leaves first, then hides the keyboard; the onKeyDown path does only the leaving.
        FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_BLOOD");
        KeyBoardHelper.hideKeyboard(getActivity());
    }

    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_BLOOD");
    }

    private void actionClickSave() {
        // Calibration is sent only while the service exists and reports STATE_CONNECTED.
        // Otherwise a connect-first toast is shown.
        if (MyApp.getIntance().mService != null && MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
            // Both fields are trimmed, so input of only spaces counts as empty.
            String sbp = et_systolic.getText().toString().trim();
            String dbp = et_diastolic.getText().toString().trim();
            Log.d(TAG, "sbp:" + sbp + "dbp:" + dbp);
            if (!sbp.equals("") && !dbp.equals("")) {
                // Values go to the host as ints with no range check here; typing 120 and 80 passes
                // exactly 120 and 80.
                callBack.onBloodPressureSave(Integer.parseInt(sbp), Integer.parseInt(dbp));
            } else {
                // If either field is empty, an alert with the Blood_Noty text is shown, and its
                // button only closes it.
                DialogHelper.showAlertDialog(getContext(), null, getString(R.string.Blood_Noty), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
        }
    }
}
