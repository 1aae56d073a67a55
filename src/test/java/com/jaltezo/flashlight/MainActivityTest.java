/*
 * Tests MainActivity on Robolectric. Each test builds a device through device or start, drives the
 * activity with clicks, key events and the main looper's clock, and then reads back the results:
 * the camera's flash mode, view visibility, window brightness, dialogs, toasts, Analytics log
 * lines and stored preferences. Timed behaviour is checked by advancing the main looper by exact
 * delays, so the assertions depend on the activity's timings. The ad classes' static fill flags
 * outlive a test, so noAdFill resets both after each one.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Makes a device with or without a camera flash, whose running-task list reports the app's own
     * task on top, as a phone's does.
     */
    static void device(boolean flash) {
        // Whether FEATURE_CAMERA_FLASH is set picks the path start checks: with a flash the torch
        // comes on, without one the screen light shows.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // The task list holds one task with MainActivity on top, so any query of running tasks
        // finds the app in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    static MainActivity start(boolean flash) {
        device(flash);
        // setup takes the activity through create, start and resume and makes it visible before
        // any assertion runs.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String flashMode(MainActivity activity) {
        // Reads the private field by name, so renaming mCamera breaks every torch test at run time
        // rather than at compile time.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        return camera.getParameters().getFlashMode();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
        // 1f is the window's full brightness; after ledClose it stays 1f on a device without a
        // flash.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        activity.findViewById(R.id.ledClose).performClick();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * JUnit makes a new test object for each test, but static fields keep their values, so both
     * flags must be reset here.
     */
    @After
    public void noAdFill() {
        com.facebook.ads.InterstitialAd.fill = false;
        com.google.android.gms.ads.InterstitialAd.fill = false;
    }

    @Test
    public void aFacebookErrorShowsTheAdmobAdBehindTheLoadingOverlay() {
        // Only the AdMob ad fills. The Facebook load answers onError with "No fill", and the
        // overlay must then stay visible until 1000 ms have passed.
        com.google.android.gms.ads.InterstitialAd.fill = true;
        MainActivity activity = start(true);
        View loading = activity.findViewById(R.id.ad_loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());

        idleFor(1000);
        assertEquals(View.GONE, loading.getVisibility());
        // The name and key match ShardUtils' PREFS_NAME and KEY_LAST_SHOW_TIME. The default of 0
        // means no show was ever stored, so a value above 0 proves one was recorded.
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
        // Analytics logs each event as "category / action / label", so the test looks for a line
        // whose label ends with the text the activity sends for a shown Facebook ad.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            shown |= item.msg.endsWith("facebook ad is show!");
        }
        assertTrue(shown);
    }

    @Test
    public void theSwitchTurnsTheTorchOffAndOnAgain() {
        MainActivity activity = start(true);
        View onOff = activity.findViewById(R.id.on_off);
        onOff.performClick();
        assertEquals("off", flashMode(activity));
        assertFalse(activity.findViewById(R.id.top_img).isSelected());
        onOff.performClick();
        assertEquals("torch", flashMode(activity));
        assertTrue(activity.findViewById(R.id.top_img).isSelected());
    }

    @Test
    public void sosBlinksTheSequenceThenReturnsToTheSteadyLight() {
        MainActivity activity = start(true);
        View sos = activity.findViewById(R.id.sos);
        sos.performClick();
        idleFor(500);
        // The pattern is three short phases of 500 ms, three long ones of 1000 ms, then three
        // short ones again, each lit and then dark for the same time. With the 500 ms lead that
        // makes 500 + 2 × (1500 + 3000 + 1500) = 12500 ms, and 500 ms later the light is still
        // off.
        for (int phase : new int[] {500, 500, 500, 1000, 1000, 1000, 500, 500, 500}) {
            assertEquals("torch", flashMode(activity));
            idleFor(phase);
            assertEquals("off", flashMode(activity));
            idleFor(phase);
        }
        idleFor(500);
        assertEquals("off", flashMode(activity));
        sos.performClick();
        // A second click ends SOS, and within 5000 ms the steady torch is back.
        idleFor(5000);
        assertEquals("torch", flashMode(activity));
    }

    @Test
    public void soundSwitchesTheClickOffAndOnWithOneClick() {
        MainActivity activity = start(true);
        View sound = activity.findViewById(R.id.sound);
        // clearPlayed drops the clicks played during setup, so only the clicks in this test are
        // counted.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        pool.clearPlayed();
        // The first sound click turns the click off, so neither it nor the on_off click that
        // follows plays btnclick. The second sound click turns the click back on and itself plays
        // btnclick exactly once.
        sound.performClick();
        activity.findViewById(R.id.on_off).performClick();
        assertFalse(sound.isSelected());
        assertFalse(pool.wasResourcePlayed(R.raw.btnclick));
        sound.performClick();
        assertTrue(sound.isSelected());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.btnclick).size());
    }

    @Test
    public void theScreenLightShowsAtFullBrightnessAndHidesOnCloseAndPause() {
        device(true);
        // 51 of 255 is 0.2, the window brightness that closing the light must restore at the later
        // check.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View light = activity.findViewById(R.id.LedLayout);
        activity.findViewById(R.id.led).performClick();
        assertEquals(View.VISIBLE, light.getVisibility());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        activity.findViewById(R.id.ledClose).performClick();
        assertEquals(View.GONE, light.getVisibility());
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0f);
        activity.findViewById(R.id.led).performClick();
        // Pausing hides a light that is still open.
        controller.pause();
        assertEquals(View.GONE, light.getVisibility());
    }

    @Test
    public void aBusyCameraIsToldOnceByDialogAndByToastWhileBlinking() {
        MainActivity activity = start(true);
        // Two calls still give only one dialog. While SOS runs, the same message comes as a toast,
        // and the dialog count stays at one.
        activity.cameraUseing();
        activity.cameraUseing();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.camera_useing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.findViewById(R.id.sos).performClick();
        activity.cameraUseing();
        assertEquals(activity.getString(R.string.camera_useing), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backShowsThePromoUntilOkOpensTheStore() {
        MainActivity activity = start(true);
        // Back is consumed, returning true. The promo shows because isFirst is true on fresh
        // preferences.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog promo = ShadowDialog.getLatestDialog();
        ViewPager pager = promo.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] points = {R.id.point_1, R.id.point_2, R.id.point_3, R.id.point_4};
        // The pager moves on every 3000 ms and wraps from page 3 to page 0. The selected point's
        // drawable follows the page each time.
        for (int page : new int[] {1, 2, 3, 0}) {
            idleFor(3000);
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < points.length; i++) {
                ImageView point = promo.findViewById(points[i]);
                assertEquals(i == page ? R.drawable.point_press_img : R.drawable.point_normal_img,
                        shadowOf(point.getDrawable()).getCreatedFromResId());
            }
        }
        // OK stores isFirst as false and dismisses the promo. The pager is still at 0 after 3000
        // ms, which shows the timed paging stopped.
        promo.findViewById(R.id.ad_ok_btn).performClick();
        assertFalse(ShardUtils.isFirst(activity));
        assertFalse(promo.isShowing());
        idleFor(3000);
        assertEquals(0, pager.getCurrentItem());
        // OK also starts an ACTION_VIEW intent whose host is play.google.com.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
    }
}
