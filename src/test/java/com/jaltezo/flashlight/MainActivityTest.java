package com.jaltezo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Makes a device with or without a camera flash, whose running-task list reports the app's own
     * task on top, as a phone's does.
     */
    static void device(boolean flash) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    static MainActivity start(boolean flash) {
        device(flash);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String flashMode(MainActivity activity) {
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        return camera.getParameters().getFlashMode();
    }

    @Test
    public void startSwitchesTheTorchOnWhereTheDeviceHasAFlash() {
        MainActivity activity = start(true);
        assertEquals("torch", flashMode(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.LedLayout).getVisibility());
    }

    @Test
    public void startShowsTheScreenLightAtFullBrightnessWithoutAFlash() {
        MainActivity activity = start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LedLayout).getVisibility());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @After
    public void noAdFill() {
        com.facebook.ads.InterstitialAd.fill = false;
        com.google.android.gms.ads.InterstitialAd.fill = false;
    }

    @Test
    public void aFacebookErrorShowsTheAdmobAdBehindTheLoadingOverlay() {
        com.google.android.gms.ads.InterstitialAd.fill = true;
        MainActivity activity = start(true);
        View loading = activity.findViewById(R.id.ad_loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
        long shown = activity.getSharedPreferences("flashlight", Context.MODE_PRIVATE)
                .getLong("last_show_time", 0);
        assertTrue(shown > 0);
    }

    @Test
    public void aLoadedFacebookAdIsShown() {
        com.facebook.ads.InterstitialAd.fill = true;
        start(true);
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            shown |= item.msg.endsWith("facebook ad is show!");
        }
        assertTrue(shown);
    }
}
