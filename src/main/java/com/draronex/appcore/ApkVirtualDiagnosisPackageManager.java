/*
 * Maps virtual package codes for outside helper apps (screen recorder, OBD preview, PDF reader,
 * product manual) and an ECU_PICT directory onto DiagnosticPackageInfo entries, Android package
 * names, cloud download ids and launch actions. appendApkVirtualPackages decides from the model
 * and user profiles which entries to list; each builder fills in the code, the user's culture and
 * a placeholder icon path. getVirtualPackageDownloadUrl turns a code into a cloud application id
 * and resolves its URL through detectVirtualPackageDownloadUrl, which caches successful lookups in
 * one static map shared by all callers. runVirtualPackage turns a code into a package name and
 * starts that app, except the product manual, which is only checked as a local file.
 */
package com.draronex.appcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.draronex.dcloud.ResourceCloudService;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.settings.ModelProfile;
import com.draronex.settings.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members; cloudResources is its only mutable state.
 */
public class ApkVirtualDiagnosisPackageManager {
    //endoscope
    public static final String VIRTUAL_PACKAGE_CODE_SCREENRECORDER = "LXH_VIR_SCREENRECORDER";
    /**
     * Android package launched and version-checked for the screen recorder code; the _CODE
     * constant below is the separate id sent to the cloud resource service.
     */
    private static final String VIRTUAL_PACKAGE_NAME_SCREENRECORDER = "com.drarilor.endoscope";
    private static final String VIRTUAL_PACKAGE_NAME_SCREENRECORDER_CODE = "diagnosisEndoscope_APP_AND";
    //OBD预览
    public static final String VIRTUAL_PACKAGE_CODE_OBD_PREVIEW = "LXH_VIR_OBDPREVIEW";
    /**
     * Also the only package named as exclusive by killExclusiveApps.
     */
    private static final String VIRTUAL_PACKAGE_NAME_OBD_PREVIEW = "com.ralmezo.padpreview";
    private static final String VIRTUAL_PACKAGE_NAME_OBD_PREVIEW_CODE = "PADOBDPRE_APP_AND";
    //ECU_PICT
    public static final String VIRTUAL_PACKAGE_CODE_ECU_PICT = "ECU_PICT";
    //PDF reader
    public static final String VIRTUAL_PACKAGE_CODE_PDF_READER = "LXH_VIR_PDF_READER";
    /**
     * One package name serves both PDF reader cloud ids; getVirtualPackageDownloadUrl picks the id
     * from the device model.
     */
    private static final String VIRTUAL_PACKAGE_NAME_PDF_READER = "com.diagnosishelper.A30ProPdfReader";
    private static final String VIRTUAL_PACKAGE_NAME_PDF_READER_CODE_A30PRO = "A30PROPdfReader_APP_AND";
    private static final String VIRTUAL_PACKAGE_NAME_PDF_READER_CODE_PS701PRO = "PS701PROPdfReader_APP_AND";
    //product manual
    public static final String VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL = "LXH_VIR_PDF_FILE";
    /**
     * Returned by getVirtualPackageName only; runVirtualPackage does not launch it but checks the
     * local manual file instead.
     */
    private static final String VIRTUAL_PACKAGE_NAME_PRODUCT_MANUAL = "com.peldatix.product.manual";

    /**
     * Successful (code 0) cloud lookups keyed by cloud application id; failed results are not
     * stored, so they are retried on the next call. Only the synchronized
     * detectVirtualPackageDownloadUrl reads or writes it.
     */
    private static Map<String, StateResult<String>> cloudResources = new HashMap<>();

    /**
     * The entry carries only the code, the current user culture and a placeholder icon path; no
     * entry assembly is set.
     */
    public static DiagnosticPackageInfo buildEndoscopePackageInfo(ApplicationContext applicationContext) {
        DiagnosticPackageInfo virtualPackageInfo = new DiagnosticPackageInfo();
        virtualPackageInfo.setApplicationId(VIRTUAL_PACKAGE_CODE_SCREENRECORDER);
        virtualPackageInfo.setSelectedCulture(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture());
        virtualPackageInfo.setIconPath("ignored");
        return virtualPackageInfo;
    }

    public static DiagnosticPackageInfo buildOBDPreviewPackageInfo(ApplicationContext applicationContext) {
        DiagnosticPackageInfo virtualPackageInfo = new DiagnosticPackageInfo();
        virtualPackageInfo.setApplicationId(VIRTUAL_PACKAGE_CODE_OBD_PREVIEW);
        virtualPackageInfo.setSelectedCulture(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture());
        virtualPackageInfo.setIconPath("ignored");
        return virtualPackageInfo;
    }

    /**
     * The only builder that sets a non-null entry assembly, namely the absolute path of the
     * ECU_PICT directory found by appendApkVirtualPackages.
     */
    public static DiagnosticPackageInfo buildECUPICTPackageInfo(ApplicationContext applicationContext, String path) {
        DiagnosticPackageInfo virtualPackageInfo = new DiagnosticPackageInfo();
        virtualPackageInfo.setEntryAssembly(path);
        virtualPackageInfo.setApplicationId(VIRTUAL_PACKAGE_CODE_ECU_PICT);
        virtualPackageInfo.setSelectedCulture(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture());
        virtualPackageInfo.setIconPath("ignored");
        return virtualPackageInfo;
    }

    /**
     * Produces the same entry for every model; the model-specific cloud id is chosen later in
     * getVirtualPackageDownloadUrl.
     */
    public static DiagnosticPackageInfo buildPDFReaderPackageInfo(ApplicationContext applicationContext) {
        DiagnosticPackageInfo virtualPackageInfo = new DiagnosticPackageInfo();
        String model = DeviceCompat.getModel(applicationContext.getContext());
        if (!TextUtils.isEmpty(model)) {
            model.toUpperCase(Locale.ENGLISH).equals("PS701PRO");
        }
        virtualPackageInfo.setApplicationId(VIRTUAL_PACKAGE_CODE_PDF_READER);
        virtualPackageInfo.setSelectedCulture(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture());
        virtualPackageInfo.setIconPath("ignored");
        return virtualPackageInfo;
    }

    /**
     * The manual's location is not stored here; getProductManualLocalFilePath resolves it when the
     * entry is run.
     */
    public static DiagnosticPackageInfo buildProductManualPackageInfo(ApplicationContext applicationContext) {
        DiagnosticPackageInfo virtualPackageInfo = new DiagnosticPackageInfo();
        virtualPackageInfo.setEntryAssembly(null);
        virtualPackageInfo.setApplicationId(VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL);
        virtualPackageInfo.setSelectedCulture(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture());
        virtualPackageInfo.setIconPath("ignored");
        return virtualPackageInfo;
    }

    /**
     * 虚拟组件状态探测
     */
    public static synchronized String detectVirtualPackageDownloadUrl(ApplicationContext applicationContext, String applicationId) {
        // A cached code-0 result returns its URL with no network call; otherwise, when the network
        // is up, the cloud service is asked and a code-0 answer is cached. Returns null when
        // offline or on any non-zero or null result. Because the method is synchronized,
        // concurrent callers wait for each other's network call.
        StateResult<String> stateResult = null;
        if (cloudResources.containsKey(applicationId)) {
            stateResult = cloudResources.get(applicationId);
        }
        String downloadUrl = null;
        if (stateResult != null && stateResult.code == 0) {
            downloadUrl = stateResult.data;
        } else {
            if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                ResourceCloudService fileService = new ResourceCloudService(applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudResRequestUri());
                fileService.setTest(applicationContext.getEnvironmentBuilder().getEnvironment().isDebug());
                // The two numbers are timeouts passed to the cloud service, in the units it
                // defines.
                stateResult = fileService.checkLatestResource(applicationId, 2000, 5000);
                if (stateResult != null && stateResult.code == 0) {
                    downloadUrl = stateResult.data;
                    cloudResources.put(applicationId, stateResult);
                }
            }
        }
        return downloadUrl;
    }

    //第三方Apk虚拟Package
    public static List<DiagnosticPackageInfo> appendApkVirtualPackages(ApplicationContext applicationContext) {
        // If any profile lookup throws, the exception is printed and the entries added before it
        // are still returned, so the result is never null.
        List<DiagnosticPackageInfo> virtualPackageInfos = new ArrayList<>();
        //OBD Preview
        try {
            ModelProfile modelProfile = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile();
            UserProfile userProfile = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile();

            // ECU-flash builds skip both the OBD preview and screen recorder entries; OBD preview
            // also needs the culture to be exactly zh-CN.
            if (!ModelProfile.isDiagnosisEcuFlash()) {
                if (modelProfile.getSupportOBDPreview() && "zh-CN".equals(userProfile.getCulture())) {
                    virtualPackageInfos.add(buildOBDPreviewPackageInfo(applicationContext));
                }
                // A null support flag counts as false.
                if (modelProfile.getSupportEndoscope() != null && modelProfile.getSupportEndoscope()) {
                    virtualPackageInfos.add(buildEndoscopePackageInfo(applicationContext));
                }
            }
            // Debug builds look under the external installed-package root, release builds under
            // the internal one, so ECU_PICT must sit in the root matching the build.
            String downloadPackageRootPath = applicationContext.getEnvironmentBuilder().getEnvironment().isDebug()
                    ? DiagnosticPackageFileManager.getInstalledPackageExternalRoot(applicationContext.getContext())
                    : DiagnosticPackageFileManager.getInstalledPackageRoot(applicationContext.getContext());
            // For a root R the path is R/ECU_PICT; exists() is true for a plain file too, so any
            // item of that name adds the entry.
            File ecuPictDirectory = new File(downloadPackageRootPath + "/" + VIRTUAL_PACKAGE_CODE_ECU_PICT);
            if (ecuPictDirectory.exists()) {
                virtualPackageInfos.add(buildECUPICTPackageInfo(applicationContext, ecuPictDirectory.getAbsolutePath()));
            }
            if (modelProfile.getA30SeriesApp() != null && modelProfile.getA30SeriesApp()) { //PDF Reader
                virtualPackageInfos.add(buildPDFReaderPackageInfo(applicationContext));
            }
            if (modelProfile.getSupportPDFFile() != null && modelProfile.getSupportPDFFile()) { //Product Manual
                virtualPackageInfos.add(buildProductManualPackageInfo(applicationContext));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualPackageInfos;
    }

    //启动虚拟组件
    public static boolean runVirtualPackage(ApplicationContext applicationContext, String virtualPackageCode) {
        // Returns true only when an installed package was launched or, for the product manual,
        // when its local file exists; the manual is not opened here. ECU_PICT and unknown codes
        // keep an empty name and return false.
        if (TextUtils.isEmpty(virtualPackageCode)) {
            return false;
        }
        String virtualPackageName = "";
        switch (virtualPackageCode) {
            case VIRTUAL_PACKAGE_CODE_SCREENRECORDER:
                virtualPackageName = VIRTUAL_PACKAGE_NAME_SCREENRECORDER;
                // The screen recorder needs version code 4 or higher; an installed version 3
                // returns false without launching.
                if (AppUtils.getVersionCode(applicationContext.getContext(), virtualPackageName) < 4) {
                    return false;
                }
                break;
            case VIRTUAL_PACKAGE_CODE_OBD_PREVIEW:
                virtualPackageName = VIRTUAL_PACKAGE_NAME_OBD_PREVIEW;
                break;
            case VIRTUAL_PACKAGE_CODE_PDF_READER:
                virtualPackageName = VIRTUAL_PACKAGE_NAME_PDF_READER;
                break;
            case VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL:
                String filePath = getProductManualLocalFilePath(applicationContext, virtualPackageCode);
                return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        }
        if (TextUtils.isEmpty(virtualPackageName)) {
            return false;
        }
        boolean success = false;
        // openAppByPkgName's return value is not used; success reflects only that the package is
        // installed.
        if (AppUtils.isPackageExists(applicationContext.getContext(), virtualPackageName)) {
            openAppByPkgName(applicationContext.getContext(), virtualPackageName);
            success = true;
        }
        return success;
    }

    //取得产品说明书的本地文件路径
    public static String getProductManualLocalFilePath(ApplicationContext applicationContext, String applicationId) {
        // Lookup order: preference keyed by id plus uppercase culture, then the remote manual
        // value if online, then preference keyed by id alone.
        String filePath = "";
        String userProfileLanguage = "";
        try {
            // For id LXH_VIR_PDF_FILE and culture zh-CN the key becomes LXH_VIR_PDF_FILE_ZH-CN; if
            // the settings chain throws, the language stays empty and the key ends in a bare
            // underscore.
            userProfileLanguage = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture().toUpperCase(Locale.ENGLISH);
        } catch (Exception ignored) {
        }
        SharedPreferencesHelper prefer = SharedPreferencesHelper.getInstance().setFileName("DRARONEX");
        filePath = prefer.get(applicationId + "_" + userProfileLanguage, "");
        if (TextUtils.isEmpty(filePath)) {
            if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                filePath = applicationContext.getApplicationUpdater().getRemoteProductManual();
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = prefer.get(applicationId, "");
        }
        // Only the last path segment is kept and placed in the app's external Downloads directory,
        // so x/y/manual.pdf becomes <downloads>/manual.pdf. Existence is not checked here;
        // runVirtualPackage does that.
        if (!TextUtils.isEmpty(filePath)) {
            String downloadDirectory = applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            return downloadDirectory + "/" + fileName;
        }
        // Reached when all three lookups gave an empty value.
        return null;
    }

    // 杀死互斥App
    public static void killExclusiveApps(Context context) {
        // Only the OBD preview package is treated as exclusive.
        killAppsOnDraronexPadOnly(context, new String[]{VIRTUAL_PACKAGE_NAME_OBD_PREVIEW});
    }

    /**
     * The product manual bypasses the cloud cache and returns the updater's remote manual value
     * directly; ECU_PICT, unknown and empty codes give null.
     */
    public static String getVirtualPackageDownloadUrl(ApplicationContext applicationContext, String virtualPackageCode) {
        if (TextUtils.isEmpty(virtualPackageCode)) {
            return null;
        }
        String applicationId = "";
        switch (virtualPackageCode) {
            case VIRTUAL_PACKAGE_CODE_SCREENRECORDER:
                applicationId = VIRTUAL_PACKAGE_NAME_SCREENRECORDER_CODE;
                break;
            case VIRTUAL_PACKAGE_CODE_OBD_PREVIEW:
                applicationId = VIRTUAL_PACKAGE_NAME_OBD_PREVIEW_CODE;
                break;
            case VIRTUAL_PACKAGE_CODE_PDF_READER:
                // The model is compared after English uppercasing, so ps701pro selects the
                // PS701PRO id; any other or empty model selects the A30PRO id.
                String model = DeviceCompat.getModel(applicationContext.getContext());
                if (!TextUtils.isEmpty(model)) {
                    if (model.toUpperCase(Locale.ENGLISH).equals("PS701PRO")) {
                        applicationId = VIRTUAL_PACKAGE_NAME_PDF_READER_CODE_PS701PRO;
                    } else {
                        applicationId = VIRTUAL_PACKAGE_NAME_PDF_READER_CODE_A30PRO;
                    }
                } else {
                    applicationId = VIRTUAL_PACKAGE_NAME_PDF_READER_CODE_A30PRO;
                }
                break;
            case VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL:
                return applicationContext.getApplicationUpdater().getRemoteProductManual();
            default:
                applicationId = "";
                break;
        }
        return !TextUtils.isEmpty(applicationId) ? detectVirtualPackageDownloadUrl(applicationContext, applicationId) : null;
    }

    /**
     * 查询是否为预制包
     */
    public static boolean isApkVirtualDiagnosisPackage(String virtualPackageCode) {
        if (TextUtils.isEmpty(virtualPackageCode)) {
            return false;
        }
        // ECU_PICT is not counted here even though appendApkVirtualPackages can list it.
        boolean isVirtual = false;
        switch (virtualPackageCode) {
            case VIRTUAL_PACKAGE_CODE_OBD_PREVIEW:
            case VIRTUAL_PACKAGE_CODE_SCREENRECORDER:
            case VIRTUAL_PACKAGE_CODE_PDF_READER:
            case VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL:
                isVirtual = true;
                break;
        }
        return isVirtual;
    }

    /**
     * 按code返回包名
     */
    public static String getVirtualPackageName(String virtualPackageCode) {
        if (TextUtils.isEmpty(virtualPackageCode)) {
            return null;
        }
        // Unknown codes, including ECU_PICT, yield null.
        String packageName = null;
        switch (virtualPackageCode) {
            case VIRTUAL_PACKAGE_CODE_SCREENRECORDER:
                packageName = VIRTUAL_PACKAGE_NAME_SCREENRECORDER;
                break;
            case VIRTUAL_PACKAGE_CODE_OBD_PREVIEW:
                packageName = VIRTUAL_PACKAGE_NAME_OBD_PREVIEW;
                break;
            case VIRTUAL_PACKAGE_CODE_PDF_READER:
                packageName = VIRTUAL_PACKAGE_NAME_PDF_READER;
                break;
            case VIRTUAL_PACKAGE_CODE_PRODUCT_MANUAL:
                packageName = VIRTUAL_PACKAGE_NAME_PRODUCT_MANUAL;
                break;
        }
        return packageName;
    }

    /**
     * With a launcher intent, a new MAIN/LAUNCHER intent targets the same activity class; without
     * one, the package name is used as an intent action. Both pass the caller's package as
     * dependPackage. Exceptions, including no matching activity, are printed and the method still
     * returns true.
     */
    public static boolean openAppByPkgName(Context context, final String pkgName) {
        try {
            Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (localIntent != null) {
                String className = localIntent.getComponent().getClassName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the context may not be an activity;
                // RESET_TASK_IF_NEEDED resets an existing task of the target when it is brought
                // forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(pkgName, className));
                intent.putExtra("dependPackage", context.getPackageName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(pkgName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dependPackage", context.getPackageName());
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Null or empty input returns true without broadcasting.
     */
    private static boolean killAppsOnDraronexPadOnly(Context context, String[] pkgs) {
        if (pkgs == null || pkgs.length == 0)
            return true;
        String pkgString = "";
        for (int i = 0; i < pkgs.length; i++) {
            // For {A, B} this builds ;A;B, and substring(1) drops the leading separator to give
            // A;B.
            pkgString += ";" + pkgs[i];
        }
        pkgString = pkgString.substring(1);
        try {
            Intent intent = new Intent();
            // The receiver of this broadcast action is outside this class; a send failure returns
            // false.
            intent.setAction("com.ralmezo.repeltask");
            intent.putExtra("repeltask", pkgString);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
