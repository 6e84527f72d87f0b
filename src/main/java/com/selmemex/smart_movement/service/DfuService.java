package com.selmemex.smart_movement.service;

import android.app.Activity;

import com.selmemex.smart_movement.main.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service for band firmware updates; tapping its notification opens MainActivity.
 */
public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return MainActivity.class;
	}
}
