/*
 * Per-device profile settings (name, step goal, unit) stored in shared preferences via SpHelper,
 * with each key followed by the DeviceHelper.ARRAY_DEVICE entry of the current default device, so
 * changing the default device changes which values are read and written. It also builds the
 * per-device portrait file path. getDefaultDevice() must return a valid index into ARRAY_DEVICE.
 */
package com.selmemex.smart_movement.helper;

public class ProfileHelper {
    public static final String KEY_PROFILE_NAME = "KEY_PROFILE_NAME";
    public static final String KEY_UNIT = "KEY_UNIT";
    public static final String KEY_GOAL_STEP = "KEY_GOAL_STEP";

    /**
     * Metric and imperial defaults come in pairs: 175 and 69 for height, 75 and 165 for weight.
     */
    public static final double DEFAULT_HEIGHT = 175;
    public static final double DEFAULT_HEIGHT_IMPERIAL = 69;
    public static final double DEFAULT_WEIGHT = 75;
    public static final double DEFAULT_WEIGHT_IMPERIAL = 165;
    public static final int DEFAULT_AGE = 25;
    public static final int DEFAULT_GENDER = 1;
    public static final int DEF_GOAL_STEP = 10000;
    public static final int DEF_UNIT = 0;

    public static String getProfileName() {
        // Falls back to the literal "NAME" when this device has no stored name.
        return SpHelper.getString(KEY_PROFILE_NAME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                "NAME");
    }

    public static void setProfileName(String name) {

        SpHelper.putString(KEY_PROFILE_NAME + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], name);
    }

    public static String getProfileHeadPath() {

        // Joined with no separator, so the device entry is followed directly by "head.jpg";
        // PATH_PORTRAIT_NEW must end with any needed directory separator.
        return FileHelper.PATH_PORTRAIT_NEW + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()] + "head.jpg";
    }

    public static int getGoalStep() {

        // Gives 10000 when no goal is stored for the current device.
        return SpHelper.getInt(KEY_GOAL_STEP + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], DEF_GOAL_STEP);
    }

    public static void setGoalStep(int step) {

        SpHelper.putInt(KEY_GOAL_STEP + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], step);
    }

    public static int getUnit() {
        return SpHelper.getInt(KEY_UNIT + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], DEF_UNIT);
    }

    public static void setUnit(int unit) {

        SpHelper.putInt(KEY_UNIT + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], unit);
    }
}
