/*
 * Runs a flashlight screen that lights the camera flash in torch mode, or on devices without a
 * flash a full-brightness on-screen light, and can blink it at a steady rate or in an SOS pattern.
 * Blinking is a self-rescheduling Runnable on mHandler: sos() picks the next delay from sosLevel
 * and mSosIndex, and each tick flips screen_flash's selected state, which serves as the on/off
 * phase, and passes it to fLToggle. The camera is opened in init and released in onBackPressed or
 * onDestroy, and mIsOpen tracks whether the light is on. At start it also requests two
 * interstitial ads: the Facebook one is shown when it arrives, and the Google one is shown only
 * after the Facebook request fails. On back it can show promotional dialogs whose buttons are
 * routed through the same onClick.
 */
package com.jaltezo.flashlight;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    private View mSos;
    private Button flSwitch;
    private Camera mCamera;
    private boolean isSound;
    private View ledLayout;
    /**
     * System screen brightness on the 0-255 scale, read in init and used by ledToggle to restore
     * the window brightness when the on-screen light is turned off.
     */
    private int backlight = 255;
    private Handler mHandler = new Handler();
    /**
     * Blink speed selector: 11 means the SOS pattern from mSosSequence, 1 means steady light, and
     * any other value gives a fixed period of 1200 - 100 * sosLevel ms in sos().
     */
    private int sosLevel = 1;
    /**
     * True while blinking runs; setSosLevel checks it so a second start does not post a duplicate
     * tick chain, and mRunnable toggles the light only when it is set.
     */
    private boolean sosing = false;
    private View mTopView;
    private View ledBtn, soundBtn, ledCloseBtn;
    private SurfaceHolder mHolder;
    private Camera.Parameters parameters;
    private SurfaceView mSurfaceView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd mFaceBookinterstitialAd;
    /**
     * Overlay shown while an interstitial is about to appear; hidden again when an ad opens, is
     * clicked or closes, and on resume.
     */
    private View mLoadAdView = null;
    private boolean mIsAdshow = false;
    /**
     * Whether the light is on; fLToggle skips open() while it is true, so repeated on requests do
     * not restart the preview or post more ticks.
     */
    private boolean mIsOpen = false;
    /**
     * Time the ad requests started, used to report how long the Facebook interstitial took to
     * load.
     */
    private long adLoadStartTime = 0L;
    private AdRequest adRequest = null;
    private final String CATEGORY = "InApp";
    private final String FACEBOOK_ACTION = "facebookRequest";
    private final String PLAY_ACTION = "AppPlayAction";
    private final String CAMERA = "CameraAction";
    // Blink durations in ms for the SOS pattern: three short, three long, three short
    private int[] mSosSequence = {500, 500, 500,
            1000, 1000, 1000,
            500, 500, 500,};
    /**
     * Position in mSosSequence; it advances once per full on/off cycle and is reset to 0 when the
     * main switch is pressed, so a new pattern starts at its first blink.
     */
    private int mSosIndex = 0;
    /**
     * Non-null only while the camera-busy dialog is up; cameraUseing checks it so dialogs are not
     * stacked, and the dialog's OK button clears it.
     */
    private AlertDialog.Builder builder;
    /**
     * Set only when the Facebook request fails; the Google listener checks it so that ad is shown
     * only as a fallback, whichever of the two callbacks arrives first.
     */
    private boolean mAdmobCanShow = false;
    /**
     * Keeps the screen on and forces the window to full brightness before the views are bound;
     * findViews must run before init because init attaches listeners to those views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_main);
        findViews();
        init();
    }

    private void findViews() {
        mSos = findViewById(R.id.sos);
        flSwitch = findViewById(R.id.on_off);
        mTopView = findViewById(R.id.top_img);
        ledBtn = findViewById(R.id.led);
        soundBtn = findViewById(R.id.sound);
        ledLayout = findViewById(R.id.LedLayout);
        ledCloseBtn = findViewById(R.id.ledClose);
        mSurfaceView = findViewById(R.id.preview);
        mHolder = mSurfaceView.getHolder();
        mLoadAdView = findViewById(R.id.ad_loading);
        screen_flash = findViewById(R.id.screen_flash);
    }

    private void init() {
        try {
            // System brightness, 0-255. If the setting is missing, backlight stays 255, full.
            backlight = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        // Opens the camera before fLToggle below, since open() uses the on-screen light whenever
        // mCamera is still null.
        prepareCamera();
        flSwitch.setOnClickListener(this);
        mSos.setOnClickListener(this);
        // The light starts switched on: the switch is marked selected and fLToggle turns the light
        // on and, with flash hardware, posts the first tick.
        flSwitch.setSelected(true);
        mTopView.setSelected(true);
        playSound();
        fLToggle(flSwitch.isSelected());
        mSosIndex = 0;
        soundBtn.setOnClickListener(this);
        ledBtn.setOnClickListener(this);
        ledCloseBtn.setOnClickListener(this);

        // One stream at a time on the music stream; the click is loaded once and reused by
        // playSound and soundToggle.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        soundId = mSoundPool.load(this, R.raw.btnclick, 1);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Flips the sound setting from the button's initial state, so sound starts opposite to how
        // the layout marks the button.
        soundToggle();
        // Both interstitials are requested here; the listeners decide which one is shown (see
        // mAdmobCanShow).
        adLoadStartTime = System.currentTimeMillis();
        mFaceBookinterstitialAd = new InterstitialAd(this, getString(R.string.facebook_placement_id));
        mFaceBookinterstitialAd.setAdListener(MyFaceBookAdListener);
        mFaceBookinterstitialAd.loadAd();
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_unit_id));
        mInterstitialAd.setAdListener(mInterstitialListener);
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Acts only while the camera is open and this app is on top. The loading overlay appears at
     * once if the ad is ready, and the ad itself is shown 1000 ms later if it is still loaded, so
     * the overlay covers the gap.
     */
    private void showAdmobAd() {
        if (mCamera != null && isRunningForeground(getApplicationContext())) {
            if (mInterstitialAd.isLoaded()) {
                mLoadAdView.setVisibility(View.VISIBLE);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }, 1000);

        }
    }

    /**
     * Shows the Facebook interstitial under the same camera and foreground checks, records an
     * analytics event and marks an ad as showing.
     */
    private void showFacebookAd() {
        if (mCamera != null
                && isRunningForeground(getApplicationContext())
                && mFaceBookinterstitialAd.isAdLoaded()) {
            mFaceBookinterstitialAd.show();
            Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, FACEBOOK_ACTION, "facebook ad is show!");
            mIsAdshow = true;
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty package name counts as not in the foreground.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * With flash hardware, true turns the torch on and schedules the next tick unless it is
     * already on, and false turns it off and cancels any pending tick. Without flash hardware the
     * argument is ignored and each call flips the on-screen light, so alternating true and false
     * calls still alternate on and off.
     */
    public void fLToggle(boolean offon) {
        if (deviceHasFlashlight()) {
            if (offon) {
                if (!mIsOpen) {
                    open();
                    sos();
                }
            } else {
                close();
                mHandler.removeCallbacks(mRunnable);
            }
        } else {
            ledToggle();
        }
    }

    /**
     * Turns the flash off only when it is currently in torch mode; without a camera it hides the
     * on-screen light instead. Parameter errors are logged and mIsOpen is still cleared.
     */
    private void close() {
        if (mCamera != null) {
            try {
                parameters = mCamera.getParameters();
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screen_flash.setVisibility(View.GONE);
        }
        mIsOpen = false;
    }

    /**
     * Opens the camera at most once, and only on devices reporting a flash. If opening throws,
     * cameraUseing tells the user and mCamera stays null, so later calls use the on-screen light.
     */
    public void prepareCamera() {
        if (deviceHasFlashlight() && mCamera == null) {
            try {
                mCamera = Camera.open();
                Log.v("ObjectCode", "LedCamera:whyCamera=" + mCamera.hashCode());
            } catch (Exception e) {
                e.printStackTrace();
                cameraUseing();
            }
        }
    }

    /**
     * Starts a preview on the surface before switching to torch mode; preview errors are ignored
     * so the torch is still attempted. With no camera it shows the on-screen light instead.
     */
    private void open() {
        if (mCamera != null) {
            screen_flash.setVisibility(View.GONE);
            if(mHandler==null){
                mHolder = mSurfaceView.getHolder();
            }
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
            }
            try {
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screen_flash.setVisibility(View.VISIBLE);
        }

        mIsOpen = true;
    }

    /**
     * Replaces any pending tick with one new one. In SOS mode the delay is the current
     * mSosSequence entry; otherwise it is 1200 - 100 * sosLevel, so steady level 1 waits 1100 ms.
     */
    public void sos() {
        mHandler.removeCallbacks(mRunnable);
        if (sosLevel == 11) {
            mHandler.postDelayed(mRunnable, mSosSequence[mSosIndex]);
        } else {
            mHandler.postDelayed(mRunnable, (1200 - sosLevel * 100));
        }
    }

    /**
     * Flips the on-screen light. Showing it sets the window to 100 percent brightness; hiding it
     * restores the system level, e.g. backlight 128 gives 128 * 100 / 255 = 50 percent with
     * integer division.
     */
    public void ledToggle() {
        if (!ledBtn.isSelected()) {
            ledBtn.setSelected(true);
            ledLayout.setVisibility(View.VISIBLE);
            setBrightness(100);
        } else {
            ledBtn.setSelected(false);
            ledLayout.setVisibility(View.GONE);
            setBrightness(backlight * 100 / 255);
        }
    }

    /**
     * Turning sound on plays the click at once as feedback; turning it off plays nothing.
     */
    public void soundToggle() {
        if (soundBtn.isSelected()) {
            soundBtn.setSelected(false);
            isSound = false;
        } else {
            soundBtn.setSelected(true);
            isSound = true;
            mSoundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        }
    }

    /**
     * Plays the click only when sound is on and the pool exists with a nonzero sound id, so calls
     * made before init creates the pool do nothing.
     */
    public void playSound() {
        if (isSound) {
            if (mSoundPool != null && soundId!=0) {
                mSoundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
            }
        }
    }
    /**
     * Reports a camera that could not be opened: a toast while blinking, otherwise a
     * non-cancelable dialog, shown only if none is already up. The analytics event is sent in
     * every case.
     */
    public void cameraUseing(){
        if(sosing){
            Toast.makeText(this, R.string.camera_useing, Toast.LENGTH_LONG).show();
        }else if(builder == null) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
            builder.setMessage(R.string.camera_useing);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            builder.show();
        }
        Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, CAMERA, "Camera not found!");
    }

    /**
     * Takes a percentage and sets the window brightness as a 0.0-1.0 fraction, so 100 means full.
     */
    private void setBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness / 100f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Asks the package manager whether the device reports a camera flash; this decides between
     * torch and on-screen light throughout the class.
     */
    public Boolean deviceHasFlashlight() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Ad and dialog buttons carry their Dialog in the view tag, set when the dialog is built,
        // so each case can dismiss it.
        switch (v.getId()) {
            case R.id.sos:
                playSound();
                // The SOS button toggles between the pattern (11) and steady light (1).
                mSos.setSelected(!mSos.isSelected());
                if (mSos.isSelected()) {
                    sosLevel = 11;
                } else {
                    sosLevel = 1;
                }
                setSosLevel(sosLevel);
                break;
            case R.id.on_off:
                flSwitch.setSelected(!flSwitch.isSelected());
                playSound();
                fLToggle(flSwitch.isSelected());
                // Makes the next SOS pattern start from its first entry.
                mSosIndex = 0;
                mTopView.setSelected(flSwitch.isSelected());
                break;
            case R.id.sound:
                soundToggle();
                break;
            case R.id.led:
                // Falls through on purpose: the LED button plays the click and then toggles the
                // light just as the close button does, which toggles without a click.
                playSound();
            case R.id.ledClose:
                ledToggle();
                break;
            case R.id.ad_ok_btn:
                ShardUtils.setFirst(MainActivity.this);
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "ad click yes");
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
                // Opens a store listing in a viewer, with this app's package name appended to the
                // referrer parameter.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.apptool.flashlight29&referrer=utm_source%3D" + getPackageName() + " id:32")));
                break;
            case R.id.ad_no_btn:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "ad click cancel");
                Dialog dialog1 = (Dialog) v.getTag();
                dialog1.dismiss();
                // Declining closes the activity and ends the process.
                finish();
                System.exit(0);
                break;
            case R.id.head:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "head click!");

                break;
            case R.id.dislike:
                Dialog dialog2 = (Dialog) v.getTag();
                dialog2.dismiss();
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "dislike click!");
                // Dismissing the rating dialog leads straight to the promotional pager dialog.
                showAdView();
                break;
            case R.id.rating:
                Dialog dialog3 = (Dialog) v.getTag();
                dialog3.dismiss();
                try {
                    // If no activity can handle the market URI, startActivity throws and the user
                    // gets a toast instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found_play), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "rating click!");
                break;
        }
    }

    /**
     * Sets the blink mode, mapping 0 to the SOS pattern. Level 1 stops blinking and calls fLToggle
     * with the switch state, which turns the light back on if the last tick left it off. Any other
     * level starts the tick chain only if it is not already running; a running chain picks up the
     * new level at its next sos() call.
     */
    public void setSosLevel(int value) {
        sosLevel = value == 0 ? 11 : value;
        if (sosLevel == 1) {
            sosing = false;
            mHandler.removeCallbacks(mRunnable);
            fLToggle(flSwitch.isSelected());
        } else if (!sosing) {
            sosing = true;
            sos();
        }
    }

    /**
     * Hides the LED layout once the screen is no longer visible.
     */
    protected void onStop() {
        super.onStop();
        ledLayout.setVisibility(View.GONE);
    }

    /**
     * Releases the camera so it is free for other apps, then ends the process.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
        finish();
        System.exit(0);
    }

    /**
     * While ShardUtils.isFirst reports true, back opens the promotional dialog instead; returning
     * true without calling super keeps the default back handling, including onBackPressed, from
     * running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ShardUtils.isFirst(this)) {
            showAdView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog with a four-page image pager, a dot indicator,
     * and Yes/No buttons routed to onClick. Pages auto-advance every 3000 ms through
     * mViewRunnable, and dismissing the dialog removes that runnable so it stops.
     */
    private void showAdView() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentview = LayoutInflater.from(this).inflate(R.layout.ad_dialog_layout, null);
        final ImageView point_1 = contentview.findViewById(R.id.point_1);
        final ImageView point_2 = contentview.findViewById(R.id.point_2);
        final ImageView point_3 = contentview.findViewById(R.id.point_3);
        final ImageView point_4 = contentview.findViewById(R.id.point_4);
        Button ok_btn = contentview.findViewById(R.id.ad_ok_btn);
        Button no_btn = contentview.findViewById(R.id.ad_no_btn);
        ok_btn.setTag(dialog);
        ok_btn.setOnClickListener(this);
        no_btn.setTag(dialog);
        no_btn.setOnClickListener(this);
        mViewpager = contentview.findViewById(R.id.viewpager);
        ArrayList<View> mViewList = new ArrayList<>();
        View view1 = LayoutInflater.from(this).inflate(R.layout.viewpager_item_layout, null);
        ((ImageView) view1.findViewById(R.id.ad_img)).setImageResource(R.drawable.ad_img_1);
        View view2 = LayoutInflater.from(this).inflate(R.layout.viewpager_item_layout, null);
        ((ImageView) view2.findViewById(R.id.ad_img)).setImageResource(R.drawable.ad_img_2);
        View view3 = LayoutInflater.from(this).inflate(R.layout.viewpager_item_layout, null);
        ((ImageView) view3.findViewById(R.id.ad_img)).setImageResource(R.drawable.ad_img_3);
        View view4 = LayoutInflater.from(this).inflate(R.layout.viewpager_item_layout, null);
        ((ImageView) view4.findViewById(R.id.ad_img)).setImageResource(R.drawable.ad_img_4);
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        mViewpager.setAdapter(new pagerAdapter(mViewList));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mViewRunnable);
            }
        });
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets all four dots, then highlights the one for the selected page.
                point_1.setImageResource(R.drawable.point_normal_img);
                point_2.setImageResource(R.drawable.point_normal_img);
                point_3.setImageResource(R.drawable.point_normal_img);
                point_4.setImageResource(R.drawable.point_normal_img);
                switch (position) {
                    case 0:
                        point_1.setImageResource(R.drawable.point_press_img);
                        break;
                    case 1:
                        point_2.setImageResource(R.drawable.point_press_img);
                        break;
                    case 2:
                        point_3.setImageResource(R.drawable.point_press_img);
                        break;
                    case 3:
                        point_4.setImageResource(R.drawable.point_press_img);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dialog.setContentView(contentview);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Sizes the dialog window to the whole display.
        window.setLayout(width, height);
        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
        mHandler.postDelayed(mViewRunnable, 3000);
    }

    /**
     * Records through ShardUtils.setFirst, then shows a full-screen, non-cancelable rating dialog
     * whose dislike and rating buttons carry the dialog as their tag for onClick.
     */
    private void showGooglePlay() {
        ShardUtils.setFirst(MainActivity.this);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentview = LayoutInflater.from(this).inflate(R.layout.play_dialog_layout, null);
        contentview.findViewById(R.id.dislike).setTag(dialog);
        contentview.findViewById(R.id.dislike).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setTag(dialog);
        View head = contentview.findViewById(R.id.head);
        head.setOnClickListener(this);
        // Scales from 0.8 to 1.2 around the top-left corner. Each leg takes 1000 ms, repeating
        // forever in reverse.
        final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        animation.setRepeatCount(ScaleAnimation.INFINITE);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        dialog.setContentView(contentview);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Stops the scale animation if the dialog is cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                animation.cancel();
            }
        });
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        window.setLayout(width, height);
        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
    }

    /**
     * Pager of the promotional dialog, read by mViewRunnable; null until showAdView runs.
     */
    ViewPager mViewpager = null;

    /**
     * A failure enables and attempts the Google fallback, a load calls showFacebookAd, and a click
     * or dismiss hides the loading overlay.
     */
    public InterstitialAdListener MyFaceBookAdListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError errorCode) {
            Log.e("facebook", "onError" + errorCode.getErrorCode() + ":" + errorCode.getErrorMessage());
            Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, FACEBOOK_ACTION, "FaceBook Ad Request Error! code:" + errorCode.getErrorCode() + ":" + errorCode.getErrorMessage());
            mAdmobCanShow = true;
            showAdmobAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e("facebook", "onAdLoaded");
            Analytics.getInstance(getApplicationContext()).sendTimeEvent(CATEGORY, System.currentTimeMillis() - adLoadStartTime, FACEBOOK_ACTION, "load facebookad time");
            showFacebookAd();
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.e("facebook", "onAdClicked");
            mLoadAdView.setVisibility(View.GONE);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.e("facebook", "onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.e("facebook", "onInterstitialDismissed");
            mLoadAdView.setVisibility(View.GONE);
            mIsAdshow = false;
        }
    };

    /**
     * Pages are the given views themselves, used directly as page keys, so isViewFromObject
     * compares identity. POSITION_NONE makes the pager rebuild every page when the data set
     * changes.
     */
    class pagerAdapter extends PagerAdapter {
        private ArrayList<View> mViewList = null;

        public pagerAdapter(ArrayList<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Moves the pager on by one page and wraps: with four pages, page 3 becomes 4, which equals
     * the count, so it goes back to 0. It then reposts itself for 3000 ms later until it is
     * removed.
     */
    Runnable mViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewpager != null) {
                int currentItem = mViewpager.getCurrentItem() + 1;
                if (currentItem >= mViewpager.getAdapter().getCount()) {
                    currentItem = 0;
                }
                mViewpager.setCurrentItem(currentItem);
                mHandler.postDelayed(mViewRunnable, 3000);
            }
        }
    };
    /**
     * Shows its ad on load only after the Facebook request failed. Opening or closing hides the
     * loading overlay, and closing stores the show time through ShardUtils.
     */
    private AdListener mInterstitialListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mAdmobCanShow) {
                showAdmobAd();
            }
        }

        public void onAdOpened() {
            Log.d("Ads", "onAdOpened");
            mIsAdshow = true;
            mLoadAdView.setVisibility(View.GONE);
        }

        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            mLoadAdView.setVisibility(View.GONE);
            mIsAdshow = false;
            ShardUtils.setLastShowTime(getApplicationContext());
        }
    };

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Frees the sound pool and camera and stops the blink and promo page timers so they cannot run
     * after destroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mViewRunnable);
    }

    /**
     * When the switch was on, turns the light back on 500 ms after the restart and restarts the
     * tick chain that onPause cancelled.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (flSwitch.isSelected()) {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            open();
                            sos();
                        }
                    }
                    , 500
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoadAdView.setVisibility(View.GONE);
    }

    /**
     * Cancels the pending blink tick so blinking stops while paused; onRestart resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ledLayout.setVisibility(View.GONE);
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Does nothing while the main switch is off. While blinking it flips screen_flash's selected
     * state, passes it to fLToggle as the new on/off phase and schedules the next tick. The SOS
     * index advances only after an off phase, so each entry sets both the on and the off time:
     * index 3 gives 1000 ms on, 1000 ms off, then index 4, and index 8 wraps to 0. When not
     * blinking it calls fLToggle once with the switch state and posts nothing itself, which ends
     * the chain.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (flSwitch.isSelected()) {
                if (sosing) {
                    screen_flash.setSelected(!screen_flash.isSelected());
                    fLToggle(screen_flash.isSelected());
                    sos();
                    if (!screen_flash.isSelected()) {
                        if (sosLevel == 11) {
                            mSosIndex = (mSosIndex + 1) % mSosSequence.length;
                        }
                    }
                } else {
                    fLToggle(flSwitch.isSelected());
                }
            }
        }
    };

    private SoundPool mSoundPool;
    private int soundId;
    /**
     * Full-screen light view used when there is no camera; its selected state also holds the
     * current blink phase for mRunnable, even while the camera torch is in use.
     */
    private View screen_flash = null;
}
