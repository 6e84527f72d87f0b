/*
 * Stores heart-rate display, alarm and mode settings in SpHelper per device type, using the key
 * suffix DeviceHelper builds from the selected type, so each getter and setter follows the
 * currently selected device. Holds byte codes for heart-rate commands and lists the system's
 * built-in audio through MediaStore. Turns readings stored as underscore-separated strings into
 * levels and into daily max, average and min values in HeartDaily objects.
 */
package com.selmemex.smart_movement.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.bean.Music;

import java.util.ArrayList;

public class HeartHelper {

    /********************* 监控开关 *****************************************/
    /**
     * 监控是否显示
     */
    public static final boolean DEF_HEART_SHOW = false;
    /**
     * Gets the type suffix like the other setting keys here. getIsHeartShow uses a literal false
     * rather than DEF_HEART_SHOW, so changing that constant does not change the default.
     */
    private static final String KEY_IS_HEART_SHOW_ON = "KEY_IS_HEART_SHOW_ON";
    public static void setIsHeartShow(boolean isshow) {
        SpHelper.putBoolean(KEY_IS_HEART_SHOW_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isshow);
    }

    /**
     * 是否处于绑定模式
     */
    private static final String KEY_IS_BOUND_MODE_ON = "KEY_IS_BOUND_MODE_ON";
    public static void setIsBoundModeOn(boolean isOn) {
        SpHelper.putBoolean(KEY_IS_BOUND_MODE_ON  + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }

    public static boolean getIsBoundModeOn() {
        return SpHelper.getBoolean(KEY_IS_BOUND_MODE_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], false);
    }

    /**
     * 是否处于电话模式
     */
    private static final String KEY_IS_PHONE_MODE_ON = "KEY_IS_PHONE_MODE_ON";
    public static void setIsPhoneModeOn(boolean isOn) {
        SpHelper.putBoolean(KEY_IS_PHONE_MODE_ON  + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }

    public static boolean getIsPhoneModeOn() {
        return SpHelper.getBoolean(KEY_IS_PHONE_MODE_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], false);
    }

    /********************* 心跳提醒开关 *****************************************/
    /**
     * 监控心率是否处于不正常值是否提醒
     */
    public static final boolean DEF_HEART_ALARM = false;
    /**
     * getIsHeartAlarmOn also uses a literal false rather than DEF_HEART_ALARM as its default.
     */
    private static final String KEY_IS_HEART_ALARM_ON = "KEY_IS_HEART_ALARM_ON";

    public static boolean getIsHeartAlarmOn() {
        return SpHelper.getBoolean(KEY_IS_HEART_ALARM_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], false);
    }

    public static boolean getIsHeartShow() {
        return SpHelper.getBoolean(KEY_IS_HEART_SHOW_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], false);
    }

    public static void setIsHeartAlarmOn(boolean isOn) {
        SpHelper.putBoolean(KEY_IS_HEART_ALARM_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }


    /**
     * 监控心率提醒提示是否有震动
     */
    public static final boolean DEF_HEART_ALARM_VIBRATION = true;
    private static final String KEY_IS_HEART_ALARM_VIBRATION_ON = "KEY_IS_HEART_ALARM_VIBRATION_ON";
    public static void setIsHeartAlarmVibrationOn(boolean isOn) {
        SpHelper.putBoolean(KEY_IS_HEART_ALARM_VIBRATION_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }

    public static boolean getIsHeartAlarmVibrationOn() {
        // An unset value falls back to DEF_HEART_ALARM_VIBRATION (true), so vibration reads as on
        // until it is saved as off.
        return SpHelper.getBoolean(KEY_IS_HEART_ALARM_VIBRATION_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], HeartHelper.DEF_HEART_ALARM_VIBRATION);
    }

    /**
     * 监控心率提醒提示是否有提示音
     */
    public static final boolean DEF_HEART_ALARM_RING = true;
    private static final String KEY_IS_HEART_ALARM_RING_ON = "KEY_IS_HEART_ALARM_RING_ON";

    public static void setIsHeartAlarmRingOn(boolean isOn) {
        SpHelper.putBoolean(KEY_IS_HEART_ALARM_RING_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], isOn);
    }

    public static boolean getIsHeartAlarmRingOn() {
        return SpHelper.getBoolean(KEY_IS_HEART_ALARM_RING_ON + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], HeartHelper.DEF_HEART_ALARM_RING);
    }

    /**
     * 监控心率提醒地监控心率报警范围低值
     */
    public static final int DEF_HEART_ALARM_LOW = 30;
    private static final String KEY_HEART_ALARM_VALUE_LOW = "KEY_HEART_ALARM_VALUE_LOW";

    public static void setHeartAlarmValueLow(int value) {
        SpHelper.putInt(KEY_HEART_ALARM_VALUE_LOW + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], value);
    }

    public static int getHeartAlarmValueLow() {
        // The defaults 30 and 200 (DEF_HEART_ALARM_LOW and DEF_HEART_ALARM_HIGH) apply to each
        // device type until set; the setters do not compare low against high.
        return SpHelper.getInt(KEY_HEART_ALARM_VALUE_LOW + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], HeartHelper.DEF_HEART_ALARM_LOW);
    }

    /**
     * 监控心率提醒地监控心率报警范围高值
     */
    public static final int DEF_HEART_ALARM_HIGH = 200;
    private static final String KEY_HEART_ALARM_VALUE_HIGH = "KEY_HEART_ALARM_VALUE_HIGH";

    public static void setHeartAlarmValueHigh(int value) {
        SpHelper.putInt(KEY_HEART_ALARM_VALUE_HIGH + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], value);
    }

    public static int getHeartAlarmValueHigh() {
        return SpHelper.getInt(KEY_HEART_ALARM_VALUE_HIGH + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], HeartHelper.DEF_HEART_ALARM_HIGH);
    }

    /**
     * 监控心率提醒提醒铃声的地址
     */
    public static final String DEF_HREART_ALARM_RING_URL = "";
    private static final String KEY_HEART_ALARM_RING_URL = "KEY_HEART_ALARM_RING_URL";

    public static void setHeartAlarmRingUrl(String url) {
        SpHelper.putString(KEY_HEART_ALARM_RING_URL + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], url);
    }

    public static String getHeartAlarmRingUrl() {
        // Falls back to an empty string, not null, when no ring was saved for the type.
        return SpHelper.getString(KEY_HEART_ALARM_RING_URL + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], HeartHelper.DEF_HREART_ALARM_RING_URL);
    }

    /**
     * 丢失模式的默认值
     */
    public static final boolean DEF_LOST_MODE = false;

    /**
     * 心率等级
     */
    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_NOMARL = 1;
    public static final int LEVEL_HIGH = 2;

    /**
     * Top band returned by getLevel for readings above 160.
     */
    public static final int LEVEL_STRONG = 3;

    //设置心跳报警
    public static final byte TYPE_FAIL_BY_BOUND = 0x00;
    /**
     * The bound-mode pair and the plain pair use opposite values for success and failure, so a
     * result byte must be read together with the request it answers.
     */
    public static final byte TYPE_SUCCESS_BY_BOUND = 0x01;
    public static final byte TYPE_FAIL = 0x01;
    public static final byte TYPE_SUCCESS = 0x00;

    public static final byte TYPE_START_MODE = 0x00;//心率测试开始
    public static final byte TYPE_STOP_MODE = 0x01;//心率测试结束
    public static final byte  TYPE_GET_MODE = 0x02;//获取心率测试结果
    public static final byte TYPE_GET_ALARM_MODE = 0x03;
    public static final byte TYPE_SET_ALAMR_MODE = 0x04;
    public static final byte TYPE_RECEIVE_SWITCH_STATE = 0x05;

    /**
     * 0x05 and 0x06 are each shared by two constants here, so these codes are told apart by
     * context, not by value.
     */
    public static final byte TYPE_START_MODE_BY_BOUND = 0x05;// 只用在绑定的时候读值会开启 心率
    public static final byte TYPE_RECEIVE_ALARM_OPEN = 0x06;
    /**
     * 心率提醒广播收到心率警报的标准数据，跟其他指令区分开
     */
    public static final byte TYPE_ALARM = 0x06;

    //数据之间的分割标志
    public static final String SPILT_VALUE = "_";

    /**
     * 心率的状态改变的广播名称
     */
    public static final String ACTION_HEART_SETTING_CHANGED = "com.yundong.trasense_movement.ACTION_HEART_SETTING_CHANGED";//更改心率的开关状态

    /**
     * 获取系统内置音频的列表
     *
     * @param context
     * @return
     */
    public static ArrayList<Music> getSystemMusics(Context context) {
        ArrayList<Music> musicList = new ArrayList<Music>();
        ContentResolver resolver = context.getContentResolver();
        // Queries internal-storage audio only, sorted by TITLE_KEY; a null cursor yields an empty
        // list.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);
        if (cursor == null) {
            return musicList;
        }
        try {
        // Moves onto the first row; the do-while reads it before advancing, so each row is read
        // once. An empty result returns the empty list.
        if (!cursor.moveToNext()) {
            return musicList;
        }
        do {
            Music music = new Music();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, and
            // the finally block still closes the cursor.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            music.setId(id);
            music.setTitle(title);
            music.setUrl(url);
            music.setAlbum(album);
            music.setArtist(artist);
            music.setDuration(duration);
            music.setSize(size);

            musicList.add(music);

        } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return musicList;
    }

    /*************************
     * 得到心率的分割的三部分
     ***************************/

    /**
     * 返回心率的等级
     *
     * @param i
     * @return
     */
    public static int getLevel(int i) {
        // Bands: up to 50 is low, 51–100 normal, 101–160 high and above 160 strong, so 120 gives
        // LEVEL_HIGH (2). Every int falls into one branch, so the initial 1 is never returned.
        int level = 1;
        if (i <= 50) {
            level = HeartHelper.LEVEL_LOW;
        } else if (i > 50 && i <= 100) {
            level = HeartHelper.LEVEL_NOMARL;
        } else if (i > 100 && i <= 160) {
            level = HeartHelper.LEVEL_HIGH;
        } else if (i > 160) {
            level = HeartHelper.LEVEL_STRONG;
        }
        return level;
    }


    //处理每日的值
    public static HeartDaily getHeartDaily(HeartDaily heartDaily, int max, int temp, int length) {
        // temp is a sum of readings and length is their count.
        int max_day = heartDaily.getMax(), min_day = heartDaily.getMin(), average_day, temp_day = temp;

        // Keeps the larger of the stored daily max and the given max.
        max_day = max_day < max ? max : max_day;
        min_day = min_day > max ? max : min_day;
        // Rounds half up by adding 0.5 before truncating: 217/3 = 72.33 gives 72. With length 0,
        // the float division gives infinity for a positive sum, which casts to Integer.MAX_VALUE,
        // or NaN for a zero sum, which casts to 0.
        average_day = (int) ((float) temp_day / length + 0.5);

        // Changes and returns the same HeartDaily that was passed in.
        heartDaily.setMax(max_day);
        heartDaily.setMin(min_day);
        heartDaily.setAverage(average_day);
        return heartDaily;
    }

    //处理每天的值
    public static HeartDaily getMaxAverageMin_day(ArrayList<HeartProcess> heartProcessArrayList) {
        HeartDaily heartDaily = new HeartDaily();
        // The starting values 0 and 999 are replaced by the first reading that lies between them.
        int max_day = 0, min_day = 999, average_day = 0, temp_day = 0, length = 0;
        if (heartProcessArrayList != null && heartProcessArrayList.size() > 0) {
            for (HeartProcess heartProcess : heartProcessArrayList) {
                // Each record's heart string holds readings joined by "_": "72_80_65" gives max
                // 80, min 65 and a sum of 217 over 3 readings, so the average is 72. A piece that
                // is not an integer, including an empty string, makes parseInt throw
                // NumberFormatException.
                String[] strings = heartProcess.getHeart().split(HeartHelper.SPILT_VALUE);
                for (int ii = 0; ii < strings.length; ii++) {
                    int temp = Integer.parseInt(strings[ii]);
                    if (max_day < temp) {
                        max_day = temp;
                    }
                    if (min_day > temp) {
                        min_day = temp;
                    }
                    temp_day += temp;
                    length++;
                }
            }
            average_day = (int) ((float) temp_day / length + 0.5);

            heartDaily.setMax(max_day);
            heartDaily.setAverage(average_day);
            heartDaily.setMin(min_day);
        } else {
            // A null or empty list yields 0 for max, average and min.
            heartDaily.setMax(0);
            heartDaily.setAverage(0);
            heartDaily.setMin(0);
        }
        return heartDaily;
    }

    //处理每天的值
    public static HeartDaily getMaxAverageMin_day(ArrayList<HeartProcess> heartProcessArrayList, int itemCheck) {
        HeartDaily heartDaily = new HeartDaily();
        int max_day = 0, min_day = 999, average_day = 0, temp_day = 0, length = 0;
        if (heartProcessArrayList != null && heartProcessArrayList.size() > 0) {
            // Only the record at itemCheck is summarised, and the index must be within the list or
            // get throws IndexOutOfBoundsException; parsing and rounding match the overload that
            // reads every record.
            String[] strings = heartProcessArrayList.get(itemCheck).getHeart().split(HeartHelper.SPILT_VALUE);
            for (int ii = 0; ii < strings.length; ii++) {
                int temp = Integer.parseInt(strings[ii]);
                if (max_day < temp) {
                    max_day = temp;
                }
                if (min_day > temp) {
                    min_day = temp;
                }
                temp_day += temp;
                length++;
            }
            average_day = (int) ((float) temp_day / length + 0.5);

            heartDaily.setMax(max_day);
            heartDaily.setAverage(average_day);
            heartDaily.setMin(min_day);
        } else {
            heartDaily.setMax(0);
            heartDaily.setAverage(0);
            heartDaily.setMin(0);
        }
        return heartDaily;
    }

}
