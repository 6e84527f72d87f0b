package com.selmemex.smart_movement.global;

import android.os.Environment;

import com.selmemex.smart_movement.helper.FileHelper;

import java.util.UUID;

/**
 * App-wide constants: BLE UUIDs, file names and the long-press function names.
 */
public class Global {

	// 手环主服务：命令写入特征与通知特征（自定义 128 位 UUID）
	public static final UUID UUID_SERVICE = UUID.fromString("3f1a0001-7c2d-4e8b-9a61-5b0e2d4c8a10");
	public static final UUID UUID_CHARACTERISTIC_WRITE_AND_READ = UUID.fromString("3f1a0002-7c2d-4e8b-9a61-5b0e2d4c8a10");
	public static final UUID UUID_CHARACTERISTIC_NOTI = UUID.fromString("3f1a0003-7c2d-4e8b-9a61-5b0e2d4c8a10");

	// Client Characteristic Configuration descriptor
	public static final UUID UUID_DESCRIPTOR_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// 标准电池服务
	public static final UUID UUID_ATT_SVC_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_ATT_CHAR_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	// Dialog Semiconductor SUOTA 升级服务
	public static final UUID UUID_SERVICE_IMG = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_SPOTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
	public static final UUID UUID_SPOTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
	public static final UUID UUID_SPOTA_MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
	public static final UUID UUID_SPOTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
	public static final UUID UUID_SPOTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
	public static final UUID UUID_SPOTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

	/**
	 * Downloaded SUOTA firmware image (the H03 Pro zip goes beside it, see AboutFragment).
	 */
	public static final String FILE_NAME_IMG = FileHelper.PATH_IMG + "update.img";

	/**
	 * Where older versions kept the portrait; MyApp moves it to FileHelper.PATH_PORTRAIT_NEW.
	 */
	public static final String FILE_NAME_PORTRAIT = Environment.getExternalStorageDirectory().getPath()
			+ "/Wristband/portrait/head.jpg";

	/**
	 * 手环按键长按功能，下标即 DeviceHelper.getButtonLongFunction() 保存的值
	 */
	public static final String[] LONG_CLICK_FUNCTION_CHOOSE = { "Find phone", "Take photo", "SOS" };
}
