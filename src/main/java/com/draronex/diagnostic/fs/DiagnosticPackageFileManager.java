/*
 * Resolves where diagnostic packages are cached, downloaded and installed, and reads and writes
 * small text files. The Context overloads choose the root. It is the fixed "/diagnose/Draronex"
 * when Utils.isSecurePartitionValid() holds, and otherwise the app's internal files directory.
 * That root goes to a String overload that appends "Diagnosis/<subdir>". Of the path methods, only
 * the package cache directory and the operating-record path create folders; the others only
 * compose strings. saveFile writes on its own thread, so callers get no completion signal.
 */
package com.draronex.diagnostic.fs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.draronex.diagnostic.fwcom.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Locale;

public final class DiagnosticPackageFileManager {

    /**
     * Because this is true, each "isSecurePartitionValid() && USE_RELEASE_PATH_FOREVER" test
     * depends only on the secure-partition check.
     */
    private static final boolean USE_RELEASE_PATH_FOREVER = true;

    public static final String INSTALLED_PAKCAGE_CACHE_DIR = "packcache";

    public static String getInstalledPackageCacheDir(String packageRoot) {
        String installedPackageCacheDir;

        if (packageRoot.endsWith("/")) {
            installedPackageCacheDir = packageRoot + "Diagnosis/" + INSTALLED_PAKCAGE_CACHE_DIR;
        } else {
            installedPackageCacheDir = packageRoot + "/" + "Diagnosis/" + INSTALLED_PAKCAGE_CACHE_DIR;
        }

        // mkdir creates only the last level, so "Diagnosis" must already exist under the root. Its
        // result is ignored, and the path is returned whether or not the folder was made.
        File file = new File(installedPackageCacheDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return installedPackageCacheDir;
    }

    public static String getInstalledPackageCacheDir(Context context) {
        // When the secure partition is valid, the root is fixed at "/diagnose/Draronex". Otherwise it
        // is the app's internal files directory.
        if (Utils.isSecurePartitionValid()) {
            return getInstalledPackageCacheDir("/diagnose/Draronex");
        } else {
            return getInstalledPackageCacheDir(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                    context.getFilesDir().getPath() : context.getFilesDir().getAbsoluteFile().getPath());
        }
    }

    public static final String INSTALLED_PAKCAGE_CACHE_FILE_NAME = "installedpackages.json";

    /**
     * Creates the cache directory as a side effect, e.g. root "/sdcard" yields
     * "/sdcard/Diagnosis/packcache/installedpackages.json".
     */
    public static String getInstalledPackageCacheFile(String packageRoot) {
        return getInstalledPackageCacheDir(packageRoot) + "/" + INSTALLED_PAKCAGE_CACHE_FILE_NAME;
    }

    //安装包缓存文件
    public static String getInstalledPackageCacheFile(Context context) {
        return getInstalledPackageCacheDir(context) + "/" + INSTALLED_PAKCAGE_CACHE_FILE_NAME;
    }

    /**
     * Delegates to the Context overload, so it resolves the same secure-or-internal location as
     * getInstalledPackageCacheFile(Context).
     */
    public static String getInstalledPackageCacheFileFromExternalStorage(Context context) {
        return getInstalledPackageCacheFile(context);
    }

    public static final String DOWNLOAD_PACKAGE_CACHE_DIR = "Download";

    //下载包缓存目录
    public static String getDownloadPackageCacheDir(String packageRoot) {
        String downloadPackageCacheDir;
        if (packageRoot.endsWith("/")) {
            downloadPackageCacheDir = packageRoot + "Diagnosis/" + DOWNLOAD_PACKAGE_CACHE_DIR;
        } else {
            downloadPackageCacheDir = packageRoot + "/" + "Diagnosis/" + DOWNLOAD_PACKAGE_CACHE_DIR;
        }

        return downloadPackageCacheDir;
    }

    //下载包缓存目录
    public static String getDownloadPackageCacheDir(Context context) {
        // Unlike the cache directory, nothing is created here; callers must make the folder
        // themselves.
        if (Utils.isSecurePartitionValid() && USE_RELEASE_PATH_FOREVER) {
            return getDownloadPackageCacheDir("/diagnose/Draronex");
        } else {
            return getDownloadPackageCacheDir(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                    context.getFilesDir().getPath() : context.getFilesDir().getAbsoluteFile().getPath());
        }
    }

    /**
     * Same result as getDownloadPackageCacheDir(Context).
     */
    public static String getDownloadPackageCacheFromExternalStorage(Context context) {
        return getDownloadPackageCacheDir(context);
    }

    //安装包根目录
    public static String getInstalledPackageRoot(Context context) {
        // Gives "/diagnose/Draronex/DRARONEX" on a valid secure partition, otherwise the internal
        // or external root from getInstalledPackageInternalRoot.
        if (Utils.isSecurePartitionValid() && USE_RELEASE_PATH_FOREVER) {
            return getInstalledPackageSecureRoot();
        } else {
            return getInstalledPackageInternalRoot(context);
        }
    }

    /**
     * The initial value is overwritten in both branches. The package name is compared after
     * upper-casing, so "a30uk" also matches. The result ends in "/DRARONEX", e.g. "<files
     * dir>/DRARONEX".
     */
    public static String getInstalledPackageInternalRoot(Context context) {
        String packageRoot = Environment.getExternalStorageDirectory().getPath();
        //获取当前应用的包名并转换为大写形式。
        String packageName = AppUtils.getPackageName(context).toUpperCase(Locale.ENGLISH);
        //包名含有“A30UK”时使用外部存储根目录，否则使用应用私有目录
        if (packageName.contains("A30UK")) {
            packageRoot = Environment.getExternalStorageDirectory().getPath();
        } else {
            packageRoot = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                    context.getFilesDir().getPath() : context.getFilesDir().getAbsoluteFile().getPath();
        }
        packageRoot += "/DRARONEX";

        return packageRoot;
    }

    /**
     * Delegates to getInstalledPackageRoot, so the result can be the secure root.
     */
    public static String getInstalledPackageExternalRoot(Context context) {
        return getInstalledPackageRoot(context);
    }

    public static String getInstalledPackageSecureRoot() {
        return "/diagnose/Draronex/DRARONEX";
    }

    public static String getExternalRoot(Context context) {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Any API level above 21 uses the internal files directory. The result always ends in a
        // separator, e.g. "<files dir>/Diagnosis/".
        if (Build.VERSION.SDK_INT > 21) {
            root = context.getFilesDir().getPath();
        }

        return root + "/Diagnosis" + File.separator;
    }

    public static String getOperatingRecordPath(Context context) {
        String path = getExternalRoot(context);
        // Since getExternalRoot already ends in a separator, this gives
        // "<root>/Diagnosis/.nomedia/OperatingRecord". mkdirs creates every missing level, and a
        // failure goes unreported.
        path += ".nomedia" + File.separator + "OperatingRecord";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static void saveFile(final String fileWriteContent, final String savaPath) {
        // Each call starts a new thread and returns at once. The caller cannot tell when the write
        // finishes or whether it failed, because exceptions are only printed.
        new Thread() {
            @Override
            public void run() {
                String filePath = savaPath;
                // The parent folder is the text before the last "/", e.g. "/a/b/c.json" gives
                // "/a/b". A path with no "/" makes substring throw here, before the try block.
                String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                if (!new File(dirPath).exists()) {
                    new File(dirPath).mkdirs();
                }
                File file = new File(savaPath);
                try {
                    // FileWriter replaces any existing content of the file rather than appending.
                    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                    for (int i = 0; i < fileWriteContent.length(); i++) {
                        bw.write(fileWriteContent.charAt(i));
                    }
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static String readLocalJson(String path) {
        String mJson = "";
        try {
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            // The buffer is sized from available() and filled with a single read call, then
            // decoded as UTF-8. A missing file or any exception yields "".
            InputStream in = new FileInputStream(path);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            mJson = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJson;
    }
}
