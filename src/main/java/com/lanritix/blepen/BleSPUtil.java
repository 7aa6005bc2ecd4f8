package com.lanritix.blepen;

import android.content.Context;

/**
 * The SDK's values in the app's SharedPreferences, so they survive a restart.
 */
public class BleSPUtil {
    public static final String FILE_NAME = "blepen";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
