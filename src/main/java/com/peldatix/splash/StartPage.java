/*
 * Shows a full-screen, non-cancelable start dialog over MainActivity and drives the startup chain:
 * clean stray package files, optionally check the used channel, fetch client config, check the VCI
 * bin file, install local packages, install the latest UI, then load the main page. Each step
 * starts the next one from its completion callback. From startCoreBiz onward the chain runs off
 * the main thread on a thread-pool task, so progress reaches the views only through messages
 * posted to mUIHandler, which is bound to the main looper. Text comes from mLanguageContext when
 * the profile culture resolved to a locale, and from the activity otherwise. startPageBiz must run
 * before the later steps, since it sets mDraroNexApp, whose environment they read.
 */
package com.peldatix.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.peldatix.DiagnosticApplication;
import com.peldatix.DiagnosticApplicationPlugin;
import com.peldatix.MainActivity;
import com.peldatix.R;
import com.peldatix.splash.biz.ClientConfigController;
import com.peldatix.splash.biz.LocalPackageInstaller;
import com.peldatix.splash.biz.UIPackageInstaller;
import com.peldatix.splash.biz.VciBinFileChecker;
import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ArrayUtil;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.LocaleHelper;
import com.draronex.diagnostic.fwcom.ThreadPoolUtil;
import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.OnUnzipProgressListener;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationProfileStorage;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class StartPage implements View.OnClickListener {
    /**
     * Message codes for mUIHandler. Codes 1 to 3 carry an int percent in msg.obj and share one
     * progress display; they differ only in the tip text that getProgressText picks.
     */
    private static final int LOCAL_PACKAGE_INSTALL = 1;
    private static final int UI_VERSION_UPGRADE = 2;
    private static final int UI_VERSION_UPGRADE_RESTORING = 3;
    private static final int LOADING_MAIN_PAGE = 4;
    private static final int USED_CHANNEL_CHECK_ERROR = 5;

    private MainActivity mContext;
    private AlertDialog mDialog;

    private View mContentView;
    private View mPageProgressContainer;
    private ProgressBar mPageProgress;
    private AppCompatTextView mPageTips;

    private View mPagePopup;
    private AppCompatTextView tvPopupContent;
    private Button btnPopupOK;
    private Button btnPopupCancel;

    private UsedChannelChecker mUsedChannelChecker;
    private ClientConfigController mClientConfigController;
    private VciBinFileChecker mVciBinFileChecker;
    private LocalPackageInstaller mLocalPackageInstaller;
    private UIPackageInstaller mUIPackageInstaller;

    private DiagnosticApplication mDraroNexApp;
    /**
     * Stays null when no culture is stored, in which case getString falls back to mContext.
     */
    private Context mLanguageContext;
    /**
     * Bound to the main looper so that background steps can change views only by posting here
     * through updatePageUi.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the popup first, so a progress update or the main-page message
            // also clears an error popup that is still showing.
            mPagePopup.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                case LOCAL_PACKAGE_INSTALL:
                case UI_VERSION_UPGRADE:
                case UI_VERSION_UPGRADE_RESTORING:
                    int progressValue = (int) msg.obj;
                    // The last shown value is kept in the bar's tag. A repeat such as 42 followed
                    // by 42 returns here without touching the text, although the popup was already
                    // hidden above.
                    if (mPageProgress.getTag() != null && (int) mPageProgress.getTag() == progressValue) {
                        return;
                    }
                    if (mPageProgressContainer.getVisibility() != View.VISIBLE) {
                        mPageProgressContainer.setVisibility(View.VISIBLE);
                    }

                    mPageProgress.setTag(progressValue);
                    mPageProgress.setProgress(progressValue);
                    mPageTips.setText(getProgressText(msg.what, progressValue));

                    break;
                // Sent 1000 ms after loadMainPage; it hides the progress container and the tip,
                // and the popup is already hidden by the line above.
                case LOADING_MAIN_PAGE:
                    if (mPageProgressContainer.getVisibility() != View.INVISIBLE) {
                        mPageProgressContainer.setVisibility(View.INVISIBLE);
                    }
                    if (mPageTips.getVisibility() != View.INVISIBLE) {
                        mPageTips.setVisibility(View.INVISIBLE);
                    }
                    break;
                case USED_CHANNEL_CHECK_ERROR:
                    // A non-null obj is formatted into the channel-error text; null shows the
                    // network-unavailable text instead.
                    if (msg.obj != null) {
                        tvPopupContent.setText(getString(R.string.tips_start_page_check_used_channel_error, msg.obj.toString()));
                    } else {
                        tvPopupContent.setText(R.string.tips_start_page_network_unavailable);
                    }
                    mPagePopup.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public StartPage(MainActivity context) {
        mContext = context;
        // Dialog and views are built once and reused on every show; setCancelable(false) keeps the
        // back key from closing the page.
        mDialog = new AlertDialog.Builder(mContext, R.style.StartPageDialog).create();
        mDialog.setCancelable(false);
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_start_page, null);

        mPageProgressContainer = mContentView.findViewById(R.id.page_progress_container);
        mPageProgress = mContentView.findViewById(R.id.page_progress);
        // For one specific package name, the bar gets a different progress drawable and its
        // container a different background.
        if (context.getPackageName().equals("com.ralmezo.SMARTBT")) {
            mPageProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_yellow));
            mPageProgressContainer.setBackgroundResource(R.drawable.progress_white_bg);
        }
        mPageTips = mContentView.findViewById(R.id.tv_page_tips);
        mPagePopup = mContentView.findViewById(R.id.page_popup);
        tvPopupContent = mContentView.findViewById(R.id.tv_popup_content);
        btnPopupOK = mContentView.findViewById(R.id.btn_popup_ok);
        // Both popup buttons route to onClick until showCheckInstalledPackageResult replaces the
        // OK listener.
        btnPopupOK.setOnClickListener(this::onClick);
        btnPopupCancel = mContentView.findViewById(R.id.btn_popup_cancel);
        btnPopupCancel.setOnClickListener(this::onClick);

        // Runs before the first getString so the initial tip already uses the profile culture.
        // mDraroNexApp is still null here, so the culture comes from stored profile storage.
        updateConfigurationLocal();
        mPageTips.setText(getString(R.string.tips_start_page_init));

        // Shown only when DeviceCompat.isF500Series() is true; otherwise it is GONE, so it takes
        // no layout space.
        mContentView.findViewById(R.id.bottom_interval_4_f500).setVisibility(DeviceCompat.isF500Series() ? View.VISIBLE : View.GONE);
    }

    /**
     * Any value of 100 or more gives the completed text. For example, UI upgrade at 57 formats 57
     * into the upgrade text, and at 100 shows upgrade completed. Restoring shares that completed
     * text, and unknown codes give an empty string.
     */
    private String getProgressText(int what, int progressValue) {
        String progressText;
        switch (what) {
            case LOCAL_PACKAGE_INSTALL:
                if (progressValue >= 100) {
                    progressText = getString(R.string.tips_start_page_local_package_install_completed);
                } else {
                    progressText = getString(R.string.tips_start_page_local_package_install, progressValue);
                }
                break;
            case UI_VERSION_UPGRADE:
                if (progressValue >= 100) {
                    progressText = getString(R.string.tips_start_page_ui_version_upgrade_completed);
                } else {
                    progressText = getString(R.string.tips_start_page_ui_version_upgrade, progressValue);
                }
                break;
            case UI_VERSION_UPGRADE_RESTORING:
                if (progressValue >= 100) {
                    progressText = getString(R.string.tips_start_page_ui_version_upgrade_completed);
                } else {
                    progressText = getString(R.string.tips_start_page_ui_version_upgrade_restoring, progressValue);
                }
                break;
            default:
                progressText = "";
        }
        return progressText;
    }

    /**
     * Uses mLanguageContext when it is set, so tips follow the profile culture rather than the
     * system locale.
     */
    private String getString(int resId, Object... formatArgs) {
        if (mLanguageContext != null) {
            return mLanguageContext.getString(resId, formatArgs);
        }
        return mContext.getString(resId, formatArgs);
    }

    /**
     * Callable from background threads because it only posts to mUIHandler. A null msgObj sends a
     * bare message; progress arrives as a boxed int, so even 0 goes through sendMessage with obj
     * set.
     */
    private void updatePageUi(int flag, Object msgObj) {
        if (mUIHandler == null) {
            return;
        }
        if (msgObj == null) {
            mUIHandler.sendEmptyMessage(flag);
            return;
        }
        Message msg = new Message();
        msg.what = flag;
        msg.obj = msgObj;
        mUIHandler.sendMessage(msg);
    }

    /**
     * Sets the locale process-wide with Locale.setDefault and also builds a localized context. For
     * example, "zh-TW" splits into zh and TW, and region tw gives traditional Chinese; "zh-CN"
     * gives simplified Chinese; "fr-FR" keeps only fr; "DE" becomes de. An empty or null culture
     * changes nothing.
     */
    private void updateConfigurationLocal() {
        String lang = getProfileCulture();
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        Locale locale;
        // indexOf greater than 0 needs at least one character before the dash, so a culture that
        // starts with a dash takes the no-region branch.
        if (lang.indexOf("-") > 0) {
            String[] langAndCt = lang.split("-");
            switch (langAndCt[1].toLowerCase(Locale.ENGLISH)) {
                case "cn":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "hk":
                case "tw":
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                default:
                    locale = new Locale(langAndCt[0].toLowerCase(Locale.ENGLISH));
                    break;
            }
        } else {
            locale = new Locale(lang.toLowerCase(Locale.ENGLISH));
            // The match is case-sensitive, so only exactly "br" becomes Portuguese with region BR.
            // That happens only on API 21 and up, where Locale.Builder exists; below that it stays
            // Locale("br").
            if (lang.equals("br")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = new Locale.Builder().setLanguage("pt").setRegion("BR").build();
                }
            }
        }
        Locale.setDefault(locale);
        mLanguageContext = LocaleHelper.setAppLocale(mContext, locale);
    }

    private String getProfileCulture() {
        String lang;
        // Once startPageBiz has set mDraroNexApp, the live environment's user profile wins; a
        // missing stored profile gives "".
        if (mDraroNexApp != null && mDraroNexApp.getEnvironment().getSettings().getUserProfile() != null) {
            lang = mDraroNexApp.getEnvironment().getSettings().getUserProfile().getCulture();
        } else {
            ApplicationProfile applicationProfile = ApplicationProfileStorage.load(mContext, true);
            lang = applicationProfile != null ? applicationProfile.getUserProfile().getCulture() : "";
        }
        return lang;
    }

    public void show(boolean isStartBiz) {
        // Does nothing if the dialog is already showing or hide() has nulled it, so the page
        // cannot be shown again after hide. With isStartBiz false, the page only appears and
        // startPageBiz must be called separately.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            initPageWindow();

            if (isStartBiz) {
                startPageBiz();
            }
        }
    }

    /**
     * Only the dialog and step objects are released. mUIHandler and the views stay, so a
     * LOADING_MAIN_PAGE posted earlier still arrives and updates the views.
     */
    public void hide() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mUsedChannelChecker != null) {
            mUsedChannelChecker = null;
        }
        if (mClientConfigController != null) {
            mClientConfigController = null;
        }
        if (mVciBinFileChecker != null) {
            mVciBinFileChecker = null;
        }
        if (mLocalPackageInstaller != null) {
            mLocalPackageInstaller = null;
        }
        if (mUIPackageInstaller != null) {
            mUIPackageInstaller = null;
        }
    }

    /**
     * Makes the window fill the screen with a transparent background. Assigning flags replaces
     * every existing window flag with just FLAG_DIM_BEHIND, and setDimAmount(0f) makes that dim
     * fully clear.
     */
    private void initPageWindow() {
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setContentView(mContentView);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.windowAnimations = R.style.StartPageAnim;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setDimAmount(0f);

    }

    @Override
    public void onClick(View v) {
        // Cancel opens Wi-Fi settings in a new task and leaves the popup up. OK hides the popup
        // and restarts the whole chain from startPageBiz, package cleanup included.
        switch (v.getId()) {
            case R.id.btn_popup_cancel:
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.btn_popup_ok:
                mPagePopup.setVisibility(View.INVISIBLE);
                startPageBiz();
                break;
            case R.id.btn_popup_exit:
                // Ends the activity through forceFinish.
                mContext.forceFinish();
                break;
        }
    }

    /**
     * mDraroNexApp must be set here before any step calls getEnvironment().
     */
    public void startPageBiz() {
        // The activity is also handed to the environment builder before any checker or installer
        // reads the environment.
        mDraroNexApp = (DiagnosticApplication) mContext.getApplication();
        mDraroNexApp.getEnvironmentBuilder().setContext(mContext);
        startCheckInstalledPackage();
    }

    /**
     * Looks only at the root's direct entries. If any file is cleaned up, it shows a popup and
     * stops, and the chain resumes only when that popup's OK is tapped. With no matches, no root,
     * or an exception, it goes straight to startCoreBiz.
     */
    private void startCheckInstalledPackage() {
        try {
            String packageRoot = DiagnosticPackageFileManager.getInstalledPackageRoot(mContext);
            File root = new File(packageRoot);
            if (root.exists()) {
                // Files whose names hold backslash paths are removed together with the package directory they name
                File[] invalidPackageFiles = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().contains("Vehicles\\");
                    }
                });
                if (!ArrayUtil.isArrayNullOrEmpty(invalidPackageFiles)) {
                    for (File file : invalidPackageFiles) {
                        String fileName = file.getName();
                        boolean isDeleteFile = FileUtils.deleteFile(file.getPath());
                        Log.d(StartPage.class.getSimpleName(), "File: " + file.getPath() + ", Delete: " + isDeleteFile);
                        if (!TextUtils.isEmpty(fileName)){
                            // The regex is a single backslash. For example, a file named
                            // Vehicles\A\B\c.dat splits into four parts, so Vehicles/A/B under
                            // packageRoot is deleted too. Names with fewer than three parts lose
                            // only the file itself.
                            String[] split = fileName.split("\\\\");
                            if (split.length >= 3) {
                                String packageRelativePath = split[0] + File.separator + split[1] + File.separator + split[2];
                                boolean isDeleteDir = FileUtils.deleteDirectory(packageRoot + File.separator + packageRelativePath);
                                Log.d(StartPage.class.getSimpleName(), "Package: " + packageRelativePath + ", Delete: " + isDeleteDir);
                            }
                        }
                    }
                    showCheckInstalledPackageResult();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCoreBiz();
    }

    /**
     * If the popup or its OK button cannot be found, it skips the prompt and continues directly.
     */
    private void showCheckInstalledPackageResult() {
        if (mContentView != null
                && mContentView.findViewById(R.id.page_popup) != null) {
            mContentView.findViewById(R.id.page_popup).setVisibility(View.VISIBLE);

            if (mContentView.findViewById(R.id.btn_popup_ok) != null) {
                // This replaces the onClick listener for the rest of the page's life, so later OK
                // taps continue with startCoreBiz instead of rerunning startPageBiz and its
                // cleanup.
                mContentView.findViewById(R.id.btn_popup_ok).setOnClickListener(view -> {
                    mContentView.findViewById(R.id.page_popup).setVisibility(View.INVISIBLE);
                    startCoreBiz();
                });
                ((Button) mContentView.findViewById(R.id.btn_popup_ok)).setText(R.string.button_ok);

                if (mContentView.findViewById(R.id.tv_popup_title) != null) {
                    ((AppCompatTextView) mContentView.findViewById(R.id.tv_popup_title)).setText(R.string.title);
                }
                if (mContentView.findViewById(R.id.tv_popup_content) != null) {
                    ((AppCompatTextView) mContentView.findViewById(R.id.tv_popup_content)).setText(R.string.tips_start_page_check_package_tips);
                }
                return;
            }
        }
        startCoreBiz();
    }

    private void startCoreBiz() {
        // From here the next steps start on a thread-pool thread. The used-channel check runs only
        // when all three conditions hold; otherwise client config comes next.
        ThreadPoolUtil.execute(() -> {
            if (AppUtils.isSMARTBT()
                    && DeviceCompat.isActivated(ContextHolder.getContext())
                    && !DeviceCompat.isChannelActivated()) {
                startCheckUsedChannelBiz();
            } else {
                startGetClientConfigBiz();
            }
        });
    }

    private void startCheckUsedChannelBiz() {
        // The checker is created once and reused. Completion and error both continue to client
        // config, so a failed channel check never stops startup, and the error text is dropped.
        if (mUsedChannelChecker == null) {
            mUsedChannelChecker = new UsedChannelChecker(mDraroNexApp.getEnvironment(), new UsedChannelChecker.OnUsedChannelCheckListener() {
                @Override
                public void onCheckStart() {
                }

                @Override
                public void onCheckCompleted() {
                    startGetClientConfigBiz();
                }

                @Override
                public void onCheckError(String errorMsg) {
                    startGetClientConfigBiz();
                }
            });
        }
        mUsedChannelChecker.checkUsedChannel();
    }

    private void startGetClientConfigBiz() {
        if (mClientConfigController == null) {
            mClientConfigController = new ClientConfigController(mDraroNexApp.getEnvironment());
        }
        // Only onUnzipCompleted moves on to the VCI bin check. The progress and error callbacks
        // are empty, so this step shows no progress.
        mClientConfigController.getClientConfig(new CompressHelper.OnUnzipProgressListener() {
            @Override
            public void onUnzipProgress(int progress) {

            }

            @Override
            public void onUnzipEntryName(String name) {

            }

            @Override
            public void onUnzipError() {

            }

            @Override
            public void onUnzipCompleted() {
                startCheckVciBinFileBiz();
            }
        });
    }

    private void startCheckVciBinFileBiz() {
        if (mVciBinFileChecker == null) {
            mVciBinFileChecker = new VciBinFileChecker(mDraroNexApp.getEnvironment());
        }
        // Same pattern as client config: completion alone advances to the local package install.
        mVciBinFileChecker.checkVciBinFile(new CompressHelper.OnUnzipProgressListener() {
            @Override
            public void onUnzipProgress(int progress) {

            }

            @Override
            public void onUnzipEntryName(String name) {

            }

            @Override
            public void onUnzipError() {

            }

            @Override
            public void onUnzipCompleted() {
                startInstallLocalPackageBiz();
            }
        });
    }

    private void startInstallLocalPackageBiz() {
        if (mLocalPackageInstaller == null) {
            mLocalPackageInstaller = new LocalPackageInstaller();
        }
        // This is the first step whose progress is shown; each percent is posted as
        // LOCAL_PACKAGE_INSTALL. The error callback is empty.
        mLocalPackageInstaller.installPackage(new OnUnzipProgressListener() {
            @Override
            public void onUnzipProgress(int progress) {
                updatePageUi(LOCAL_PACKAGE_INSTALL, progress);
            }

            @Override
            public void onUnzipEntryName(String name) {

            }

            @Override
            public void onUnzipError() {

            }

            @Override
            public void onUnzipCompleted() {
                startInstallUIBiz(false);
            }
        });
    }

    private void startInstallUIBiz(boolean isRestore) {
        // The installer and ApplicationContext are created on the first call only, so a retry
        // reuses them.
        if (mUIPackageInstaller == null) {
            mUIPackageInstaller = new UIPackageInstaller(mDraroNexApp.getEnvironment());
            initApplicationContext();
        }
        mUIPackageInstaller.installLatestUI(isRestore, new CompressHelper.OnUnzipProgressListener() {
            @Override
            public void onUnzipProgress(int progress) {
                updatePageUi(isRestore ? UI_VERSION_UPGRADE_RESTORING : UI_VERSION_UPGRADE, progress);
            }

            @Override
            public void onUnzipEntryName(String name) {

            }

            @Override
            public void onUnzipError() {
                // Each error calls this method again with isRestore true, reusing the same
                // installer and switching the tip to the restoring text.
                startInstallUIBiz(true);
            }

            @Override
            public void onUnzipCompleted() {
                Log.e("PluginCore", "onUnzipCompleted=====" + Thread.currentThread().getName());
                startLoadMainPageBiz();
            }
        });
    }

    private void initApplicationContext() {
        // applicationContext is a static field on DiagnosticApplicationPlugin, so it is built and
        // started only while that field is null, even across StartPage instances. Detection starts
        // immediately, passing 1500, only when the device reports as activated.
        if (DiagnosticApplicationPlugin.applicationContext == null) {
            Log.d("PluginCore", "initApplicationContext>>>>>>>>>>>>>>>>>>>");
            DiagnosticApplicationPlugin.applicationContext = new ApplicationContext(mDraroNexApp.getEnvironmentBuilder());
            DiagnosticApplicationPlugin.applicationContext.start();
            if (DeviceCompat.isActivated(DiagnosticApplicationPlugin.applicationContext.getContext())) {
                DiagnosticApplicationPlugin.applicationContext.getLegacyVCIDetector().startDetectImmediately(1500);
            }
        }
    }

    /**
     * Runs on whichever thread delivered onUnzipCompleted. It asks the activity to load the main
     * page, then hides progress and tip through the handler 1000 ms later; nothing happens if
     * mContext is null.
     */
    private void startLoadMainPageBiz() {
        if (mContext != null) {
            mContext.loadMainPage();
            if (mUIHandler == null) {
                return;
            }
            mUIHandler.sendEmptyMessageDelayed(LOADING_MAIN_PAGE, 1000);
        }
    }
}
