/*
 * Keeps track of which wristband type is selected and stores that type's settings in SpHelper.
 * Each setting goes under a key made of a base name plus the suffix ARRAY_DEVICE[type]. Most
 * getters and setters call getDefaultDevice first, so saving a new type with saveDefaultDevice
 * changes which set of per-type values is read and written. The stored type must stay within 0–8,
 * or the array lookups throw. The class also answers device-type checks, passes firmware-family
 * checks to VersionHelper and SleepHelper, and picks the strongest-signal address from a scan map.
 */
package com.selmemex.smart_movement.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.selmemex.smart_movement.bean.ImgVersion;

import java.util.Map;
import java.util.Set;

/**
 *
 * @description 设备的辅助类
 */
public class DeviceHelper {
    /**
     * Type codes double as indexes into ARRAY_DEVICE and ARRAY_DEVICE_NAME, so a new type needs an
     * entry at the matching position in both arrays.
     */
    public static final int TYPE_DEVICE_DEF = 0;
    public static final int TYPE_DEVICE_SH08 = 1;
    public static final int TYPE_DEVICE_SH05 = 2;
    public static final int TYPE_DEVICE_SH09 = 3;
    public static final int TYPE_DEVICE_H01 = 4;
    public static final int TYPE_DEVICE_H03 = 5;
    public static final int TYPE_DEVICE_H03_PRO = 6;
    public static final int TYPE_DEVICE_SH09u = 7;
    public static final int TYPE_DEVICE_H05 = 8;

    /**
     * Key suffix per type: type 3 turns KEY_BATTERY_LEVEL into "KEY_BATTERY_LEVEL_SH09", while
     * type 0 adds an empty suffix, so its keys are the bare base names.
     */
    public static final String[] ARRAY_DEVICE = {"", "_SH08", "_SH05", "_SH09", "_H01", "_H03", "_H03P", "_SH09U", "_H05"};
    /**
     * Display name per type; several types share "Wristband", so a name alone does not identify
     * the type.
     */
    public static final String[] ARRAY_DEVICE_NAME = {"Wristband", "Wristband", "SH05", "SH09", "Wristband", "Wristband", "WristbandH03", "Wristband9U", "Wristband"};

    /**
     * Vibration strengths passed to saveVibrateLevel.
     */
    public static final int LEVEL_WEAK = 1;
    public static final int LEVEL_MIDDLE = 2;

    public static final int LEVEL_STRONG = 3;

    /**
     * 隐藏设备类型：-1
     */
    public static final int TYPE_DEVICE_NULL = -1;

    /**
     * 如果没有绑定设备，默认是-1
     */
    public static final int DEF_BATTERY_LEVEL = -1; //-1时候表示当前没有连接任何设备
    /**
     * Advertised names; H01, H03, H05, SH08 and DEVICE_NAME are the same string, so matching by
     * name cannot separate those types.
     */
    public static final String DEVICE_H01 = "Wristband";
    public static final String DEVICE_H03 = "Wristband";
    public static final String DEVICE_H03_PRO = "WristbandH03";
    public static final String DEVICE_H03_PRO1 = "H03Pro";
    public static final String DEVICE_H05 = "Wristband";
    public static final String DEVICE_SH05 = "SH05";
    public static final String DEVICE_SH09 = "SH09";
    public static final String DEVICE_SH09U = "Wristband9U";
    public static final String DEVICE_SH09U2 = "SH09U";
    public static final String DEVICE_SH08 = "Wristband";
    //查手表时使用的设备名称
    public static final String DEVICE_NAME = "Wristband";
    /**
     * Holds the selected type itself, so it is read and written without a type suffix.
     */
    public static final String KEY_DEFALUT_DEVICE = "KEY_DEFALUT_DEVICE";

    public static final String KEY_DEVICE_ADDRESS = "KEY_DEVICE_ADDRESS";
    /**
     * Used without a suffix by getDeviceAddressTemp and setDeviceAddressTemp, so one temporary
     * address is shared by all types.
     */
    public static final String KEY_DEVICE_ADDRESS_TEMP = "KEY_DEVICE_ADDRESS_TEMP";
    public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    public static final String KEY_DEVICE_VIBRATE_LEVEL = "KEY_DEVICE_VIBRATE_LEVEL";
    public static final String BUTTON_LONG_CLICK_FUNCTION = "BUTTON_LONG_CLICK_FUNCTION";

    /**
     * 保存振动强度
     *
     * @param level
     */
    public static void saveVibrateLevel(int level) {
        SpHelper.putInt(KEY_DEVICE_VIBRATE_LEVEL + ARRAY_DEVICE[getDefaultDevice()], level);
    }

    /**
     * 获得震动强度，默认强度为弱
     *
     * @return
     */
    public static int getVibrateLevel() {
        return SpHelper.getInt(KEY_DEVICE_VIBRATE_LEVEL + ARRAY_DEVICE[getDefaultDevice()], LEVEL_WEAK);
    }

    /**
     * 保存手表控制功能
     *
     * @param function
     */
    public static void saveButtonLongFunction(int function) {
        SpHelper.putInt(BUTTON_LONG_CLICK_FUNCTION + ARRAY_DEVICE[getDefaultDevice()], function);
    }

    /**
     * 获取手表控制功能
     *
     * @return
     */
    public static int getButtonLongFunction() {
        return SpHelper.getInt(BUTTON_LONG_CLICK_FUNCTION + ARRAY_DEVICE[getDefaultDevice()], 0);
    }

    /**
     * 保存默认绑定设备的种类
     *
     * @param defalutDevice
     */
    public static void saveDefaultDevice(int defalutDevice) {
        // Changing this value moves every suffixed read and write here and in HeartHelper to the
        // new type's keys; values saved under the previous type stay stored.
        SpHelper.putInt(KEY_DEFALUT_DEVICE, defalutDevice);
    }

    /**
     * 获得默认设备的类型
     *
     * @return
     */
    public static int getDefaultDevice() {
        // Falls back to TYPE_DEVICE_DEF (0) when nothing is saved, and isSH06 treats 0 as its own
        // type.
        return SpHelper.getInt(KEY_DEFALUT_DEVICE, TYPE_DEVICE_DEF);
    }

    public static String getDeviceName() {
        // Indexes by the stored type, so a stored -1 (TYPE_DEVICE_NULL) or any value above 8
        // throws ArrayIndexOutOfBoundsException here and in each suffixed lookup.
        return ARRAY_DEVICE_NAME[getDefaultDevice()];
    }

    /**
     * 默认为H03Pro
     *
     * @return
     */
    public static int getDefaultDeviceFirstStart() {
        // Uses the same key as getDefaultDevice and differs only in the fallback: before any type
        // is saved it yields 6 (TYPE_DEVICE_H03_PRO), while getDefaultDevice yields 0.
        return SpHelper.getInt(KEY_DEFALUT_DEVICE, TYPE_DEVICE_H03_PRO);
    }

    /**
     * 获得设备的电量
     */
    public static int getBatteryLevel() {
        // The level is stored per type, so a level saved while another type was selected is not
        // seen here.
        return SpHelper.getInt(KEY_BATTERY_LEVEL + ARRAY_DEVICE[getDefaultDevice()], DEF_BATTERY_LEVEL);
    }

    /**
     * 保存设备的电量
     */
    public static void setBatteryLevel(int level) {
        SpHelper.putInt(KEY_BATTERY_LEVEL + ARRAY_DEVICE[getDefaultDevice()], level);
    }

    private static final String KEY_DOUBLE_CLICK = "KEY_DOUBLE_CLICK";

    /**
     * 保存双击模式
     */
    public static void setDoubleClickMode(int mode) {
        SpHelper.putInt(KEY_DOUBLE_CLICK + ARRAY_DEVICE[getDefaultDevice()], mode);
    }

    /**
     * 获得保存的双击模式
     */
    public static int getDoubleClickMode() {
        return SpHelper.getInt(KEY_DOUBLE_CLICK + ARRAY_DEVICE[getDefaultDevice()], 0);
    }

    /**
     * 获得该设备的绑定的设备的地址
     */
    public static String getBoundDeviceAddress() {
        int currDevice = getDefaultDevice();
        // Looks up the current type's suffix, so after a type switch this returns that type's own
        // bound address, or null if none was saved.
        return SpHelper.getString(KEY_DEVICE_ADDRESS + ARRAY_DEVICE[currDevice], null);
    }

    /**
     * @param key
     * @return
     */
    public static Boolean getWhichNotiChoose(String key) {
        // The caller's key gets the type suffix, so each notification switch is remembered per
        // type; a switch never set reads as false.
        return SpHelper.getBoolean(key + ARRAY_DEVICE[getDefaultDevice()], false);
    }

    public static void setWhichNotiChoose(String key, boolean isChoose) {
        SpHelper.putBoolean(key + ARRAY_DEVICE[getDefaultDevice()], isChoose);
    }

    /**
     * Reads the watch firmware version string, parses it into an ImgVersion and lets SleepHelper
     * classify it; the methods below through isNordic repeat these three steps, each with a
     * different SleepHelper test.
     */
    public static boolean isNP() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.is09or09uNordic_YuanXiang(img);
    }

    public static boolean isNS() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.is09or09uNordic_SongEn(img);
    }

    public static boolean isNY() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.is09or09uNordic_YuCheng(img);
    }

    public static boolean is2A() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.is09or09u2640_AMS(img);
    }

    public static boolean is2S() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.is09or09u2640_SongEn(img);
    }

    /**
     * 当前连接的是否是H03P-Nordic
     */
    public static boolean isNordic03P() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.isH03PNordic(img);
    }

    public static boolean isNordic() {
        String currentVersion = VersionHelper.getVersionWatch();
        ImgVersion img = VersionHelper.parserImgVersion(currentVersion);
        return SleepHelper.isNordic(img);
    }



    /**
     * 保存设备的地址（绑定）
     *
     * @param address
     */
    public static void saveBandAddress(String address) {
        // 保存手机绑定手环
        int currDevice = getDefaultDevice();
        // Only the current type's address slot is written; addresses stored for other types are
        // left as they are.
        SpHelper.putString(KEY_DEVICE_ADDRESS + ARRAY_DEVICE[currDevice], address);
    }

    /**
     * 接受Beacon码
     */
    public static String receiveBeaconZoon(byte[] value) {
        // SyncResultHelper does the parsing; the result is also printed to standard output before
        // it is returned.
        String zoon = SyncResultHelper.parseZoon(value);
        System.out.println("zoon = " + zoon);
        return zoon;
    }

    /**
     * 手表解绑
     */
    public static void unBoundDevice(Context context) {
        // 解除绑定
        saveBandAddress(null);
    }

    /**
     * 找出集合map中rssi值最大的key--device地址,map为空时返回null， <String, Integer> <device_address, rssi>
     */
    public static String getNearestDeviceAddress(Map<String, Integer> map) {
        // Keeps the key with the highest RSSI, so {A:-70, B:-55} returns B. Null values are
        // skipped, and among equal RSSIs the first key met in key-set order wins. A null or empty
        // map gives null.
        String address = null;
        // Starting floor: a reading of -9999 or lower never wins, so a map holding only such
        // values also gives null.
        int max = -9999;
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Integer r = map.get(key);
                if (r != null) {
                    if (r > max) {
                        max = r.intValue();
                        address = key;
                    }
                }
            }
            Log.i("SettingsFragment", "nearest address: " + address);
            return address;
        }
        return null;
    }

    /**
     * 如果当前是手环的类型,也需要添加在下面的方法中，判断限制
     */
    public static boolean isBracelet() {
        int currDevice = DeviceHelper.getDefaultDevice();
        // True for types 0, 1, 2, 3 and 7 (default/SH06, SH08, SH05, SH09, SH09u); H01, H03, H03
        // Pro and H05 return false. Each helper call reads the stored type again.
        if (currDevice == DeviceHelper.TYPE_DEVICE_SH05 || currDevice == DeviceHelper.TYPE_DEVICE_SH09 || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()) {
            return true;
        }
        return false;
    }

    public static boolean isSH08orSmartMovement() {
        int currDevice = DeviceHelper.getDefaultDevice();
        if (currDevice == DeviceHelper.TYPE_DEVICE_SH08 || "com.yundong.trasense_movement.".equals("com.selmemex.smart_movement.")) {
            return true;
        }
        return false;
    }

    public static boolean isSH05() {
        return getDefaultDevice() == TYPE_DEVICE_SH05;
    }

    public static boolean isSH05orSH09() {
        final int currDevice = getDefaultDevice();

        if (currDevice == TYPE_DEVICE_SH05 || currDevice == TYPE_DEVICE_SH09) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSH09u() {
        return getDefaultDevice() == TYPE_DEVICE_SH09u;
    }

    public static boolean isSH08() {
        final int currDevice = getDefaultDevice();

        return currDevice == TYPE_DEVICE_SH08;
    }

    public static boolean isSH06() {
        final int currDevice = getDefaultDevice();

        // SH06 has no type code of its own and is matched by TYPE_DEVICE_DEF (0). That is also the
        // fallback when no type was ever saved, so an unset state reads as SH06.
        return currDevice == TYPE_DEVICE_DEF;
    }

    public static boolean isSH09() {
        return getDefaultDevice() == TYPE_DEVICE_SH09;
    }

    public static boolean isH03Pro() {
        return getDefaultDevice() == TYPE_DEVICE_H03_PRO;
    }

    public static boolean isH03OrH01() {
        final int currDevice = getDefaultDevice();

        return currDevice == TYPE_DEVICE_H03 ||
                currDevice == TYPE_DEVICE_H01;
    }

    public static boolean isSmartMovement() {
        return "com.yundong.trasense_movement.".equals("com.selmemex.smart_movement.");
    }

    public static String getDeviceAddressTemp() {
        return SpHelper.getString(KEY_DEVICE_ADDRESS_TEMP, null);
    }

    public static void setDeviceAddressTemp(String address) {
        SpHelper.putString(KEY_DEVICE_ADDRESS_TEMP, address);
    }

    /**
     * Accepts a device only when the device, its address and its name are all non-null; an empty
     * name still passes.
     */
    public static boolean isDeviceOk(BluetoothDevice device) {
        boolean isOk = false;
        if (device != null) {
            if (device.getAddress() != null) {
                if (device.getName() != null) {
                    isOk = true;
                }
            }
        }
        return isOk;
    }
}
