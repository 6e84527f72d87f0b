/*
 * Help screen opened from scanning that only shows static prompts in the app typeface. Going back,
 * by the back button or the key, removes this fragment. It then shows the fragment tagged
 * FRAGMENT_SETTINGS_BOUND_SCAN_0509 if the manager still holds one, or adds a new
 * BoundScanFragment0509 under that tag.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

/**
 * Help information for scan watch
 */
public class BoundHelpFragment extends KeyDownBaseFragment {

	private TextView text_help_default; 	// default help layout LEFT
	private TextView text_default_1; 		// default help prompt LEFT
	private TextView text_default_2; 		// default help prompt LEFT
	private TextView text_default_3; 		// default help prompt LEFT
	private TextView text_default_4; 		// default help prompt LEFT
	private TextView text_default_5; 		// default help prompt LEFT
	private TextView text_default_6; 		// default help prompt LEFT
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.yundong.trasense.R.layout.fragment_settings_bound_help_watch, container, false);
		initUI(view);
		initTextFont();
		return view;
	}
	
	@Override
	public void onKeyDown() {
		actionClickBack();
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				actionClickBack();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The help screen is removed before the scan screen is looked up, so it is not left stacked
	 * under the screen it returns to.
	 */
	private void actionClickBack() {
		FragmentManager fMgr = getActivity().getSupportFragmentManager();
		FragmentHelper.removeFragment(fMgr, this);
		// A scan screen that was only hidden is shown again, keeping its state. One that is gone
		// is recreated.
		Fragment fragment_bound_scan_0509 = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
		if(fragment_bound_scan_0509!=null){
			FragmentHelper.showFragment(fMgr, fragment_bound_scan_0509);
		}else{
			fragment_bound_scan_0509 = new BoundScanFragment0509();
			// Uses the same tag as the lookup above, so a later return finds this instance.
			FragmentHelper.addFragment(fMgr, fragment_bound_scan_0509, "FRAGMENT_SETTINGS_BOUND_SCAN_0509");
		}
	}
    
     
	/**
	 * Every prompt field is restyled here, so each must have been found in initUI; a field left
	 * null would throw.
	 */
	private void initTextFont() {
		text_help_default.setTypeface(MyApp.getIntance().face);
		text_default_1.setTypeface(MyApp.getIntance().face);
		text_default_2.setTypeface(MyApp.getIntance().face);
		text_default_3.setTypeface(MyApp.getIntance().face);
		text_default_4.setTypeface(MyApp.getIntance().face);
		text_default_5.setTypeface(MyApp.getIntance().face);
		text_default_6.setTypeface(MyApp.getIntance().face);
	}
	
	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		text_help_default = (TextView) view.findViewById(R.id.text_help_default);
		
		// The first two prompts are looked up by these ids in the help layout. The names do not
		// match the fields.
		text_default_1 = (TextView) view.findViewById(R.id.text_today_label);
		text_default_2 = (TextView) view.findViewById(R.id.text_sleep_label);

		text_default_3 = (TextView) view.findViewById(R.id.text_default_3);
		text_default_4 = (TextView) view.findViewById(R.id.text_default_4);
		text_default_5 = (TextView) view.findViewById(R.id.text_default_5);
		text_default_6 = (TextView) view.findViewById(R.id.text_default_6);
	}

}
