/*
 * Scanning screen for finding a device to bind. On creation it shows the animated scanning state,
 * asks the host activity to start scanning and clears the new-start flag through SplashHelper.
 * When hidden, it asks the host to stop (isHiddenStop true) and switches to the failure state with
 * rescan and help buttons. onDestroy stops with false. The host activity must implement
 * OnScanUpdateListener, and onAttach checks this before onCreateView uses mCallback.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

/**
 * Scan watch
 */
public class BoundScanFragment extends KeyDownBaseFragment {

	private static String TAG = "SettingsBoundScanFragment";

	private FragmentManager fMgr;

	private ImageView image_scan;
	private TextView text_scan_fail;	//desc -- view 1
	private Button button_rescan;	//desc -- view 2
	private Button button_help;	//desc -- view 3
	
	private TextView text_bound_default; 	// default title & mac/phone layout LEFT
	private TextView text_scan_default; 	// default desc 1 LEFT
	private TextView text_default_1; 	// default desc 1 LEFT
	
	// Container Activity callback
	private OnScanUpdateListener mCallback;
	
    // Interface which lets the container activity start and stop scanning.
	public interface OnScanUpdateListener {
        public void onScanStartScan();
        /**
         * isHiddenStop is true when the stop comes from hiding the fragment and false when it
         * comes from onDestroy.
         */
        public void onScanStopScan(boolean isHiddenStop);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.yundong.trasense.R.layout.fragment_settings_bound_scan, container, false);
		initUI(view);
		initTextFont();
		initMultApp();
		
		// The scanning view is set before scanning starts, so the animation runs while the host
		// searches.
		setScanView(true);
		mCallback.onScanStartScan();
		
		// Clears SplashHelper's new-start flag as soon as a scan screen is created.
		SplashHelper.setNewStartDevice(false);
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i(TAG, "hidden = " + hidden);
		// Only hiding is handled, and it always leaves the failure view. Showing the fragment
		// again keeps that view until Rescan is pressed.
		if (hidden) {		
			mCallback.onScanStopScan(true);
			setScanView(false);
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops scanning even when the fragment is removed while visible, so no scan outlives the
		// screen.
		mCallback.onScanStopScan(false);
	}
	
	/**
	 * show Scanning animation
	 */
	public void setScanView(boolean isScaning) {
		// true starts the rotating scan image and hides the failure text and buttons. false stops
		// the animation, shows the failure image and reveals them. The views must come from initUI
		// first.
		if (isScaning) {
			image_scan.setBackgroundResource(R.drawable.image_bound_scan);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scaning_anim);
			image_scan.startAnimation(hyperspaceJumpAnimation);
        	text_scan_fail.setVisibility(View.INVISIBLE);
        	button_rescan.setVisibility(View.INVISIBLE);
        	button_help.setVisibility(View.INVISIBLE);
		}else{
			image_scan.clearAnimation();
			image_scan.setBackgroundResource(R.drawable.image_bound_scan_fail);
			text_scan_fail.setVisibility(View.VISIBLE);
			button_rescan.setVisibility(View.VISIBLE);
			button_help.setVisibility(View.VISIBLE);
		}	
	}
		
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
		try {
			mCallback = (OnScanUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnScanUpdateListener");
		}
	}
	
	@Override
	public void onKeyDown() {
		// Back from the key and from the back button take the same route under this fragment's
		// tag.
		FragmentHelper.actionBackSettingsFromScan(this, "FRAGMENT_SETTINGS_BOUND_SCAN");
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettingsFromScan(BoundScanFragment.this, "FRAGMENT_SETTINGS_BOUND_SCAN");
				break;
			case R.id.button_rescan:
        		// Restarts the host scan and the animation without recreating the fragment.
        		mCallback.onScanStartScan();
        		setScanView(true);
				break;
				
			case R.id.button_help:
        		actionClickHelp();
    			break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Hiding this fragment triggers onHiddenChanged(true), which stops the scan and leaves the
	 * failure view. The help screen is then added over it.
	 */
	private void actionClickHelp() {
		if (fMgr == null) {
			fMgr = getActivity().getSupportFragmentManager();
		}
		
		BoundScanFragment fragment_bound_scan = (BoundScanFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
		if (fragment_bound_scan != null) {
			FragmentTransaction ft = fMgr.beginTransaction();
			// Hide, not remove, keeps this instance so it can be shown again later.
			ft.hide(fragment_bound_scan);
			ft.commitAllowingStateLoss();
		}
		
		Fragment fragment_bound_help = new BoundHelpFragment();
		FragmentHelper.addFragment(fMgr, fragment_bound_help, "FRAGMENT_SETTINGS_BOUND_HELP");
	}
	
    private void initMultApp(){
    	// Selects the searching and no-device texts by the isSmartMovement check.
    	if(DeviceHelper.isSmartMovement()){
    		text_scan_default.setText(getString(R.string.Bound_Searching_Fitness_Tracker_smart));
    		text_scan_fail.setText(getString(R.string.Bound_NO_FITNESS_TRACKER_smart));
    	}else{
    		text_scan_default.setText(getString(R.string.Bound_Searching_Fitness_Tracker));
    		text_scan_fail.setText(getString(R.string.Bound_NO_FITNESS_TRACKER));
    	}
    }
    
	private void initTextFont() {
		text_bound_default.setTypeface(MyApp.getIntance().face);
		text_scan_default.setTypeface(MyApp.getIntance().face);
		text_default_1.setTypeface(MyApp.getIntance().face);
		text_scan_fail.setTypeface(MyApp.getIntance().face);
		button_rescan.setTypeface(MyApp.getIntance().face);
		button_help.setTypeface(MyApp.getIntance().face);
	}
	
	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		image_scan = (ImageView) view.findViewById(R.id.image_scan);
		text_scan_fail = (TextView) view.findViewById(R.id.text_scan_fail);
		button_rescan = (Button) view.findViewById(R.id.button_rescan);
		button_rescan.setOnClickListener(myOnClickListener);
		button_help = (Button) view.findViewById(R.id.button_help);
		button_help.setOnClickListener(myOnClickListener);
		
		text_bound_default = (TextView) view.findViewById(R.id.text_bound_default);
		// The title depends on isBracelet, as on the bound screen.
		if (DeviceHelper.isBracelet()) {
			text_bound_default.setText(R.string.Bound_Lock_Watch);
		}else {
			text_bound_default.setText(R.string.Bound_Lock_Watch_title);
    	}
		
		text_scan_default = (TextView) view.findViewById(R.id.text_scan_default);
		// This description is found by the text_today_label id in the scan layout.
		text_default_1 = (TextView) view.findViewById(R.id.text_today_label);
	}
	
}
