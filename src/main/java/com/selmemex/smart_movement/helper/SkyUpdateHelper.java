/*
 * Helpers for a firmware update: fixed command byte arrays to start, end and configure an update,
 * a two-byte patch length, a file reader that loads a whole image into memory, an XOR checksum,
 * and the time of the last update kept through SpHelper. DATA_LENGTH is the chunk size used to
 * count packets, and the SPOTAR_ constants are status values.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SkyUpdateHelper {
	
	// The length of data 
	public static final int DATA_LENGTH = 240;
	
	public static final int SPOTAR_SRV_STARTED = 0x01;
	public static final int SPOTAR_CMP_OK = 0x02;
	public static final int SPOTAR_SRV_EXIT = 0x03;
	public static final int SPOTAR_CRC_ERR = 0x04;
	public static final int SPOTAR_PATCH_LEN_ERR = 0x05;
	public static final int SPOTAR_EXT_MEM_WRITE_ERR = 0x06;
	public static final int SPOTAR_INT_MEM_ERR = 0x07;
	public static final int SPOTAR_INVAL_MEM_TYPE = 0x08;
	public static final int SPOTAR_APP_ERROR = 0x09;
	public static final int SPOTAR_IMG_STARTED = 0x10;
	public static final int SPOTAR_INVAL_IMG_BANK = 0x11;
	public static final int SPOTAR_INVAL_IMG_HDR = 0x12;
	public static final int SPOTAR_INVAL_IMG_SIZE = 0x13;
	public static final int SPOTAR_INVAL_PRODUCT_HDR = 0x14;
	public static final int SPOTAR_SAME_IMG_ERR = 0x15;
	public static final int SPOTAR_EXT_MEM_READ_ERR = 0x16;
	
	/**
	 * Open upgrade
	 */
	public static byte[] get_mem_dev() {
		byte[] value = {0x00, 0x00, 0x00, 0x12};
		Log.i("test", "开启升级 = " + Arrays.toString(value));
		
		return value;
	}
	
	/**
	 * End Upgrade
	 */
	public static byte[] get_mem_dev_end() {
		byte[] value = {0x00, 0x00, 0x00, (byte) 0xfe};
		Log.i("test", "结束升级 = " + Arrays.toString(value));
		
		return value;
	}
	
	/**
	 * Configure port
	 */
	public static byte[] get_gpio_map() {
		byte[] value = {0x01, 0x00, 0x50, 0x00};
		Log.i("test", "配置端口 = " + Arrays.toString(value));
		
		return value;
	}
	
	/**
	 * Packet length
	 */
	public static byte[] get_patch_len(int length) {
		byte[] value = new byte[2];
		// Only the low 8 bits of length go into the first byte and the second stays 0; 240 is
		// stored as (byte) -16, and 300 becomes 44.
		value[0] = (byte) length;
		Log.i("test", "数据包长度 = " + Arrays.toString(value));
		
		return value;
	}
	
	/**
	 * Read the File
	 * @param value_path 	file path
	 */
	public static byte[] getFileValue(String value_path) {
		File dataFile = new File(value_path);
		byte[] byteArray = null;
		byte[] bytes = new byte[1024];
		try {
			InputStream in = new FileInputStream(dataFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int n;
			// Reads in 1024-byte blocks until the end of the stream; if an IOException occurs the
			// method returns null.
			while ((n = in.read(bytes)) != -1) {
				out.write(bytes, 0, n);
			}
			byteArray = out.toByteArray();
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		if (byteArray != null) {
			int length = byteArray.length;
			Log.i("test", "数据总长度 = " + length);
			// The packet count is floored: a 500-byte file logs 2, leaving 20 bytes for a partial
			// third packet.
			Log.i("test", "总包数 = " + (length / DATA_LENGTH));
		}
		
		return byteArray;
	}
	
	/**
	 * Receive byte[] and return crc as int
	 */
	public static int getCrc(byte[] byteArray) {
		// -1 is returned for a null array; an empty array gives 0.
		int crc = -1;
		if (null == byteArray) {
			return crc;
		} else {
			crc = 0x00;
			for (int i = 0; i < byteArray.length; i++) {
				// Each byte is sign-extended before the XOR, so {0x01, 0x80} gives -127 rather
				// than 129, and a non-null array such as {0xFF} can also give -1.
				crc ^= byteArray[i];
			}
			
			Log.i("test", "crc = " + crc);
			return crc;
		}
	}
	
	public static long getLastUpdateTime(Context context) {
		// Gives 0 when no update time has been stored; the context is not used for the lookup.
		return SpHelper.getLong("KEY_UPDATE_TIME", 0);
	}

	public static void saveLastUpdateTime(Context context) {
		// Stores wall-clock milliseconds since the Unix epoch.
		SpHelper.putLong("KEY_UPDATE_TIME", System.currentTimeMillis());
	}
}
