/*
 * Lets the user either follow the system language or pick one of eleven languages, and saves that
 * choice. languageType holds the pending pick. A radio click sets it to 0 through 10. Checking the
 * switch sets it to -1, and unchecking it reloads the stored type; setSelectButton then redraws
 * the highlight from it. Save stores the choice through LaguageHelper, notifies the host activity
 * and reloads the shared typeface, then waits for two broadcasts, font changed and settings
 * fragment removed, and shows a success toast and returns to settings only after both have
 * arrived. The host activity must implement OnLanguageUpdateListener.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class LanguageSelectFragment extends KeyDownBaseFragment {
    /**
     * Set from the host activity in onAttach and called once on each save so the host can react to
     * the new language.
     */
    private OnLanguageUpdateListener mCallback; //lang update listener

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_settings_language_watch,container,false);
        // The cast requires the layout root with id layout_root to be a LinearLayout; changeFonts
        // is applied before any text or selection is set.
        FormatHelper.changeFonts((LinearLayout)view.findViewById(R.id.layout_root),getActivity());
        // initUI must come first: initMultApp, initValue and initReceiver all use fields or
        // listeners that it assigns.
        initUI(view);
        initMultApp();
        initValue();
        initReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the host activity the receiver that initReceiver set up in
        // onCreateView, so no save broadcast reaches this fragment after it is destroyed.
        getActivity().unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    // Container Activity must implement this interface
    public interface OnLanguageUpdateListener {
        public void onLanguageUpdate();
    }
    private RadioButton radio_0;
    private RadioButton radio_1;
    private RadioButton radio_2;
    private RadioButton radio_3;
    private RadioButton radio_4;
    private RadioButton radio_5;
    private RadioButton radio_6;
    private RadioButton radio_7;
    private RadioButton radio_8;
    private RadioButton radio_9;
    private RadioButton radio_10;
    /**
     * Index i holds the radio whose click sets languageType to i, and setSelectButton relies on
     * that match to highlight the right button.
     */
    private RadioButton[ ] arrayRadio;
    private ToggleButton button_switch;
    private TextView text_save;
    /**
     * Pending selection, not stored until Save is tapped: 0 to 10 are radio indexes and -1 means
     * follow the system language.
     */
    private int languageType =0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnLanguageUpdateListener so we can send events to the host
            mCallback = (OnLanguageUpdateListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnLanguageUpdateListener");
        }
    }
    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_LANGUAGE");
    }
    /**
     * Gives the selected background to the radio whose index equals languageType and clears every
     * other background. For example, languageType 3 highlights radio_3 only, while -1 matches no
     * index and leaves all eleven plain.
     */
    private void setSelectButton(){
        for (int i=0;i<arrayRadio.length;i++){
            if(languageType==i){
                arrayRadio[i].setBackgroundResource(R.drawable.language_select_on_watch);
            }else{
                arrayRadio[i].setBackground(null);
            }
        }
    }
    /**
     * The argument means "system language is on": passing true disables all eleven radios, and
     * false enables them.
     */
    private void setEnabledButton(boolean enabled){
        for (int i=0;i<arrayRadio.length;i++){
            arrayRadio[i].setEnabled(!enabled);
        }
    }
    /**
     * Both flags are cleared at the start of each save and must both be true before the screen
     * shows its toast and goes back.
     */
    private boolean isFontOk =false;
    private boolean isSettingsFragmentRemoveOk =false;
    private void actionClickSave(){
        isFontOk =false;
        isSettingsFragmentRemoveOk =false;
        // The stored type is overwritten only when the switch is off, so a -1 from checking the
        // switch never replaces the last explicit pick; setLanguage still receives the current
        // languageType, which is -1 in that case.
        LaguageHelper.setIsSystemLanguage(button_switch.isChecked());
        if(!button_switch.isChecked()){
            LaguageHelper.setLaguageType(languageType);
        }

        LaguageHelper.setLanguage(getActivity(),button_switch.isChecked(),languageType);
        mCallback.onLanguageUpdate();
        MyApp.getIntance().initFace();
    }
    /**
     * The two broadcasts may arrive in either order: each one sets its own flag and then tests
     * both, so the toast and the return to settings happen on whichever arrives second.
     */
    private BroadcastReceiver myReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_FONT_CHANGED")){
                isFontOk =true;
                if(isFontOk && isSettingsFragmentRemoveOk){
                    Toast.makeText(getActivity(),getString(R.string.Dialog_Save_succeeded),Toast.LENGTH_SHORT).show();
                    FragmentHelper.actionBackSettings(LanguageSelectFragment.this,"FRAGMENT_SETTINGS_LANGUAGE");
                }
            }else if(intent.getAction().equals("ACTION_REMOVE_SETTINGS_FRAGMENT_OK")){
                isSettingsFragmentRemoveOk =true;
                if(isFontOk && isSettingsFragmentRemoveOk){
                    Toast.makeText(getActivity(),getString(R.string.Dialog_Save_succeeded),Toast.LENGTH_SHORT).show();
                    FragmentHelper.actionBackSettings(LanguageSelectFragment.this,"FRAGMENT_SETTINGS_LANGUAGE");
                }
            }
        }
    };
    /**
     * Listens only for the two completion actions that actionClickSave waits for.
     */
    private void initReceiver(){
        IntentFilter f=new IntentFilter();
        f.addAction("ACTION_FONT_CHANGED");
        f.addAction("ACTION_REMOVE_SETTINGS_FRAGMENT_OK");
        AppHelper.registerReceiver(getActivity(), myReceiver, f);
    }
    /**
     * Order matters: radios are enabled or disabled from the stored flag and the stored type is
     * highlighted first. Then setChecked runs, and because the checked-change listener is already
     * attached, any change of the switch state triggers onCheckedChanged, which for a stored
     * system setting resets languageType to -1.
     */
    private void initValue(){
        boolean isSystemLanguage= LaguageHelper.isSystemLanguage();
        setEnabledButton(isSystemLanguage);
        languageType= LaguageHelper.getLaguageType();
        setSelectButton();
        button_switch.setChecked(isSystemLanguage);
    }

    private void initMultApp() {
        button_switch.setBackgroundResource(R.drawable.selector_switch_watch);
    }

    /**
     * The back button, the save text and every radio share one click listener that dispatches by
     * view id; the switch has its own checked-change listener.
     */
    private void initUI(View view) {
        TextView button_back=(TextView)view.findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);
        text_save=(TextView)view.findViewById(R.id.text_save);
        text_save.setOnClickListener(myOnClickListener);
        button_switch=(ToggleButton)view.findViewById(R.id.button_switch);
        button_switch.setOnCheckedChangeListener(myOnCheckedChangeListener);
        radio_0=(RadioButton)view.findViewById(R.id.radio_0);
        radio_0.setOnClickListener(myOnClickListener);
        radio_1=(RadioButton)view.findViewById(R.id.radio_1);
        radio_1.setOnClickListener(myOnClickListener);
        radio_2=(RadioButton)view.findViewById(R.id.radio_2);
        radio_2.setOnClickListener(myOnClickListener);
        radio_3=(RadioButton)view.findViewById(R.id.radio_3);
        radio_3.setOnClickListener(myOnClickListener);
        radio_4=(RadioButton)view.findViewById(R.id.radio_4);
        radio_4.setOnClickListener(myOnClickListener);
        radio_5=(RadioButton)view.findViewById(R.id.radio_5);
        radio_5.setOnClickListener(myOnClickListener);
        radio_6=(RadioButton)view.findViewById(R.id.radio_6);
        radio_6.setOnClickListener(myOnClickListener);
        radio_7=(RadioButton)view.findViewById(R.id.radio_7);
        radio_7.setOnClickListener(myOnClickListener);
        radio_8=(RadioButton)view.findViewById(R.id.radio_8);
        radio_8.setOnClickListener(myOnClickListener);
        radio_9=(RadioButton)view.findViewById(R.id.radio_9);
        radio_9.setOnClickListener(myOnClickListener);
        radio_10=(RadioButton)view.findViewById(R.id.radio_10);
        radio_10.setOnClickListener(myOnClickListener);
        arrayRadio=new RadioButton[11];
        arrayRadio[0]=radio_0;
        arrayRadio[1]=radio_1;
        arrayRadio[2]=radio_2;
        arrayRadio[3]=radio_3;
        arrayRadio[4]=radio_4;
        arrayRadio[5]=radio_5;
        arrayRadio[6]=radio_6;
        arrayRadio[7]=radio_7;
        arrayRadio[8]=radio_8;
        arrayRadio[9]=radio_9;
        arrayRadio[10]=radio_10;
    }

    /**
     * Checking the switch drops the pending pick to -1 and locks the radios. Unchecking restores
     * the last stored type, not the radio last clicked before checking, and unlocks them.
     */
    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.button_switch:
                    if(isChecked){
                        languageType =-1;
                    }else{
                        languageType = LaguageHelper.getLaguageType();
                    }
                    setEnabledButton(isChecked);
                    setSelectButton();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Radio cases only change the pending selection and its highlight; nothing is stored until
     * text_save triggers actionClickSave.
     */
    private View.OnClickListener myOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    FragmentHelper.actionBackSettings(LanguageSelectFragment.this,"FRAGMENT_SETTINGS_LANGUAGE");
                    break;
                case R.id.text_save:
                    actionClickSave();
                    break;
                case R.id.radio_0:
                    languageType =0;
                    setSelectButton();
                    break;
                case R.id.radio_1:
                    languageType =1;
                    setSelectButton();
                    break;
                case R.id.radio_2:
                    languageType =2;
                    setSelectButton();
                    break;
                case R.id.radio_3:
                    languageType =3;
                    setSelectButton();
                    break;
                case R.id.radio_4:
                    languageType =4;
                    setSelectButton();
                    break;
                case R.id.radio_5:
                    languageType =5;
                    setSelectButton();
                    break;
                case R.id.radio_6:
                    languageType =6;
                    setSelectButton();
                    break;
                case R.id.radio_7:
                    languageType =7;
                    setSelectButton();
                    break;
                case R.id.radio_8:
                    languageType =8;
                    setSelectButton();
                    break;
                case R.id.radio_9:
                    languageType =9;
                    setSelectButton();
                    break;
                case R.id.radio_10:
                    languageType =10;
                    setSelectButton();
                    break;
                default:
                    break;
            }
        }
    };
}
