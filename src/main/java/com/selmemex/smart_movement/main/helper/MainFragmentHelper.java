/*
 * Finds MainActivity's fragments in the support FragmentManager by fixed tag strings and passes
 * refresh, show, hide and remove requests to them. The update methods act only when a lookup finds
 * a fragment, so calling them while a page is absent does nothing. The show methods instead create
 * and add the fragment under its tag when the lookup fails. Each tag must match the one used when
 * the fragment was added, and a fragment found under a tag must be of the cast type or a
 * ClassCastException follows.
 */
package com.selmemex.smart_movement.main.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.HomeFragment;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.SettingsFragment;
import com.selmemex.smart_movement.main.SleepFragment;
import com.selmemex.smart_movement.main.settings.AboutFragment;
import com.selmemex.smart_movement.main.settings.BatteryFragment;
import com.selmemex.smart_movement.main.settings.BoundFragment;
import com.selmemex.smart_movement.main.settings.BoundScanFragment;
import com.selmemex.smart_movement.main.settings.BoundScanFragment0509;
import com.selmemex.smart_movement.main.settings.ProfileFragment;

public class MainFragmentHelper {

	private FragmentManager fMgr;
	private MainActivity context;

	public MainFragmentHelper(MainActivity context) {
		this.context = context;
		this.fMgr = context.getSupportFragmentManager();
	}

	/**
	 * Both flags go unchanged to the home and sleep pages. Each page is checked on its own, so a
	 * missing home page doesn't stop the sleep refresh.
	 */
	public void updateHomeAndSleep(boolean isUpdateBySync, boolean isDateChanged) {
		Log.i("HOME", "updateHomeAndSleep");
		if (context != null) {
			HomeFragment fragment_home = (HomeFragment) fMgr
					.findFragmentByTag("FRAGMENT_HOME");
			if (fragment_home != null) {
				fragment_home.updateHomeFragment(isUpdateBySync, isDateChanged);
			}

			SleepFragment fragment_sleep = (SleepFragment) fMgr
					.findFragmentByTag("FRAGMENT_SLEEP");
			if (fragment_sleep != null) {
				fragment_sleep.updateSleepFragment(isUpdateBySync, isDateChanged);
			}

		}
	}

	/**
	 * Battery level appears on both the settings page and the battery detail page, so each one
	 * present is refreshed.
	 */
	public void updateBattery() {
		if (context != null) {
			SettingsFragment fragment_settings = (SettingsFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS");
			if (fragment_settings != null) {
				fragment_settings.updateBattery();
			}
			BatteryFragment fragment_battery = (BatteryFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BATTERY");
			if (fragment_battery != null) {
				fragment_battery.updateBattery();
			}
		}
	}

	public void updateScanFragment(boolean isScan) {
		if (context != null) {
			// On the 0509 scan page, which every device opens, a true isScan starts a scan with
			// true and leaves the view alone, and false refreshes the fragment. The other scan page
			// sets the scan view first and then scans with false.
			BoundScanFragment0509 fragment_0509 = (BoundScanFragment0509) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
			if (fragment_0509 != null) {
				if (isScan) {
					context.beginScanDevice(true);
				} else {
					fragment_0509.updateFragment();
				}
			}else{
				BoundScanFragment fragment = (BoundScanFragment) fMgr
						.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
				if (fragment != null) {
					fragment.setScanView(isScan);
					if (isScan) {
						context.beginScanDevice(false);
					}
				}	
			}
		}
	}

	/**
	 * SH05/SH09, SH06 and SH09u devices skip scanning and go to the profile page, and other
	 * devices open the 0509 scan page. In both branches an existing fragment is shown rather than
	 * added again, so each tag keeps a single fragment.
	 */
	public void showScanFragment() {
		if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH09u()){//09和05不用扫描界面
			Fragment profileFragment = fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
			if (profileFragment == null) {
				profileFragment = new ProfileFragment();//创建信息fragment
				FragmentHelper.addFragment(fMgr, profileFragment,
						"FRAGMENT_SETTINGS_PROFILE");
			} else {
				FragmentHelper.showFragment(fMgr, profileFragment);
			}
		}else{//其它设备跳入搜索界面
			Fragment fragment_scan = fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
			if (fragment_scan == null) {
				fragment_scan = new BoundScanFragment0509();
				FragmentHelper.addFragment(fMgr, fragment_scan,
						"FRAGMENT_SETTINGS_BOUND_SCAN_0509");
			} else {
				FragmentHelper.showFragment(fMgr, fragment_scan);
			}
		}
	}

	public void updateBoundFragment() {
		BoundFragment fragment = (BoundFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_BOUND");
		if (fragment != null) {
			fragment.updateBound();
		}
	}

	/**
	 * Two separate checks rather than else-if, so whichever scan page exists, or both, is taken
	 * back to settings.
	 */
	public void returnSettingFragment() {
		BoundScanFragment fragment_scan = (BoundScanFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
		if (fragment_scan != null) {
			FragmentHelper.actionBackSettingsFromScan(fragment_scan,
					"FRAGMENT_SETTINGS_BOUND_SCAN");
		}
		
		BoundScanFragment0509 fragment_scan_0509 = (BoundScanFragment0509) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
		if (fragment_scan_0509 != null) {
			FragmentHelper.actionBackSettingsFromScan(fragment_scan_0509,
					"FRAGMENT_SETTINGS_BOUND_SCAN_0509");
		}

	}

	/**
	 * Home, heart and sleep go through removeFragment, while settings goes through
	 * removeSettingsFragment, which also receives the activity. A null lookup result is handed on
	 * as is.
	 */
	public void removeAllMainFragment() {
		HomeFragment fragment_home = (HomeFragment) fMgr
				.findFragmentByTag("FRAGMENT_HOME");
		FragmentHelper.removeFragment(fMgr, fragment_home);

		HeartFragment fragment_heart = (HeartFragment) fMgr
				.findFragmentByTag("FRAGMENT_HEART");
		FragmentHelper.removeFragment(fMgr, fragment_heart);

		SleepFragment fragment_sleep = (SleepFragment) fMgr
				.findFragmentByTag("FRAGMENT_SLEEP");
		FragmentHelper.removeFragment(fMgr, fragment_sleep);

		SettingsFragment fragment_settings = (SettingsFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS");
		FragmentHelper.removeSettingsFragment(context, fMgr, fragment_settings);
	}

	/**
	 * Settings is hidden first. Then the about page is either shown and told through
	 * haveNewVersion that new firmware exists, or created with the newVersion argument set to true
	 * so the new page learns of the update from its arguments.
	 */
	public void updateImgVersion() {
		FragmentHelper.hideSettingFragment(fMgr);
		AboutFragment fragment = ( AboutFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT");
		if (fragment != null) {
			FragmentHelper.showFragment(fMgr, fragment);
			fragment.haveNewVersion();//展示有新固件的界面
		} else {//重新进该界面 展示有更新条目
			fragment = new AboutFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("newVersion", true);
			fragment.setArguments(bundle);
			FragmentHelper.addFragment(fMgr, fragment,"FRAGMENT_SETTINGS_ABOUT");
		}
	}

}
