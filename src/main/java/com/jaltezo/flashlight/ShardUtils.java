package com.jaltezo.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags: whether the promo on the back key is still to be shown, and when an
 * interstitial ad was last shown.
 */
public class ShardUtils {

    private static final String PREFS_NAME = "flashlight";
    private static final String KEY_FIRST = "is_first";
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until setFirst has been called once.
     */
    public static boolean isFirst(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST, true);
    }

    public static void setFirst(Context context) {
        getPreferences(context).edit().putBoolean(KEY_FIRST, false).apply();
    }

    /**
     * Stores the current time in ms.
     */
    public static void setLastShowTime(Context context) {
        getPreferences(context).edit().putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
    }
}
