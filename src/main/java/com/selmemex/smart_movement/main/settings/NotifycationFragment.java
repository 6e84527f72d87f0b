/*
 * Shows six per-app notification push toggles whose states are kept through DeviceHelper under
 * keys such as "AS_IS_CHOOSE_QQ_NOTY". A toggle change is stored only while this app is listed as
 * an enabled notification listener in the system secure settings. Otherwise the toggle is forced
 * back off and a dialog offers to open the system notification listener settings. Whenever the
 * screen is created, resumed or unhidden, the permission is checked again: without it every stored
 * choice is cleared through NotificationServiceSPHelper, and then the toggles are reloaded from
 * storage, so the screen reflects what the user changed in system settings.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.NotificationServiceSPHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class NotifycationFragment extends KeyDownBaseFragment implements View.OnClickListener{
    private static final String TAG = "NotifycationFragment";
    /**
     * Created on first use and reused, with its title, message and buttons reset on every call.
     */
    private AlertDialog.Builder AsServiceDialog;
    /**
     * Name of the secure setting that holds a colon-separated list of flattened notification
     * listener component names.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private TextView text_title;
    private TextView text_notify_1;
    private TextView text_notify_2;
    private TextView text_notify_3;
    private TextView text_notify_4;
    private TextView text_notify_5;
    private TextView text_notify_6;
    private ToggleButton button_switch_qq;
    private ToggleButton button_switch_wechat;
    private ToggleButton button_switch_facebook;
    private ToggleButton button_switch_twitter;
    private TextView button_back;
    private ToggleButton button_switch_gmail;
    private ToggleButton button_switch_whatsup;
    private boolean isAccessbilityServiceOn =false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_setting_notifycation_watch,container,false);
        // initView must come first, because initData and initFace dereference the views it binds.
        initView(view);
        initData();
        initFace();
        return view;
    }
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Runs on every resume, which covers coming back from the system settings screen opened by
        // the dialog's confirm button.
        CheckAccessibiityPomission();
        setText();
    }
    /**
     * Reloaded on every resume and whenever the fragment is shown again, so these two labels take
     * their strings from the current resources at that point.
     */
    private void  setText(){
        text_notify_2.setText(getString(R.string.WeChat));
        text_title.setText(getString(R.string.Noty_Push));
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged");
        super.onHiddenChanged(hidden);
        if(!hidden) {
            CheckAccessibiityPomission();
            setText();
        }
    }
    /**
     * When the listener permission is missing, the stored choices are cleared before the toggles
     * are reloaded, so every toggle then shows off.
     */
    private void CheckAccessibiityPomission(){
        boolean isAccessibilityServiceOn = isNotificationEnabled();
        if(!isAccessibilityServiceOn){
            NotificationServiceSPHelper.letAllNotificationClose();
        }
        initCheck();
    }
    private void initFace() {
        text_title.setTypeface(MyApp.getIntance().face);
        text_notify_1.setTypeface(MyApp.getIntance().face);
        text_notify_2.setTypeface(MyApp.getIntance().face);
        text_notify_3.setTypeface(MyApp.getIntance().face);
        text_notify_4.setTypeface(MyApp.getIntance().face);
        text_notify_5.setTypeface(MyApp.getIntance().face);
        text_notify_6.setTypeface(MyApp.getIntance().face);
        button_back.setTypeface(MyApp.getIntance().face);
    }

    /**
     * Runs the first permission check during view creation, before onResume runs it again.
     */
    private void initData() {
        CheckAccessibiityPomission();
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to settings with the tag "FRAGMENT_SETTINGS_PROFILE".
                FragmentHelper.actionBackSettings(NotifycationFragment.this,"FRAGMENT_SETTINGS_PROFILE");
            }
        });
    }

    /**
     * setChecked does not fire the OnClickListener, so reloading the toggles here never writes
     * their values back through onClick.
     */
    private void initCheck() {
        button_switch_qq.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_QQ_NOTY"));
        button_switch_wechat.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_WECHAT_NOTY"));
        button_switch_facebook.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_FACEBOOK_NOTY"));
        button_switch_twitter.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_TWITTER_NOTY"));
        button_switch_gmail.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_GMAIL_NOTY"));
        button_switch_whatsup.setChecked(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_WHATSUP_NOTY"));
    }

    private void initView(View view){
        text_title=(TextView)view.findViewById(R.id.text_title);
        text_notify_1=(TextView)view.findViewById(R.id.text_notify_1);
        text_notify_2=(TextView)view.findViewById(R.id.text_notify_2);
        text_notify_3=(TextView)view.findViewById(R.id.text_notify_3);
        text_notify_4=(TextView)view.findViewById(R.id.text_notify_4);
        text_notify_5=(TextView)view.findViewById(R.id.text_notify_5);
        text_notify_6=(TextView)view.findViewById(R.id.text_notify_6);
        button_back=(TextView)view.findViewById(R.id.button_back);
        button_switch_qq=(ToggleButton)view.findViewById(R.id.button_switch_qq);
        button_switch_wechat=(ToggleButton)view.findViewById(R.id.button_switch_wechat);
        button_switch_facebook=(ToggleButton)view.findViewById(R.id.button_switch_facebook);
        button_switch_twitter=(ToggleButton)view.findViewById(R.id.button_switch_twitter);
        button_switch_gmail=(ToggleButton)view.findViewById(R.id.button_switch_gmail);
        button_switch_whatsup=(ToggleButton)view.findViewById(R.id.button_switch_whatsup);
        button_switch_qq.setOnClickListener(this);
        button_switch_wechat.setOnClickListener(this);
        button_switch_facebook.setOnClickListener(this);
        button_switch_twitter.setOnClickListener(this);
        button_switch_whatsup.setOnClickListener(this);
        button_switch_gmail.setOnClickListener(this);
    }

    @Override
    public void onKeyDown() {

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        boolean isAccessibilityServiceOn = isNotificationEnabled();
        if(isAccessibilityServiceOn){
            switch (v.getId()){
                case R.id.button_switch_qq:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_QQ_NOTY",button_switch_qq.isChecked());
                    break;
                case R.id.button_switch_wechat:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_WECHAT_NOTY",button_switch_wechat.isChecked());
                    break;
                case R.id.button_switch_facebook:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_FACEBOOK_NOTY",button_switch_facebook.isChecked());
                    break;
                case R.id.button_switch_twitter:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_TWITTER_NOTY",button_switch_twitter.isChecked());
                    break;
                case R.id.button_switch_gmail:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_GMAIL_NOTY",button_switch_gmail.isChecked());
                    break;
                case R.id.button_switch_whatsup:
                    DeviceHelper.setWhichNotiChoose("AS_IS_CHOOSE_WHATSUP_NOTY",button_switch_whatsup.isChecked());
                    break;
                default:
                    break;
            }
        }else{
            ((ToggleButton)v).setChecked(false);
            showAsServiceDialog(getString(R.string.Noty_tip));
        }
    }
    /**
     * Returns true if any entry in the setting belongs to this app's package. For example, the
     * value "com.a/com.a.Svc:com.b/.X" splits into two names, and an app with package com.b
     * matches the second. A null or empty setting gives false.
     */
    private boolean isNotificationEnabled() {
        String pkgName = getContext().getPackageName();
        final String flat = Settings.Secure.getString(getContext().getContentResolver(),ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString returns null for an entry without a '/', and such entries
                // are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The confirm button opens the system notification listener settings; when the user comes
     * back, onResume checks the permission again and reloads the toggles.
     */
    private void showAsServiceDialog(String content){
        if(AsServiceDialog==null){
            AsServiceDialog=new AlertDialog.Builder(getContext());
        }
        AsServiceDialog.setTitle(getString(R.string.Dialog_Notice));
        AsServiceDialog.setMessage(content);
        AsServiceDialog.setNegativeButton(getText(R.string.Dialog_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AsServiceDialog.setPositiveButton(getText(R.string.Dialog_Commit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This action string is the value of
                // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });
        AsServiceDialog.show();
    }

}
