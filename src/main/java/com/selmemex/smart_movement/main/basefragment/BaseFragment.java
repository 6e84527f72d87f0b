/*
 * Lets a fragment refresh its text when a locale-change broadcast arrives. A subclass calls
 * initLocaleBroadcast to register the receiver and overrides upDateText to redraw, and onDestroy
 * unregisters the receiver on the host activity.
 */
package com.selmemex.smart_movement.main.basefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.selmemex.smart_movement.helper.AppHelper;

public class BaseFragment extends Fragment{
	
	public BroadcastReceiver localeBroadcast= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_LOCALE_CHANGE_OK")) {
				upDateText();
			}
		}
	};
	/**
	 * Set only by initLocaleBroadcast, so a fragment that never registered skips unregistering in
	 * onDestroy.
	 */
	private boolean localeBroadcastRegistered = false;
	public void initLocaleBroadcast(){
		AppHelper.registerReceiver(getActivity(), localeBroadcast, new IntentFilter("ACTION_LOCALE_CHANGE_OK"));
		localeBroadcastRegistered = true;
	}
	public void upDateText(){
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (localeBroadcastRegistered) {
			getActivity().unregisterReceiver(localeBroadcast);
			localeBroadcastRegistered = false;
		}
	}
}
