/*
 * Passes the host MainActivity's key-down events to this fragment: attaching or unhiding registers
 * it with setKeyDownListener, while hiding or destroying sets the listener to null.
 */
package com.selmemex.smart_movement.main.basefragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selmemex.smart_movement.main.MainActivity;

public abstract  class KeyDownBaseFragment extends Fragment implements KeyDownListener{
	private MainActivity mainActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mainActivity=(MainActivity) activity;
		mainActivity.setKeyDownListener(this);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			mainActivity.setKeyDownListener(null);
		}else{
			mainActivity.setKeyDownListener(this);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mainActivity.setKeyDownListener(null);
	}
}
