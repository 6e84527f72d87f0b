/*
 * Reminder and vibration settings kept in shared preferences through SpHelper. Most getters and
 * setters add the current default device's DeviceHelper.ARRAY_DEVICE entry to their key, so each
 * device keeps its own lost-mode, call-time, SMS, background-scan, touch-vibration and
 * vibration-pattern values, and changing the default device changes which set is seen. The
 * device-keyed getters fall back to the matching DEF_ constant. getValue and setValue work on any
 * string key exactly as given.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;

public class RemindHelper {
    public static final String KEY_LOST_MODE = "KEY_LOST_MODE";
    public static final String KEY_CALL_TIME = "KEY_CALL_TIME";
    public static final String KEY_SMS = "KEY_SMS";
    public static final String KEY_BACKGROUND_SCAN = "KEY_BACKGROUND_SCAN";

    public static final String KEY_TOUCH_VIBRATION = "KEY_TOUCH_VIBRATION";
    public static final String KEY_TOUCH_VIBRATION_TIME = "KEY_TOUCH_VIBRATION_TIME";
    public static final String KEY_VIBRATE_MODE = "KEY_VIBRATE_MODE";

    /**
     * Fallback returned by getTouchVibrationTime when nothing is stored for the device.
     */
    public static final int DEF_TOUCH_VIBRATION_TIME = 50;
    public static final boolean DEF_LOST_MODE = false;
    /**
     * Returned by getCallTime when no call time has been stored for the current device.
     */
    public static final int DEF_CALL_TIME = -1;
    public static final boolean DEF_SMS = false;
    public static final boolean DEF_BACKGROUND_SCAN = false;
    public static final boolean DEF_TOUCH_VIBRATION = false;

    public static final int TYPE_TOUCH_VIBRATION_ON = 1;
    public static final int TYPE_TOUCH_VIBRATION_OFF = 0;

    public static boolean isLostMode() {
        // The key is the base name followed by the device entry, so for an entry D it is
        // "KEY_LOST_MODE" + D; each getter and setter pair must build the same key to see the same
        // value.
        return SpHelper.getBoolean(KEY_LOST_MODE + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                DEF_LOST_MODE);
    }

    public static void setLostMode(boolean isLostMode) {

        SpHelper.putBoolean(KEY_LOST_MODE + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isLostMode);
    }

    public static int getCallTime() {
        return SpHelper.getInt(KEY_CALL_TIME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], DEF_CALL_TIME);
    }

    public static void setCallTime(int call_time) {

        SpHelper.putInt(KEY_CALL_TIME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], call_time);
    }

    public static boolean getSms() {
        return SpHelper.getBoolean(KEY_SMS + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], DEF_SMS);
    }

    public static void setSms(boolean isSms) {

        SpHelper.putBoolean(KEY_SMS + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isSms);
    }

    public static boolean getBackgroundScan() {
        return SpHelper.getBoolean(KEY_BACKGROUND_SCAN + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                DEF_BACKGROUND_SCAN);
    }

    public static void setBackgroundScan(boolean isBackgroundScan) {

        SpHelper.putBoolean(KEY_BACKGROUND_SCAN + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                isBackgroundScan);
    }

    public static boolean getTouchVibration() {
        return SpHelper.getBoolean(KEY_TOUCH_VIBRATION + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                DEF_TOUCH_VIBRATION);
    }

    public static void setTouchVibration(boolean isOn) {

        SpHelper.putBoolean(KEY_TOUCH_VIBRATION + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }

    public static int getTouchVibrationTime() {
        // Gives 50 when no duration is stored for the current device.
        return SpHelper
                .getInt(KEY_TOUCH_VIBRATION_TIME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], DEF_TOUCH_VIBRATION_TIME);
    }

    public static void setTouchVibrationTime(int time) {

        SpHelper.putInt(KEY_TOUCH_VIBRATION_TIME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], time);
    }

    /**
     * The recorded vibration pattern: ms joined by "_", a 0 ms delay first, then on and off runs.
     */
    public static void setVibrateMode(String pattern) {

        // The pattern is stored as a string under KEY_VIBRATE_MODE plus the device entry; getValue
        // with that same composed key reads it back.
        SpHelper.putString(KEY_VIBRATE_MODE + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], pattern);
    }

    public static String getValue(Context context, String key, String value) {
        // The key is used as given, with no device suffix, so these values are shared by all
        // devices; the context plays no part in the lookup.
        return SpHelper.getString(key, value);
    }

    public static void setValue(Context context, String key, String value) {

        SpHelper.putString(key, value);
    }
}
