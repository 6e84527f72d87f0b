/*
 * Reports whether the SIM card's country code, read from the telephony service, contains "CN" once
 * upper-cased; an empty or absent code gives false.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class JudgeCountryHelper {
    public static  boolean isCN(Context context){

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String simCountryISO = telephonyManager.getSimCountryIso();
        boolean isCn = false;

        if (!TextUtils.isEmpty(simCountryISO)) {
            // Upper-casing with Locale.US keeps the result the same whatever the device's default
            // locale is.
            if (simCountryISO.toUpperCase(Locale.US).contains("CN")) {
                isCn = true;
            }
        }

        return isCn;
    }
}
