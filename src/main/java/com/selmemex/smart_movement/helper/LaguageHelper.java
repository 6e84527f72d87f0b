/*
 * Keeps the app's language choice in shared preferences through SpHelper and applies a locale to a
 * Context's Resources. A stored flag says whether to follow the system locale, and a stored
 * integer code picks the locale otherwise. setLanguage takes the flag and code as arguments rather
 * than reading them, so stored values take effect only when a caller reads them and passes them
 * in.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LaguageHelper {
    public static final String KEY_IS_SYSTEM_LANGUAGE = "KEY_IS_SYSTEM_LANGUAGE";
    public static final String KEY_LANGUAGE_TYPE = "KEY_LANGUAGE_TYPE";
    public static final boolean DEF_IS_SYSTEM_LANGUAGE = true;

    /**
     * Codes stored under KEY_LANGUAGE_TYPE and matched in setLanguage; 0 maps to Locale.CHINA and
     * 1 to Locale.TRADITIONAL_CHINESE.
     */
    public static final int TYPE_LANGUAGE_zh = 0;
    public static final int TYPE_LANGUAGE_zh_t = 1;
    public static final int TYPE_LANGUAGE_en = 2;
    public static final int TYPE_LANGUAGE_sv = 3;
    public static final int TYPE_LANGUAGE_fr = 4;
    public static final int TYPE_LANGUAGE_de = 5;
    public static final int TYPE_LANGUAGE_nl = 6;
    public static final int TYPE_LANGUAGE_it = 7;
    public static final int TYPE_LANGUAGE_es = 8;
    public static final int TYPE_LANGUAGE_ja = 9;
    public static final int TYPE_LANGUAGE_ru = 10;

    public static boolean isSystemLanguage() {
        return SpHelper.getBoolean(KEY_IS_SYSTEM_LANGUAGE, DEF_IS_SYSTEM_LANGUAGE);
    }

    public static void setIsSystemLanguage(boolean isSystem) {
        SpHelper.putBoolean(KEY_IS_SYSTEM_LANGUAGE, isSystem);
    }

    public static int getLaguageType() {
            // With nothing stored this gives English (2), while the system flag defaults to true,
            // so the code matters only once that flag is cleared.
            return SpHelper.getInt(KEY_LANGUAGE_TYPE, TYPE_LANGUAGE_en);
        }

    public static void setLaguageType(int type) {
        SpHelper.putInt(KEY_LANGUAGE_TYPE, type);
    }

    public static void setLanguage(Context context, boolean isSystemLanguage, int type) {
        Resources resources = context.getResources();
        // The Configuration object from getConfiguration is changed in place and then pushed back
        // by updateConfiguration.
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // 应用用户选择语言
        if (isSystemLanguage) {
            // Locale.getDefault() is the JVM default locale at the moment of the call.
            config.locale = Locale.getDefault();
        } else {
            // A code outside 0 to 10 matches no branch, so config.locale keeps whatever it already
            // held.
            if (type == TYPE_LANGUAGE_zh) {
                config.locale = Locale.CHINA;
            } else if (type == TYPE_LANGUAGE_en) {
                config.locale = Locale.ENGLISH;
            } else if (type == TYPE_LANGUAGE_sv) {
                config.locale = new Locale("sv");
            } else if (type == TYPE_LANGUAGE_fr) {
                config.locale = Locale.FRENCH;
            } else if (type == TYPE_LANGUAGE_de) {
                config.locale = Locale.GERMAN;
            } else if (type == TYPE_LANGUAGE_nl) {
                config.locale = new Locale("nl");
            } else if (type == TYPE_LANGUAGE_it) {
                config.locale = Locale.ITALIAN;
            } else if (type == TYPE_LANGUAGE_es) {
                config.locale = new Locale("es");
            } else if (type == TYPE_LANGUAGE_zh_t) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else if (type == TYPE_LANGUAGE_ja) {
                config.locale = Locale.JAPAN;
            } else if (type == TYPE_LANGUAGE_ru) {
                config.locale = new Locale("ru");
            }
        }
        // Applies the changed locale to this Context's Resources, so later string lookups through
        // them use it.
        resources.updateConfiguration(config, dm);
    }
}
