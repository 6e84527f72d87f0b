/*
 * Manages the screens hosted in one container view, R.id.layout_content, by looking them up by
 * tag: four top-level pages (home, heart, sleep, settings) and many settings sub-pages are found
 * with findFragmentByTag, then shown, hidden, added or removed through support-library
 * transactions. Most show paths call hideAllFragment first so that one page ends up visible, and
 * showFragment runs that hide pass itself before showing. Each method walks its own hard-coded tag
 * list, and the lists differ, so a new page needs its tag added to every method that should handle
 * it. Nearly every commit uses commitAllowingStateLoss, so transactions are queued for the main
 * thread and run in commit order, not at once.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.HomeFragment;
import com.selmemex.smart_movement.main.SettingsFragment;
import com.selmemex.smart_movement.main.SleepFragment;
import com.yundong.trasense.R;

/**
 * Holds no state of its own: every method works on the FragmentManager passed in, and the set of
 * tagged fragments inside that manager is the only state shared between calls.
 */
public class FragmentHelper {

	/**
	 * Tags are the only handle to each page: add calls register a fragment under one of these
	 * strings and every later lookup, show, hide or remove finds it by the same string, so
	 * changing a value breaks the link to fragments already added or restored under the old one.
	 */
	public static final String FRAGMENT_HOME = "FRAGMENT_HOME";
	public static final String FRAGMENT_HEART = "FRAGMENT_HEART";
	public static final String FRAGMENT_SLEEP = "FRAGMENT_SLEEP";
	public static final String FRAGMENT_SETTINGS = "FRAGMENT_SETTINGS";
	public static final String FRAGMENT_SETTINGS_PORTRAIT = "FRAGMENT_SETTINGS_PORTRAIT";
	public static final String FRAGMENT_SETTINGS_GOAL = "FRAGMENT_SETTINGS_GOAL";
	public static final String FRAGMENT_SETTINGS_LOST_MODE = "FRAGMENT_SETTINGS_LOST_MODE";
	public static final String FRAGMENT_SETTINGS_BOUND = "FRAGMENT_SETTINGS_BOUND";
	public static final String FRAGMENT_SETTINGS_BOUND_SCAN = "FRAGMENT_SETTINGS_BOUND_SCAN";
	public static final String FRAGMENT_SETTINGS_BOUND_HELP = "FRAGMENT_SETTINGS_BOUND_HELP";
	public static final String FRAGMENT_SETTINGS_BATTERY = "FRAGMENT_SETTINGS_BATTERY";
	public static final String FRAGMENT_SETTINGS_ABOUT = "FRAGMENT_SETTINGS_ABOUT";
	public static final String FRAGMENT_SETTINGS_PROFILE = "FRAGMENT_SETTINGS_PROFILE";
	public static final String FRAGMENT_SETTINGS_CALL = "FRAGMENT_SETTINGS_CALL";
	public static final String FRAGMENT_SETTINGS_ALARM = "FRAGMENT_SETTINGS_ALARM";
	public static final String FRAGMENT_SETTINGS_ALARM_SET = "FRAGMENT_SETTINGS_ALARM_SET";
	public static final String FRAGMENT_SETTINGS_ALARM_REPEAT = "FRAGMENT_SETTINGS_ALARM_REPEAT";
	public static final String FRAGMENT_SETTINGS_DAY_TIME = "FRAGMENT_SETTINGS_DAY_TIME";
	public static final String FRAGMENT_SETTINGS_BACKGROUND_SCAN = "FRAGMENT_SETTINGS_BACKGROUND_SCAN";
	public static final String FRAGMENT_SETTINGS_TOUCH_VIBRATION = "FRAGMENT_SETTINGS_TOUCH_VIBRATION";
	public static final String FRAGMENT_SETTINGS_BOUND_SCAN_0509 = "FRAGMENT_SETTINGS_BOUND_SCAN_0509";
	public static final String FRAGMENT_SETTINGS_LANGUAGE = "FRAGMENT_SETTINGS_LANGUAGE";
	public static final String FRAGMENT_SETTINGS_HEART = "FRAGMENT_SETTINGS_HEART";
	public static final String FRAGMENT_SETTINGS_DOUBLE = "FRAGMENT_SETTINGS_DOUBLE";
	public static final String FRAGMENT_HEART_TIP = "FRAGMENT_HEART_TIP";
	public static final String FRAGMENT_SETTINGS_SOS = "FRAGMENT_SETTINGS_SOS";
	public static final String FRAGMENT_SETTINGS_BLOOD = "FRAGMENT_SETTINGS_BLOOD";
	public static final String FRAGMENT_SETTINGS_NOTIFICATION = "FRAGMENT_SETTINGS_NOTIFICATION";
	public static final String FRAGMENT_SETTINGS_VIBRATE_CREATE = "FRAGMENT_SETTINGS_VIBRATE_CREATE";
	public static final String FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE = "FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE";
	public static final String FRAGMENT_SETTINGS_BUTTON_FUNCTION ="FRAGMENT_SETTINGS_BUTTON_FUNCTION";
	
	
	/**
	 * Removes every settings sub-page in its list, one committed transaction per page, then brings
	 * the settings page back. When fMgr is null nothing happens. LOST_MODE, BUTTON_FUNCTION and
	 * BUTTON_FUNCTION_CHOOSE are not in this list, so those pages stay attached after this call.
	 */
	public static void removeSettingSonFragmentAndShowSettingsFragment(FragmentManager fMgr) {
		Fragment fragment = null;

		if (fMgr != null) {

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DOUBLE);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_SOS);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BLOOD);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_NOTIFICATION);
			if (fragment != null) {
				removeFragment(fMgr, fragment);
			}
			
			// Reuses an existing settings page through showFragment, which also hides every other
			// tagged page; only when none exists is a new one created.
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			} else {
				// This path goes through addFragment alone, which adds the page without a hide
				// pass, so pages already visible stay visible.
				fragment = new SettingsFragment();
				addFragment(fMgr, fragment, FRAGMENT_SETTINGS);
			}

		}

	}

	/**
	 * Switches to the home page, creating it on first use. Requires nothing else to exist; a null
	 * manager makes this a no-op.
	 */
	public static void showFragmentHome(FragmentManager fMgr) {
		Fragment fragment = null;

		if (fMgr != null) {
			fragment = fMgr.findFragmentByTag(FRAGMENT_HOME);
			if (fragment == null) {
				
				// On the device models picked by these DeviceHelper checks, a HeartFragment is
				// attached alongside the first home page so the heart page already exists before
				// the user opens it.
				if(DeviceHelper.isSH05orSH09()||DeviceHelper.isSH09u()){
					fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
					if (fragment == null) {
						fragment = new HeartFragment();
						addFragment(fMgr, fragment, FRAGMENT_HEART);
						// The add and this hide are two separate commits; because queued
						// transactions run in commit order, the heart page is attached first and
						// then hidden, so it never shows over home.
						FragmentTransaction transaction = fMgr.beginTransaction();
						transaction.hide(fragment);
						transaction.commitAllowingStateLoss();
					} 
				}
				// The hide pass runs before the new home page is added, so whatever was visible is
				// hidden and only the fresh HomeFragment shows.
				hideAllFragment(fMgr);
				fragment = new HomeFragment();
				addFragment(fMgr, fragment, FRAGMENT_HOME);
			} else {
				hideAllFragment(fMgr);
				// showFragment does its own hideAllFragment, so this page ends as the only visible
				// tagged page even though hideAllFragment was also called just above.
				showFragment(fMgr, fragment);
			}
		}
	}

	/**
	 * Same pattern as home without the device check: create and add on first use after hiding
	 * everything, otherwise hide everything and show the existing instance.
	 */
	public static void showFragmentHeart(FragmentManager fMgr) {
		Fragment fragment = null;

		if (fMgr != null) {
			fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
			if (fragment == null) {
				hideAllFragment(fMgr);
				fragment = new HeartFragment();
				addFragment(fMgr, fragment, FRAGMENT_HEART);
			} else {
				hideAllFragment(fMgr);
				showFragment(fMgr, fragment);
			}
		}
	}

	/**
	 * Same create-or-show pattern for the sleep page.
	 */
	public static void showFragmentSleep(FragmentManager fMgr) {

		Fragment fragment = null;

		if (fMgr != null) {

			fragment = fMgr.findFragmentByTag(FRAGMENT_SLEEP);
			if (fragment == null) {

				hideAllFragment(fMgr);
				fragment = new SleepFragment();
				addFragment(fMgr, fragment, FRAGMENT_SLEEP);

			} else {

				hideAllFragment(fMgr);
				showFragment(fMgr, fragment);
			}

		}

	}

	/**
	 * Restores whichever settings screen was open. Each sub-page found is passed to showFragment,
	 * and each showFragment call hides all tagged pages and then shows one, so the last page found
	 * in this list order is the one left visible. Example: with GOAL and ABOUT both attached, GOAL
	 * is shown, then hidden again when ABOUT is shown, and ABOUT stays on screen. The check order
	 * here matters for that outcome.
	 */
	public static void showFragmentSettings(FragmentManager fMgr) {

		Fragment fragment = null;

		if (fMgr != null) {

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
			if (fragment != null){
				showFragment(fMgr,fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
			if (fragment != null) {
				showFragment(fMgr, fragment);						                                                 
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);

			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_SOS);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BLOOD);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_NOTIFICATION);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			// BUTTON_FUNCTION is handled here but BUTTON_FUNCTION_CHOOSE is not, so a page under
			// the second tag is neither re-shown nor able to stop the settings page below.
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION);
			if (fragment != null) {
				showFragment(fMgr, fragment);
			}
			
			
			// the settings page itself is only shown when no settings sub-page is open
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
			if (fragment != null) {
				return;
			}
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
			if (fragment != null) {
				return;
			}
			
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
			if (fragment != null) {
				return;
			}
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_SOS);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BLOOD);
			if (fragment != null) {
				return;
			}
			
			
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_NOTIFICATION);
			if (fragment != null) {
				return;
			}

			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION);
			if (fragment != null) {
				return;
			}
			
			
			// Reached only when no listed sub-page exists. A new settings page gets a hide pass
			// first because addFragment does not hide anything; an existing one goes through
			// showFragment, which hides the rest itself.
			fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
			if (fragment == null) {
				hideAllFragment(fMgr);
				fragment = new SettingsFragment();
				addFragment(fMgr, fragment, FRAGMENT_SETTINGS);
			} else {
				showFragment(fMgr, fragment);
			}

		}

	}

	/**
	 * Batches hide operations for every known tag into one transaction, so all pages disappear
	 * together when it runs. fMgr must not be null; it is used without a check. A few tags are
	 * removed rather than hidden, so those pages are destroyed, not kept for later.
	 */
	public static void hideAllFragment(FragmentManager fMgr) {
		FragmentTransaction transaction = fMgr.beginTransaction();

		Fragment fragment = fMgr.findFragmentByTag(FRAGMENT_HOME);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SLEEP);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LOST_MODE);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DOUBLE);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		// Unlike its neighbours, the alarm-set page is removed, so a later visit builds it again
		// instead of showing the old instance.
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
		if (fragment != null) {
			transaction.hide(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		
		// The heart-tip page is removed through removeFragment, which commits its own transaction
		// immediately, so this removal is queued ahead of the batched hides that commit at the end
		// of this method.
		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART_TIP);

		if (fragment != null) {
			removeFragment(fMgr, fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_SOS);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		// The blood page is removed like the alarm-set page, so it does not survive a page switch.
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BLOOD);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_NOTIFICATION);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		// One commit for all batched hides and removals; with no matching fragments it commits an
		// empty transaction.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Tears down the top-level pages and most settings sub-pages in one transaction. Tags such as
	 * LOST_MODE is included here, but SOS, BLOOD, NOTIFICATION, BUTTON_FUNCTION and
	 * BUTTON_FUNCTION_CHOOSE are not, so those pages stay attached. fMgr must not be null.
	 */
	public static void removeAllFragment(FragmentManager fMgr) {
		FragmentTransaction transaction = fMgr.beginTransaction();

		Fragment fragment = fMgr.findFragmentByTag(FRAGMENT_HOME);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SLEEP);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LOST_MODE);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		// The language page is only hidden here, so it stays attached after the others are
		// removed.
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		// As in hideAllFragment, the heart-tip page goes through its own committed transaction,
		// queued before the batched removals.
		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART_TIP);

		if (fragment != null) {
			removeFragment(fMgr, fragment);
		}
		
		transaction.commitAllowingStateLoss();
	}
    
	/**
	 * Removes the same pages as removeAllFragment plus SOS, BLOOD, NOTIFICATION and both
	 * button-function pages, with the language page again only hidden.
	 */
	public static void choose_device_and_remove_fragment(FragmentManager fMgr) {
		FragmentTransaction transaction = fMgr.beginTransaction();

		Fragment fragment = fMgr.findFragmentByTag(FRAGMENT_HOME);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SLEEP);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PORTRAIT);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_GOAL);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LOST_MODE);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_SCAN_0509);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BOUND_HELP);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BATTERY);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ABOUT);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_PROFILE);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_CALL);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_SET);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM);
		if (fragment != null) {
			transaction.remove(fragment);
		}

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_ALARM_REPEAT);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_DAY_TIME);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BACKGROUND_SCAN);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_TOUCH_VIBRATION);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_LANGUAGE);
		if (fragment != null) {
			transaction.hide(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_HEART);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART_TIP);

		if (fragment != null) {
			removeFragment(fMgr, fragment);
		}
        
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_SOS);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BLOOD);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_NOTIFICATION);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		
		
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		// commitNowAllowingStateLoss runs the transaction synchronously, so when this returns the
		// removed fragments are already gone from the manager and a following findFragmentByTag
		// returns null for them. The heart-tip removal above is still a separately committed,
		// queued transaction.
		transaction.commitNowAllowingStateLoss();

	}

	/**
	 * Back navigation from a settings sub-page: mFragment is the page being left and is removed
	 * from its own manager, then the settings page is shown or created. mFragment must be
	 * attached, since its manager is read from it.
	 */
	public static void actionBackSettings(Fragment mFragment, String tag) {
		FragmentManager fMgr = mFragment.getFragmentManager();

		Fragment fragment = fMgr.findFragmentByTag(tag);
		removeFragment(fMgr, mFragment);

		// showFragment hides every other tagged page before showing settings; the creation branch
		// adds without hiding.
		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			showFragment(fMgr, fragment);
		} else {
			fragment = new SettingsFragment();
			addFragment(fMgr, fragment, FRAGMENT_SETTINGS);
		}
	}

	/**
	 * Same back navigation as actionBackSettings, but returns to the heart page, creating a
	 * HeartFragment when none is attached.
	 */
	public static void actionBackHeart(Fragment mFragment, String tag) {
		FragmentManager fMgr = mFragment.getFragmentManager();

		Fragment fragment = fMgr.findFragmentByTag(tag);
		removeFragment(fMgr, mFragment);

		fragment = fMgr.findFragmentByTag(FRAGMENT_HEART);
		if (fragment != null) {
		    showFragment(fMgr, fragment);
		} else {
			fragment = new HeartFragment();
			addFragment(fMgr, fragment, FRAGMENT_HEART);
		}
	}

	/**
	 * Back navigation from a scan page: removes mFragment, then shows or creates the settings
	 * page.
	 */
	public static void actionBackSettingsFromScan(Fragment mFragment, String tag) {
		FragmentManager fMgr = mFragment.getFragmentManager();
		

		Fragment fragment = fMgr.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = mFragment;
		}

		removeFragment(fMgr, mFragment);

		fragment = fMgr.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			if (fragment != null) {
				FragmentTransaction transaction = fMgr.beginTransaction();

				// The settings page is shown directly in its own transaction, without
				// hideAllFragment, so any other tagged page that is still visible stays visible
				// alongside it.
				transaction.show(fragment);

				transaction.commitAllowingStateLoss();
			}

		} else {
			fragment = new SettingsFragment();
			addFragment(fMgr, fragment, FRAGMENT_SETTINGS);
		}
	}

	/**
	 * Adds a fragment into the shared content container under the given tag. A null manager or
	 * null fragment leaves the fragment manager's contents unchanged. Nothing else is hidden, so
	 * callers that want a single visible page call hideAllFragment first.
	 */
	public static void addFragment(FragmentManager fMgr, Fragment fragment,
			String fragmentTag) {
		if (fMgr != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			if (fragment != null) {
				transaction.add(R.id.layout_content, fragment, fragmentTag);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Removes one fragment in its own committed transaction; a null fragment is skipped. fMgr must
	 * not be null when a fragment is passed.
	 */
	public static void removeFragment(FragmentManager fMgr, Fragment mFragment) {

		if (mFragment != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			transaction.remove(mFragment);
			transaction.commitAllowingStateLoss();
			// Logs under the "language" tag each time a fragment is removed.
			Log.i("language", "******** fragemnt remove ok ");
		}

	}

	/**
	 * Makes one page the only visible tagged page. fMgr must not be null.
	 */
	public static void showFragment(FragmentManager fMgr, Fragment fragment) {
		FragmentHelper.hideAllFragment(fMgr);
		// This show transaction is committed after the hide-all transaction, and queued
		// transactions run in order, so the show wins even though the hide pass also hid this same
		// fragment. With a null fragment the hide pass still runs, leaving every tagged page
		// hidden.
		FragmentTransaction transaction = fMgr.beginTransaction();
		if (fragment != null) {
			transaction.show(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides only the settings page. The cast means a non-SettingsFragment registered under
	 * FRAGMENT_SETTINGS would throw ClassCastException here.
	 */
	public static void hideSettingFragment(FragmentManager fMgr) {
		SettingsFragment fragment = (SettingsFragment) fMgr
				.findFragmentByTag(FRAGMENT_SETTINGS);
		if (fragment != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			transaction.hide(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides only the heart page, with the same cast rule for FRAGMENT_HEART.
	 */
	public static void hideHeartFragment(FragmentManager fMgr) {
		HeartFragment fragment = (HeartFragment) fMgr
				.findFragmentByTag(FRAGMENT_HEART);
		if (fragment != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			transaction.hide(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Show-or-add by tag: when a fragment already holds the tag, that instance is shown through
	 * the hide-all path and the passed fragment is ignored; otherwise the passed fragment is added
	 * without hiding other pages.
	 */
	public static void showFragment(FragmentManager fMgr, Fragment fragment,
			String fragmentTag) {
		Fragment fragmentTemp = fMgr.findFragmentByTag(fragmentTag);
		if (fragmentTemp != null) {
			showFragment(fMgr, fragmentTemp);
		} else {
			addFragment(fMgr, fragment, fragmentTag);
		}
	}

	/**
	 * Hides the page with the given tag, if any, leaving every other page as it is.
	 */
	public static void hideFragment(FragmentManager fMgr, String fragmentTag) {
		Fragment fragment = fMgr.findFragmentByTag(fragmentTag);
		if (fragment != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			transaction.hide(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Removes mFragment when it is non-null and then, in every case, broadcasts the
	 * ACTION_REMOVE_SETTINGS_FRAGMENT_OK action through the given context.
	 */
	public static void removeSettingsFragment(Context context,
			FragmentManager fMgr, Fragment mFragment) {

		if (mFragment != null) {
			FragmentTransaction transaction = fMgr.beginTransaction();
			transaction.remove(mFragment);
			transaction.commitAllowingStateLoss();
		}

		// The broadcast is sent right after the commit is queued, so a receiver can run before the
		// removal has actually been carried out; it is also sent when mFragment was null and
		// nothing was removed.
		Intent iRemoveFragmentOk = new Intent("ACTION_REMOVE_SETTINGS_FRAGMENT_OK");
		context.sendBroadcast(iRemoveFragmentOk);
	}
}
