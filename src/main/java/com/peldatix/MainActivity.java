/*
 * Hosts the Cordova web front end for a diagnostic app and connects it to device events. onCreate
 * sets up fullscreen, screen metrics, the splash background and the start page, then registers
 * battery and soft-keyboard listeners. Those listeners, the back key and exit prompts reach the
 * page as JavascriptEvent objects through the attached DiagnosticApplicationPlugin, which can be
 * null until it is set. loadMainPage swaps the start page for the newest local UI package. Exit is
 * funnelled through finishEx, because finish() is overridden to do nothing.
 */
package com.peldatix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peldatix.patch.IPatch;
import com.peldatix.patch.Patcher;
import com.peldatix.splash.FileDrawableProvider;
import com.peldatix.splash.ResourceOpenDrawableProvider;
import com.peldatix.splash.SplashAnimation;
import com.peldatix.splash.StartPage;
import com.draronex.appcore.ApkVirtualDiagnosisPackageManager;
import com.draronex.appcore.battery.BatteryEntity;
import com.draronex.appcore.battery.BatteryStatusMonitor;
import com.draronex.appcore.common.SoftKeyBoardListener;
import com.draronex.appcore.log.AppLogsCollector;
import com.draronex.appcore.recyclerview.activity.DataStreamActivity;
import com.draronex.appcore.recyclerview.activity.EnsureDialog;
import com.draronex.appcore.recyclerview.csv.CSVDataTraceActivity;
import com.draronex.appcore.thirdservice.ScanCodeActivity;
import com.draronex.diagnostic.fs.PdfFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fs.Utils;
import com.draronex.diagnostic.fwcom.ActivityManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.CommonUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.DeviceLegacy;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.legacycore.PrintLogUtils;
import com.draronex.settings.ClientConfigStorage;
import com.draronex.settings.ProductDecouplingProfileStorage;
import com.draronex.settings.VCIProfileStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements BatteryStatusMonitor.IBatteryStatusChangedListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    /**
     * Static, so one splash animation outlives this activity instance. setBackground reuses it by
     * calling changeActivity, and pauseBackgroundAnimation clears it so that a later setBackground
     * builds a new one.
     */
    private static SplashAnimation backgroundAnimation;

    private StartPage mStartPage;
    /**
     * Counts exitApp calls that arrive without a touch in between; dispatchTouchEvent sets it back
     * to 0.
     */
    private int finishCount = 0;
    /**
     * Once set by forceFinish, any later exitApp call exits at once without the two-step
     * confirmation.
     */
    private boolean isFinishForced = false;
    /**
     * Time of the first exitApp call, used to measure the gap before the second call.
     */
    private long lastClickBackTimeStamp = 0L;

    private DiagnosticApplication myApplication;
    private Timer mCheckAppNewVersionTimer;
    private BatteryStatusMonitor mBatteryStatusMonitor;
    private BroadcastReceiver mLocationReportBroadcastReceiver;
    private BroadcastReceiver xSettingsBroadcastReceiver;
    private HashMap<String, ComponentName> iconComponents;
    private MainThreadHandler mainThreadHandler;
    private DiagnosticApplicationPlugin applicationPlugin;
    private String mTouchFinishCurse = "";

    public MainThreadHandler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public DiagnosticApplicationPlugin getApplicationPlugin() {
        return applicationPlugin;
    }


    /**
     * The handler may already exist, so the plugin is also pushed into it here; a handler created
     * later gets no plugin from this method.
     */
    public void setApplicationPlugin(DiagnosticApplicationPlugin applicationPlugin) {
        this.applicationPlugin = applicationPlugin;
        if (mainThreadHandler != null) {
            mainThreadHandler.setApplicationPlugin(applicationPlugin);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the Cordova setup is in place before the window flags and
        // system UI visibility below are changed.
        super.onCreate(savedInstanceState);
        setFullscreen();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        CommonUtils.setFullScreenWindowLayoutInDisplayCutoutII(getWindow());
        Settings.System.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        // Recorded before any other step, so code that reads the current package name can use it
        // from here on.
        AppUtils.setCurrentAppPackageName(getApplicationContext().getPackageName());

        Intent intent = getIntent();
        if (null != intent) {
            Log.d(TAG, "onCreate has CATEGORY_LAUNCHER " + intent.hasCategory(Intent.CATEGORY_LAUNCHER) +
                    ", action " + intent.getAction() +
                    ",taskId " + getTaskId());
        }
        // A second instance opened into a task it does not start closes itself here. It must call
        // super.finish() because this class's own finish() does nothing.
        if (!isTaskRoot()) {
            Log.d(TAG, "not root activity,finish.");
            super.finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // With cdvStartInBackground=true in the extras, the whole task is sent behind other apps,
        // but setup continues as normal.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // The handler is created once and given this activity before any patch or dialog code that
        // may use it.
        if (mainThreadHandler == null) {
            mainThreadHandler = new MainThreadHandler();
            mainThreadHandler.setMainActivity(this);
        }


        // Patches registered for the WhenCreating point run at this point in onCreate. onResume
        // triggers the WhenResume point the same way.
        Patcher.getInstance().patch(IPatch.PatchOpportunities.WhenCreating, this, null);
        // Must run before anything that reads DeviceCompat.ScreenWidth, ScreenHeight or
        // ScreenInch.
        setScreenInch();

        initIconComponents();

        // 设置应用背景动画
        myApplication = (DiagnosticApplication) getApplication();
        setBackground(myApplication.getEnvironment().isDebug());

        // On every device type except Wild, old records are copied and legacy data cleared, but
        // only when Utils.isSecurePartitionValid() reports true.
        if (!DeviceCompat.DeviceType.Wild.equals(DeviceCompat.getDeviceType(MainActivity.this))) {
            if (Utils.isSecurePartitionValid()) {
                OperationRecordUtils.copyOldRecord(this);
                DeviceLegacy.clearLegacyAppData(this);
                
            }
        }

        // 启动页面
        boolean needShowAgreement = AppUtils.isNeedShowAgreement();
        // startPage初始化
        if (needShowAgreement) {
            SharedPreferences mSharedPreferences = getSharedPreferences("PrivacyAgreement", Context.MODE_PRIVATE);
            // A non-empty stored value hides the progress bar. A null value also opens the
            // agreement dialog. An empty string shows the progress bar but opens no dialog, since
            // TextUtils.isEmpty is true but the null test fails.
            String haveShown = mSharedPreferences.getString("myKey", null);//是否点击了同意协议
            showStartPage(!TextUtils.isEmpty(haveShown));
            if (haveShown == null) {
                CustomDialogManager customDialogManager = new CustomDialogManager(this,mStartPage, mSharedPreferences, haveShown,
                        mainThreadHandler,DiagnosticApplicationPlugin.applicationContext,myApplication);
                customDialogManager.showCustomDialog();
            }

        } else {
            showStartPage(true);
        }

        // The monitor calls back into onBatteryStatusChanged; onResume and
        // notifyBatteryStatusChanged also read its current status directly.
        mBatteryStatusMonitor = new BatteryStatusMonitor(this, this);
        mBatteryStatusMonitor.registerBatteryStatusMonitor();
        SoftKeyBoardListener.setListener(this, this);
    }



    /**
     * Pushes the monitor's latest status down the same path as a live change; it does nothing
     * before onCreate has created the monitor.
     */
    public void notifyBatteryStatusChanged() {
        if (null != mBatteryStatusMonitor) {
            onBatteryStatusChanged(mBatteryStatusMonitor.getBatteryStatus());
        }
    }

    @Override
    public void onBatteryStatusChanged(BatteryEntity batteryStatus) {
        // A null status, or no plugin yet, drops the update without a retry; onResume sends the
        // status again later.
        if (null != batteryStatus) {
            if (null != getApplicationPlugin()) {
                JavascriptEvent<BatteryEntity> javascriptEvent = new JavascriptEvent<>();
                javascriptEvent.setCode("DEVICE_BATTERY");
                javascriptEvent.setData(batteryStatus);
                javascriptEvent.setFrom("CallBackBattery");
                getApplicationPlugin().notifyEventToFrontEndpoint(javascriptEvent);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On F500 series devices, immersive-sticky flags that hide the navigation and status bars
        // are set again each time the window regains focus. On other devices only the flags from
        // onCreate apply.
        if (DeviceCompat.isF500Series() && hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The first call builds the animation; later activity instances reuse the static one and point
     * it at themselves.
     */
    private void setBackground(boolean isDebug) {
        if (backgroundAnimation != null) {
            backgroundAnimation.changeActivity(this);
            backgroundAnimation.start();
        } else {
            prepareBackgroundAnimation(isDebug);
        }
    }


    private void prepareBackgroundAnimation(boolean isDebug) {
        // The debug splash folder is used only when both the debug flag is set and the folder
        // exists; otherwise frames come from the APK's start-anim assets.
        boolean isDirExists = FileUtils.fileExists("/mnt/internal_sd/Diagnosis/launcher/www/img/splash");
        if (isDebug && isDirExists) {
            String[] imageNames = new File("/mnt/internal_sd/Diagnosis/launcher/www/img/splash").list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The file-name test ignores case, so "S01.PNG" passes as well as "s01.png",
                    // while "logo.png" does not.
                    name = name.toLowerCase(Locale.ENGLISH);
                    if (name.startsWith("s") && name.endsWith(".png")) {
                        return true;
                    } else {
                        return false;
                    }

                }
            });
            backgroundAnimation = new SplashAnimation(this, imageNames, new FileDrawableProvider());
        } else {
            try {
                String[] imageNames = getResources().getAssets().list("start-anim");
                ResourceOpenDrawableProvider drawableProvider = new ResourceOpenDrawableProvider(this);
                // With one asset image, that image becomes the static window background and the
                // method returns without any animation. With two or more, an animation is built.
                // With none, nothing is shown.
                if (imageNames.length > 0) {
                    if (imageNames.length == 1) {
                        Drawable drawable = drawableProvider.getDrawable(imageNames[0]);
                        // If the single image cannot be loaded, control falls through to the
                        // shared start step, which starts an existing animation if there is one.
                        if (drawable != null) {
                            getWindow().setBackgroundDrawable(drawable);
                            return;
                        }
                    } else {
                        backgroundAnimation = new SplashAnimation(this, imageNames, drawableProvider);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Covers both branches that build an animation: the first-frame delay is set before the
        // animation starts.
        if (backgroundAnimation != null) {
            setFirstFrameInterval();
            backgroundAnimation.start();
        }
    }

    /**
     * Stops the animation but keeps the static instance, and clears the window background so no
     * splash frame stays behind the web view.
     */
    public void resetBackground() {
        if (backgroundAnimation != null) {
            backgroundAnimation.stop();
        }
        getWindow().setBackgroundDrawable(null);
    }

    public void pauseBackgroundAnimation() {
        if (backgroundAnimation != null) {
            // Pausing also drops the static reference, so the next setBackground call builds a
            // fresh animation.
            backgroundAnimation.pause();
            backgroundAnimation = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch breaks the exit sequence: after a touch, the next exitApp call counts as a
        // first press again.
        finishCount = 0;
        return super.dispatchTouchEvent(ev);
    }
    private boolean inMainPage = false;

    /**
     * loadMainPage sets this to true once the main UI page is loaded.
     */
    public void setInMainPage(boolean inMainPage) {
        this.inMainPage = inMainPage;
    }

    /**
     * 恢复试用为10
     *
     * @param event
     */
    private void checkResetTryoutTimes(MotionEvent event) {
        if (!DeviceUtil.isAndroid10())return;
        if (!DeviceCompat.isActivated(this) && !DeviceCompat.DeviceType.Wild.equals(DeviceCompat.getDeviceType(MainActivity.this)) && inMainPage) {
            long duration = System.currentTimeMillis() - lastClickBackTimeStamp;
            long interval = duration / 1000L;
            if (interval > 1) {
                lastClickBackTimeStamp = 0;
                mTouchFinishCurse = "";
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() >= DeviceCompat.ScreenWidth / 2 - 100 && event.getX() <= DeviceCompat.ScreenWidth / 2 + 100 && event.getY() <= 100) {
                    lastClickBackTimeStamp = System.currentTimeMillis();
                    mTouchFinishCurse += "X";
                }
            }
            if (!TextUtils.isEmpty(mTouchFinishCurse) && mTouchFinishCurse.length() == 10) {
                lastClickBackTimeStamp = 0;
                mTouchFinishCurse = "";
                if (null != DiagnosticApplicationPlugin.applicationContext && null != DiagnosticApplicationPlugin.applicationContext.getDiagnosticPackageRunner() && null != DiagnosticApplicationPlugin.applicationContext.getDiagnosticPackageRunner().getTryoutManager()) {
                    DiagnosticApplicationPlugin.applicationContext.getDiagnosticPackageRunner().getTryoutManager().resetTryoutTimes();
                    Toast.makeText(this, "试用次数已恢复为10次", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The back key never calls super.onBackPressed. It is only forwarded to the page as
        // NEW_APP_KEY_BACK, and without a plugin event callback it is logged and ignored.
        if (getApplicationPlugin() != null && getApplicationPlugin().getEventCallbackContext() != null) {
            JavascriptEvent<String> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("NEW_APP_KEY_BACK");
            javascriptEvent.setFrom("onBackPressed");
            getApplicationPlugin().notifyEventToFrontEndpoint(javascriptEvent);
        } else {
            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>Plugin is null,Unable to send");
        }
    }

    /**
     * Implements press-twice-to-exit. For example, a first call at t=0 saves the timestamp. A
     * second call at 1999 ms gives 1999/1000 = 1 with integer division, so the app exits. A second
     * call at 2000 ms gives 2, so the count is cleared instead.
     */
    protected void exitApp() {
        boolean finished = false;
        if (isFinishForced) {
            finished = true;
        } else {
            finishCount++;
            if (finishCount == 1) {
                lastClickBackTimeStamp = System.currentTimeMillis();
                // On H6D phones a confirmation dialog asks for the VCI to be disconnected, and its
                // button exits directly. Other devices send a TOAST message so the front end can
                // show its press-again hint.
                if (DeviceUtil.isH6DPhone()) {
                    EnsureDialog dia = new EnsureDialog(this);
                    dia.setContent(getString(R.string.txt_disconnect_vci_before_exit_hint));
                    dia.setOnClickListener(v -> {
                        finishEx();
                    });
                    dia.showDia();
                } else {
                    JavascriptEvent.ApplicationMessage applicationMessage = new JavascriptEvent.ApplicationMessage();
                    applicationMessage.msgType = "TOAST";
                    applicationMessage.toastText = "R.text.PRESS_AGAIN_TO_EXIT";
                    JavascriptEvent<JavascriptEvent.ApplicationMessage> javascriptEvent = new JavascriptEvent<>();
                    javascriptEvent.setFrom("Application");
                    javascriptEvent.setData(applicationMessage);
                    javascriptEvent.setCode("APP_MESSAGE");
                    if (applicationPlugin != null) {
                        applicationPlugin.notifyEventToFrontEndpoint(javascriptEvent);
                    }
                }
            } else if (finishCount == 2) {
                long duration = System.currentTimeMillis() - lastClickBackTimeStamp;
                long interval = duration / 1000L;
                // finish() here is the empty override, so a late second press only resets the
                // count. The next call then starts the sequence again as a first press.
                if (interval >= 2) {
                    finishCount = 0;
                    finish();
                } else {
                    finished = true;
                }
            }
        }
        if (finished) {
            finishEx();
        }
    }

    /**
     * The order is: end the plugin, release application resources and the wake lock, and clear the
     * three profile caches. Then super.finish() closes the activity and System.exit(0) ends the
     * process, which also discards static state such as backgroundAnimation.
     */
    protected void finishEx() {
        if (null != applicationPlugin) {
            applicationPlugin.endApplication();
        }

        if (myApplication != null) {
            myApplication.releaseResource();
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        VCIProfileStorage.clearProfileCache();
        ProductDecouplingProfileStorage.clearProfileCache();
        ClientConfigStorage.clearClientConfigCache();

        super.finish();
        System.exit(0);
    }

    public void forceFinish() {
        // The flag is set before exiting so that any exitApp call that runs during the shutdown
        // also exits at once.
        isFinishForced = true;
        finishEx();
    }

    /**
     * finish() is left empty, so calls to it from this class, the framework or plugin code do not
     * close the activity. Only finishEx leaves, through super.finish() and then System.exit(0); an
     * instance that is not the task root closes itself through super.finish() in onCreate.
     */
    @Override
    public void finish() {
    }

    public void setFullscreen() {
        // Force-not-fullscreen is cleared first so it cannot override the FLAG_FULLSCREEN set
        // below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the fullscreen bit is masked out of the current attributes; all other window flags
        // stay as they were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The latest battery state is re-sent on every resume, so the page catches up on changes
        // that arrived while no plugin was attached.
        if (null != mBatteryStatusMonitor) {
            onBatteryStatusChanged(mBatteryStatusMonitor.getBatteryStatus());
        }

        if (null != DiagnosticApplicationPlugin.applicationContext && null != DiagnosticApplicationPlugin.applicationContext.getSessionManager()) {
            // Login is called again on every resume once the session manager exists.
            DiagnosticApplicationPlugin.applicationContext.getSessionManager().login();
        }
        ApkVirtualDiagnosisPackageManager.killExclusiveApps(this);
        Patcher.getInstance().patch(IPatch.PatchOpportunities.WhenResume, this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only non-activated devices of a type other than Wild stop the animation on pause; see
        // stopAnimationForActivityPause.
        stopAnimationForActivityPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (PrintLogUtils.getInstance().isPrint()) {
            ActivityManager.getInstance().showActivities();
        }

        if (null == intent) {
            return;
        }

        // Intents without the launcher category are ignored on Android 6 and later. Below Android
        // 6 every non-null intent goes on to the routing below.
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !DeviceUtil.isAndroidBelow6()) {
            return;
        }

        Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
        Activity topActivity = ActivityManager.getInstance().getTopActivity();

        if (null == currentActivity || null == topActivity) {
            return;
        }

        if (PrintLogUtils.getInstance().isPrint()) {
            Log.d("Lifecycle", "-----on activity from launcher, current: " + currentActivity.getClass().getSimpleName() + ", " + currentActivity);
            Log.d("Lifecycle", "-----on activity from launcher, top: " + topActivity.getClass().getSimpleName() + ", " + topActivity);
        }



        // When a launcher intent arrives, the app reopens the screen the user was on. A CSV trace
        // page is started again with its own path and preview flag, and the old instance is
        // removed from ActivityManager.
        boolean isTopActivityCsvTracePage = topActivity instanceof CSVDataTraceActivity;
        if (isTopActivityCsvTracePage || currentActivity instanceof CSVDataTraceActivity) {
            CSVDataTraceActivity activityCsvTrace = (CSVDataTraceActivity) (isTopActivityCsvTracePage ? topActivity : currentActivity);
            CSVDataTraceActivity.start(activityCsvTrace.getCsvFilePath(), activityCsvTrace.isPreviewEnter());
            ActivityManager.getInstance().removeActivity(activityCsvTrace);
        } else {
            //任务栈中是否有csv点击预览之后的activity
            if (!TextUtils.isEmpty(DataStreamActivity.CSV_PREVIEW_FILE_PATH)){
                CSVDataTraceActivity.start(DataStreamActivity.CSV_PREVIEW_FILE_PATH, true);
                return;
            }
            if (topActivity instanceof ScanCodeActivity || currentActivity instanceof ScanCodeActivity) {
                getApplicationPlugin().startBarcodeScan();
                return;
            }
            // If the scanner was not closed by the user, scanning is started again even when no
            // scan activity is on top.
            if (!ScanCodeActivity.USER_CALL_EXIT){
                getApplicationPlugin().startBarcodeScan();
                return;
            }
            if (topActivity instanceof DataStreamActivity){
                DataStreamActivity.start();
            }
        }
    }

    private void setScreenInch() {
        ScreenInfo screenInfo = new ScreenInfo(this);
        // These static fields are shared with code that lays out views using screen size.
        DeviceCompat.ScreenInch = screenInfo.getScreenInch();
        DeviceCompat.ScreenWidth = screenInfo.getScreenWidth();
        DeviceCompat.ScreenHeight = screenInfo.getScreenHeight();
    }

    private void changeAppIconAutomatically() {
        String model = DeviceCompat.getModel(this);
        String modelApp = DeviceCompat.getApplicationModel(this);

        String which = "DraronexIcon";
        if (model.indexOf("G2") >= 0) {
            which = "KeyIcon";
        } else if (modelApp.equals("A30UK")) {
            which = "A30UKIcon";
        } else if (modelApp.equals("ASD60")) {
            return;
        }

        switchAppIconTo(which);
    }

    private void switchAppIconTo(String whichTo) {
    }

    private void initIconComponents() {
        // Maps each icon key to its component class name in this package.
        iconComponents = new HashMap<>();

        ComponentName draronexITA = new ComponentName(this, "com.peldatix.DraronexIconActivity");
        iconComponents.put("DraronexIcon", draronexITA);

        ComponentName keyITA = new ComponentName(this, "com.peldatix.KeyIconActivity");
        iconComponents.put("KeyIcon", keyITA);

        ComponentName a30uiITA = new ComponentName(this, "com.peldatix.A30UKIconActivity");
        iconComponents.put("A30UKIcon", a30uiITA);
    }

    private void setFirstFrameInterval() {
        DeviceCompat.DeviceType deviceType = DeviceCompat.getDeviceType(this);
        // Only non-activated devices of a type other than Wild get a 500 first-frame interval on
        // the first run; activated devices keep the animation's default timing.
        if (!DeviceCompat.DeviceType.Wild.equals(deviceType)) {
            if (DeviceCompat.isActivated(this)) {
                return;
            }
            if (backgroundAnimation != null) {
                backgroundAnimation.setFirstTimeFirstFrameInterval(500);
            }
        }
    }

    private void stopAnimationForActivityPause() {
        DeviceCompat.DeviceType deviceType = DeviceCompat.getDeviceType(this);
        if (!DeviceCompat.DeviceType.Wild.equals(deviceType)) {
            if (DeviceCompat.isActivated(this)) {
                return;
            }
            long keyTimeInMills = SystemClock.elapsedRealtime();
            Log.d(TAG, "elapsedRealtime " + keyTimeInMills);

            if (backgroundAnimation != null) {
                backgroundAnimation.stop();
            }
        }
    }

    private void writeLaunchedTime() {
        SharedPreferences prefs = getSharedPreferences("appPrivate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastLaunchedTimestamp", System.currentTimeMillis());
        editor.apply();
    }

    private void writeLaunchedTime(long timestamp) {
        SharedPreferences prefs = getSharedPreferences("appPrivate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastLaunchedTimestamp", timestamp);
        editor.apply();
    }

    private long readLaunchedTime() {
        SharedPreferences prefs = getSharedPreferences("appPrivate", Context.MODE_PRIVATE);
        return prefs.getLong("lastLaunchedTimestamp", 0);
    }

    @Override
    public void onDestroy() {
        // Stops the log-collector service. The animation stays in the static field, but its last
        // frame stream is closed so the image resource is not held.
        super.onDestroy();

        AppUtils.stopService(this, AppLogsCollector.class);

        if (backgroundAnimation != null) backgroundAnimation.closeLastFrameStream();// 关闭图片资源占用
    }

    @Deprecated
    @Override
    public void setContentView(View view) {
        // Setting the layout after the view replaces the window content with activity_main, which
        // detaches view from the content root. It can then be placed inside wv_container without
        // already having a parent.
        super.setContentView(view);
        setContentView(R.layout.activity_main);
        FrameLayout wv_container = findViewById(R.id.wv_container);
        wv_container.addView(view);
    }


    public void showStartPage(boolean hideProgessBar) {
        // The start page is created once and reused; each call only shows it again with the given
        // progress-bar choice.
        if (mStartPage == null) {
            mStartPage = new StartPage(this);
        }

        mStartPage.show(hideProgessBar);
    }

    public void hideStartPage() {
        if (mStartPage != null) {
            mStartPage.hide();
        }
    }


    /**
     * Only the page load, the main-page flag and hiding the start page are posted to the UI
     * thread. The database and cleanup steps below run on the calling thread and may finish before
     * the page has loaded.
     */
    public void loadMainPage() {
        //加载本地页面
        runOnUiThread(() -> {
            // Picks the newest UI package directory and loads its index.html as a file URL.
            String url = "file://" + UIPackageFileManager.getNewestUIDir(ContextHolder.getContext());
            loadUrl(url + "/index.html");
            setInMainPage(true);
            hideStartPage();

        });
        ApkVirtualDiagnosisPackageManager.killExclusiveApps(ContextHolder.getContext());

        if (null != DiagnosticApplicationPlugin.applicationContext) {
            //初始化车型库
            DiagnosticApplicationPlugin.applicationContext.getVehicleDatabaseManager().copyAssetDatabaseFileToReadableDirectory();

            if (DiagnosticApplicationPlugin.applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                Log.d(TAG, "start to check new version of vin database remote.");
                DiagnosticApplicationPlugin.applicationContext.getVinDatabaseUpgrader().upgradeIfNecessary();

                Log.d(TAG, "start to check new version of vehicle database remote.");
                DiagnosticApplicationPlugin.applicationContext.getVehicleDatabaseUpgrader().upgradeIfNecessary();
            }
        }
        // 进入主页进行文件夹清理
        PdfFileManager.clearPdfDir(this);

    }

    /**
     * Released and set to null in finishEx when it is present.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void keyBoardShow(int height) {
        if (null == getApplicationPlugin()) {
            return;
        }
        // Shown and hidden states share the code EVENT_SOFT_KEYBOARD_SHOW and differ only in the
        // boolean data: true here, false in keyBoardHide.
        JavascriptEvent<Boolean> booleanJavascriptEvent = new JavascriptEvent<>();
        booleanJavascriptEvent.setFrom("Application");
        booleanJavascriptEvent.setData(true);
        booleanJavascriptEvent.setCode("EVENT_SOFT_KEYBOARD_SHOW");
        if (applicationPlugin != null) {
            applicationPlugin.notifyEventToFrontEndpoint(booleanJavascriptEvent);
        }

    }

    @Override
    public void keyBoardHide(int height) {
        if (null == getApplicationPlugin()) {
            return;
        }
        JavascriptEvent<Boolean> booleanJavascriptEvent = new JavascriptEvent<>();
        booleanJavascriptEvent.setFrom("Application");
        booleanJavascriptEvent.setData(false);
        booleanJavascriptEvent.setCode("EVENT_SOFT_KEYBOARD_SHOW");
        if (applicationPlugin != null) {
            applicationPlugin.notifyEventToFrontEndpoint(booleanJavascriptEvent);
        }
    }


}
