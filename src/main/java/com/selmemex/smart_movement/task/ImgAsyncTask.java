/*
 * Streams a firmware image to a device through BLEService on a background thread, in 20-byte
 * writes. doInBackground calls set_gpio_map, waits, then runs sendValue. sendValue sends whole
 * packets of SkyUpdateHelper.DATA_LENGTH bytes, announces the tail length, and sends the tail with
 * a trailing CRC byte. It then calls set_mem_dev_end and posts message 1115 to the handler. The
 * running flag, cleared by setRunning or onCancelled, stops the loops at their next check.
 * Progress goes to the optional dialog through the index_p and all_p fields.
 */
package com.selmemex.smart_movement.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.selmemex.smart_movement.helper.SkyUpdateHelper;
import com.selmemex.smart_movement.service.BLEService;

import java.util.Arrays;

public class ImgAsyncTask extends AsyncTask<Object, Object, Object> {
	Context context;
	private byte[] allData;
	private ProgressDialog dialog_update;
	private BLEService mService;
	private Handler mHandler;
	private boolean running = true;
	private final int delay_time = 80;// 发送数据间隔时间
	private int index_p = 0;
	private int all_p = 0;

	public ImgAsyncTask(Context context, BLEService mService, Handler mHandler,
			byte[] allData, ProgressDialog dialog_update) {
		super();
		this.context = context;
		this.mService = mService;
		this.mHandler = mHandler;
		this.allData = allData;
		this.dialog_update = dialog_update;
		running = true;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	protected Object doInBackground(Object... params) {
		mService.set_gpio_map();
		delay_ms(1000);
		sendValue(allData);
		return null;
	}

	/**
	 * Interruption, as from cancel(true), only ends the current pause early; the send loops stop
	 * through the running flag.
	 */
	private void delay_ms(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		running = false;
		this.cancel(true);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... index_p) {
		if (dialog_update != null) {
			dialog_update.setMessage("升级中...   " + this.index_p + " / " + this.all_p);
		}
	}

	private void sendValue(byte[] allData) {
		Log.i("img", "所有长度：" + allData.length);
		// Integer division: all_p counts only full packets, so a partial tail adds nothing to the
		// total.
		all_p = allData.length / SkyUpdateHelper.DATA_LENGTH;
		mService.set_patch_len(SkyUpdateHelper.DATA_LENGTH);
		delay_ms(1000);
		int crc = SkyUpdateHelper.getCrc(allData);
		Log.i("img", "crc = " + crc);
		int index = 0;
		index_p = 0;
		while (running && allData.length - index >= 20) {
			// At each packet boundary a whole packet must remain; otherwise the leftover goes to
			// the tail steps below.
			if (index % SkyUpdateHelper.DATA_LENGTH == 0) {
				if (allData.length - index < SkyUpdateHelper.DATA_LENGTH) {
					break;
				}
				publishProgress(index_p);
				Log.i("img", "发送第**" + (index_p) + "**包数据");
				index_p++;
				delay_ms(200);
			}
			byte[] data = new byte[20];
			for (int i = 0; i < 20; i++) {
				data[i] = allData[index];
				index++;
			}
			mService.set_patch_data(data); // 发送 20字节img包数据
			delay_ms(delay_time);
		}
		Log.i("img", "index = " + index);
		int length_last_p = allData.length - index;
		if (running) {
			delay_ms(2000);
			// The announced length is the tail plus one for the trailing CRC byte: a 45-byte tail
			// is announced as 46, sent as two 20-byte writes, then a 6-byte write of 5 data bytes
			// and the CRC.
			mService.set_patch_len(length_last_p + 1);// 发送 第最后一包要发送的数据长度
			Log.i("img", "最后一包数据长度 = " + (length_last_p + 1));
			delay_ms(2000);
		}

		while (running && allData.length - index >= 20) {
			byte[] data = new byte[20];
			for (int i = 0; i < 20; i++) {
				data[i] = allData[index];
				index++;
			}
			mService.set_patch_data(data); // 发送 20字节img包数据
			delay_ms(delay_time);
		}

		// 发送最后一包数据+1 crc;
		int length_last = allData.length - index;
		byte[] data_last = new byte[length_last + 1];

		for (int i = 0; i < length_last; i++) {
			data_last[i] = allData[index];
			index++;
		}
		if (running) {
			// The cast keeps only the low 8 bits of the CRC.
			data_last[length_last] = (byte) crc;
			mService.set_patch_data(data_last);
			Log.i("img", "最后一包数据 = " + Arrays.toString(data_last));
			publishProgress(index_p + 1);
			Log.i("img", "发送最后一包数据   crc = " + crc + "    value = "
					+ Arrays.toString(data_last) + "   index = " + index);
			delay_ms(2000);
			mService.set_mem_dev_end();
			mHandler.sendEmptyMessage(1115);
		}
	}
}
