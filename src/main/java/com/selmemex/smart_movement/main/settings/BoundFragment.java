/*
 * Shows whether a device is bound and lets the user bind or unbind it. On resume, and each time
 * the fragment is shown again, it reads the bound address from DeviceHelper, sets isBounded and
 * picks a bracelet or watch image. initMultApp(3) then writes the lock label with the device ID.
 * Tapping the image asks to confirm an unbind (step 2) when bound; otherwise it removes the
 * fragment tagged FRAGMENT_SETTINGS_BOUND and opens the scan screen (step 1). The host activity
 * must implement OnBoundUpdateListener, which onAttach checks before any view exists.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

/**
 * Used to watch bound and unBound; show bound watch's ID 
 */
public class BoundFragment extends KeyDownBaseFragment {

	private FragmentManager fMgr;
	/**
	 * Decides what a tap on the image does. It is refreshed from DeviceHelper in onResume and
	 * onHiddenChanged, and cleared by unboundDevice and updateBound.
	 */
	private boolean isBounded = false;
	public static boolean isUnBounding = false;
	/**
	 * Last bound address read from DeviceHelper; null means no device is bound. Step 3 of
	 * initMultApp formats it.
	 */
	private String addressBounded;
	
	private ImageView image_bound;
	private TextView text_device_id;		// show device ID when bounded
	private TextView text_bound_default; 	// default title & mac/phone layout LEFT
	
	// Container Activity callback
	private OnBoundUpdateListener mCallback;
	
    // Interface which allows to update information when un-bound acion is completed.
	public interface OnBoundUpdateListener {
        /**
         * Called from initMultApp(2) instead of unboundDevice for models outside SH05/SH09/SH09u
         * while the service reports STATE_CONNECTED, so the host activity carries out that unbind.
         */
        public void onBoundUpdate();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.yundong.trasense.R.layout.fragment_settings_bound_watch, container, false);
		initUI(view);
		initTextFont();
		
		// Only fills the field; onResume reads the address again and applies it to the views.
		addressBounded = DeviceHelper.getBoundDeviceAddress();
		
		return view;
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Show and hide do not trigger onResume, so the same refresh runs here when the fragment
    	// becomes visible. Hiding changes nothing.
    	if (!hidden) {
    		addressBounded = DeviceHelper.getBoundDeviceAddress();
    		if(addressBounded == null){
        		isBounded = false;
        		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
        			image_bound.setImageResource(R.drawable.image_me_unbound_bracelet);
        		}else{ //手表绑定
        			image_bound.setImageResource(R.drawable.image_me_unbound_watch);
        		}
        		text_device_id.setText(getString(R.string.Bound_unlocked));
        	}else{
        		isBounded = true;
        		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
        			image_bound.setImageResource(R.drawable.image_me_bound_bracelet);
        		}else{ //手表绑定
        			image_bound.setImageResource(R.drawable.image_me_bound_watch);
        		}
        		// Replaces the label with the lock text plus the ID formatted for this model.
        		initMultApp(3);
        	}
    	}
    	
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Same refresh as in onHiddenChanged: with no address, the view shows unbound; otherwise
		// it shows bound and writes the ID through step 3.
		addressBounded = DeviceHelper.getBoundDeviceAddress();
		if(addressBounded == null){
    		isBounded = false;
    		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
    			image_bound.setImageResource(R.drawable.image_me_unbound_bracelet);
    		}else{ //手表绑定
    			image_bound.setImageResource(R.drawable.image_me_unbound_watch);
    		}
    		text_device_id.setText(getString(R.string.Bound_unlocked));
    	}else{
    		isBounded = true;
    		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
    			image_bound.setImageResource(R.drawable.image_me_bound_bracelet);
    		}else{ //手表绑定
    			image_bound.setImageResource(R.drawable.image_me_bound_watch);
    		}
    		initMultApp(3);
    	}
	}
		
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
		try {
			mCallback = (OnBoundUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnBoundUpdateListener");
		}
	}
	
	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_BOUND");
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettings(BoundFragment.this, "FRAGMENT_SETTINGS_BOUND");
				break;
				
			case R.id.image_bound:
				actionClickBound();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * When bound, this only opens the confirm dialog. When unbound, it replaces this screen with
	 * the scan screen.
	 */
	private void actionClickBound() {
		if(isBounded){
			showUnboundDialog(getActivity());
		}else{
			// Clears any leftover temporary address before a new scan starts.
			DeviceHelper.setDeviceAddressTemp(null);
			
			if (fMgr == null) {
				fMgr = getActivity().getSupportFragmentManager();
			}
			// If no fragment carries this tag, nothing is removed and the scan screen is still
			// added on top.
			BoundFragment fragment_bound = (BoundFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS_BOUND");
			if (fragment_bound != null) {
				FragmentTransaction ft = fMgr.beginTransaction();
				ft.remove(fragment_bound);
				ft.commitAllowingStateLoss();
			}
			// fMgr is assigned above, so step 1 always gets a manager.
			initMultApp(1);
		}
	}
	
	/**
	 * Unbinds locally and resets this screen to the unbound state. It also sets the stored watch
	 * version to "--" and disconnects the service if one exists.
	 */
	private void unboundDevice(){
		DeviceHelper.unBoundDevice(getActivity());
		DeviceHelper.setDeviceAddressTemp(null);
		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
			image_bound.setImageResource(R.drawable.image_me_unbound_bracelet);
		}else{
			image_bound.setImageResource(R.drawable.image_me_unbound_watch);
		}
		text_device_id.setText(getString(R.string.Bound_unlocked));
		isBounded = false;
		Toast.makeText(getActivity(), getActivity().getString(R.string.About_Unbound_succeeded), Toast.LENGTH_SHORT).show();
		
		VersionHelper.setVersionWatch("--");
		
		if(MyApp.getIntance().mService != null){
			MyApp.getIntance().mService.disconnect();
		}
	}
	
	//Show unbound watch's confirm dialog
	private void showUnboundDialog(Context context){
		new AlertDialog.Builder(context)    
		.setTitle(R.string.Dialog_Notice)
		.setMessage(getString(R.string.About_notice_unbound))    
		.setPositiveButton(R.string.Dialog_Commit, new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int whichButton) {    
				// Confirming goes to the unbind step; Cancel closes the dialog and changes
				// nothing.
				initMultApp(2);
			}    
		})
		.setNegativeButton(R.string.Dialog_Cancel, new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int whichButton) {    
				
			}    
		})    
		.show();
	}
	
	/**
	 * step 1 opens the scan screen, step 2 unbinds, step 3 shows the bound ID. Any other value
	 * does nothing.
	 */
	private void initMultApp(int step){
		if(step == 1){
			Fragment fragment_bound_scan_0509 = new BoundScanFragment0509();
			FragmentHelper.addFragment(fMgr, fragment_bound_scan_0509, "FRAGMENT_SETTINGS_BOUND_SCAN_0509");
		}else if (step == 2) {
			// These models unbind at once, without checking the connection.
			if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) { // 0509
				this.unboundDevice();
				// A battery level of -1 is stored after each unbind path in this method.
				DeviceHelper.setBatteryLevel(-1);
			} else { // smart
				// With a connected service, the callback performs the unbind. Otherwise the user
				// is warned first, and Continue unbinds locally.
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					mCallback.onBoundUpdate();
					DeviceHelper.setBatteryLevel(-1);
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.Dialog_Notice)
							.setMessage(getString(R.string.Bound_unbinding))
							.setPositiveButton(getString(R.string.Dialog_Continue),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											unboundDevice();
											DeviceHelper.setBatteryLevel(-1);
										}
									})
							.setNegativeButton(R.string.Dialog_Cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				}
			}
		}else if(step == 3){
			// For these models only four address parts are shown. If no address is stored, the
			// label is left as it was.
			if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()){
				if(addressBounded != null){
					// last four MAC octets in reverse order
					String mac_0509 = "";
					String[] mac = addressBounded.split(":");
					// Takes parts from the end. For "AA:BB:CC:DD:EE:FF", i=0..3 appends FF, EE,
					// DD, CC, giving "FFEEDDCC", and the break at i==3 stops there. Addresses with
					// fewer parts are fully reversed.
					for(int i=0;i<mac.length;i++){
						mac_0509 += mac[mac.length-1-i];
						if(i==3){
							break;
						}
					}
					text_device_id.setText(getString(R.string.Bound_Lock) + " " + mac_0509);
				}
			}else{
				// Other models show the whole address as stored.
				text_device_id.setText(getString(R.string.Bound_Lock) + " " + addressBounded);
			}
		}
	}
	
	private void initTextFont() {
		// Applies the app-wide typeface held by MyApp.
		text_bound_default.setTypeface(MyApp.getIntance().face);
		text_device_id.setTypeface(MyApp.getIntance().face);
	}
	
	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		image_bound = (ImageView) view.findViewById(R.id.image_bound);
		image_bound.setOnClickListener(myOnClickListener);
		
		text_device_id = (TextView) view.findViewById(R.id.text_device_id);
		text_bound_default = (TextView) view.findViewById(R.id.text_bound_default);
		
		// The title depends on isBracelet, while the image choice elsewhere uses the model checks.
		if (DeviceHelper.isBracelet()) {
			text_bound_default.setText(R.string.Bound_Lock_Watch);
		}else {
    		text_bound_default.setText(R.string.Bound_Lock_Watch_title);
    	}
	}

	/**
	 * Resets only this screen's views and flag to unbound. Unlike unboundDevice, it does not touch
	 * DeviceHelper, the service, the version or addressBounded.
	 */
	public void updateBound(){
		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()){//手环绑定
			image_bound.setImageResource(R.drawable.image_me_unbound_bracelet);
		}else{
			image_bound.setImageResource(R.drawable.image_me_unbound_watch);
		}
		text_device_id.setText(getString(R.string.Bound_unlocked));
		isBounded = false;
	}
}
