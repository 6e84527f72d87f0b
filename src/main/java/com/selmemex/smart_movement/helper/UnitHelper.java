/*
 * Reads the system 12/24-hour clock setting and returns the raw setting string, which is null when
 * the setting has never been stored.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.provider.Settings;

public class UnitHelper {

    /**
     *
     * @return 12 or 24
     */
    public static String getTimeDisplay(Context context) {
        // 12hour format || 24hour format
        String isTime24 = android.provider.Settings.System.getString(context
                .getContentResolver(), Settings.System.TIME_12_24);
        return isTime24;
    }

}
