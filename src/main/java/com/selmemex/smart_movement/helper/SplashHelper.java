package com.selmemex.smart_movement.helper;

/**
 * Keeps two first-launch flags in preferences: one for the app as a whole and one for each default
 * device, keyed by that device's ARRAY_DEVICE entry. Both read as true until a setter stores
 * false.
 */
public class SplashHelper {

    // APP启动,判断是全新启动的APP还是更新的APP(两个KEY值)
    public static final boolean DEF_NEW_START_UP = true;
    private static final String KEY_IS_NEW_START_UP = "KEY_IS_NEW_START_UP";
    /**
     * The per-device flag appends the current default device's entry to this key, so switching
     * devices gives a separate flag.
     */
    private static final String KEY_IS_NEW_START_UP_MAN = "KEY_IS_NEW_START_UP_MAN";

    public static boolean getNewStartApp() {
        return SpHelper.getBoolean(KEY_IS_NEW_START_UP, DEF_NEW_START_UP);
    }

    public static void setNewStartApp(boolean isNew) {
        SpHelper.putBoolean(KEY_IS_NEW_START_UP, isNew);
    }

    // 设备启动,判断是全新启动的设备还是更新的设备(按设备区分KEY值)
    public static boolean getNewStartDevice() {
        final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
        return SpHelper.getBoolean(KEY_IS_NEW_START_UP_MAN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], DEF_NEW_START_UP);
    }

    public static void setNewStartDevice(boolean isNew) {
        final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
        SpHelper.putBoolean(KEY_IS_NEW_START_UP_MAN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], isNew);
    }


}
