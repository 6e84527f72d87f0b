/*
 * Lets the user turn background scanning on or off and saves the choice through RemindHelper. The
 * layout depends on the device model, and the toggle starts from the stored value. Saving needs
 * fine location permission. If it is already granted, the choice is stored at once. Otherwise the
 * system is asked, and onRequestPermissionsResult finishes the save, storing the choice when
 * granted or forcing it off when denied. The back button, the key press and both save outcomes all
 * return to settings with the same tag.
 */
package com.selmemex.smart_movement.main.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class BackgoundScanFragment extends KeyDownBaseFragment {
    private  TextView text_save,text_title,text_default,text_explanation,text_tip;
    private ToggleButton button_switch;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for other codes go to the superclass.
     */
    private final static int REQUECT_LOCATION=10;
    private  View.OnClickListener myOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.button_back:
                    FragmentHelper.actionBackSettings(BackgoundScanFragment.this,"FRAGMENT_SETTINGS_BACKGROUND_SCAN");
                    break;
                case R.id.text_save:
                    actionClickSave();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;
        // SH08 and SH06 devices get the smart-settings layout and every other model the plain one,
        // so both layouts must hold the ids looked up in initUI.
        if(DeviceHelper.isSH08()||DeviceHelper.isSH06())
        view=inflater.inflate(R.layout.fragment_smart_settings_background,container,false);
        else
            view=inflater.inflate(R.layout.fragment_settings_background,container,false);
        // initUI must run first because initValue reads button_switch, which initUI assigns.
        initUI(view);
        initValue();
        return view;
    }

    private void actionClickSave(){
        // The permission is checked on every save, so even saving with the toggle off asks for
        // location if it was never granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUECT_LOCATION);
        } else {
            saveSuccess();
        }
    }


    private void saveSuccess(){
        // Stores whatever the toggle shows, on or off, then leaves the screen.
        RemindHelper.setBackgroundScan(button_switch.isChecked());
        Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded), Toast.LENGTH_SHORT).show();
        FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_BACKGROUND_SCAN");
    }

    private void saveFail(){
        // On denial the toggle is forced off before storing, so the stored value is false whatever
        // the user picked.
        button_switch.setChecked(false);
        RemindHelper.setBackgroundScan(button_switch.isChecked());
        Toast.makeText(getActivity(), "地理位置权限已被拒绝，导致不能搜索蓝牙设备", Toast.LENGTH_SHORT).show();
        FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_BACKGROUND_SCAN");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUECT_LOCATION) {
            // An empty grantResults, which Android can deliver when the request is cancelled, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveSuccess();
            }else {
                saveFail();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initTextFont(){
        text_save.setTypeface(MyApp.getIntance().face);
        text_title.setTypeface(MyApp.getIntance().face);
        text_default.setTypeface(MyApp.getIntance().face);
        text_explanation.setTypeface(MyApp.getIntance().face);
        text_tip.setTypeface(MyApp.getIntance().face);
    }

    private void initValue(){
        boolean isBackgroundScan=RemindHelper.getBackgroundScan();
        button_switch.setChecked(isBackgroundScan);
    }

    private void initUI(View view){
        TextView button_back=(TextView)view.findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);

        text_save=(TextView)view.findViewById(R.id.text_save);
        text_save.setOnClickListener(myOnClickListener);

        text_title=(TextView)view.findViewById(R.id.text_title);
        button_switch=(ToggleButton)view.findViewById(R.id.button_switch);
        text_default=(TextView)view.findViewById(R.id.text_default);
        text_explanation=(TextView)view.findViewById(R.id.text_explanation);
        text_tip=(TextView)view.findViewById(R.id.text_tip);
        // Fonts are set last because initTextFont uses the text views found above.
        initTextFont();
    }

    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_BACKGROUND_SCAN");
    }
}
