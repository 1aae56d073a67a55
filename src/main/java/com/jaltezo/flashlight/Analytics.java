package com.jaltezo.flashlight;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's events. No analytics service is named, so each event is written to the
 * Android log under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics sInstance;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void _sendEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    /**
     * interval is in ms.
     */
    public void sendTimeEvent(String category, long interval, String name, String label) {
        Log.i(TAG, category + " / " + name + " / " + label + " / " + interval + " ms");
    }
}
