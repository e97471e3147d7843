/*
 * Finds .zip packages in a Diagnosis folder and installs them through the application's package
 * manager. The constructor chooses the folder: the shared external storage root before API 23, and
 * the app-specific external files directory from 23 on. It also creates the folder if it is
 * missing. checkout counts the packages, and install hands each one to the installer once the
 * package service reports ready, then asks the local package cache to reload. Both counting and
 * installing go through findPackages.
 */
package com.peldatix;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 本地升级包安装
 */
public class LocalPackageInstaller {
    private static final String TAG = "LocalPackInstaller";
    private static final String UDISK = "/mnt/udisk";
    private File rootFile;


    /**
     * 本地升级包安装（安装sdcard/Diagnosis/包）
     */
    public LocalPackageInstaller() {
        String localPackageRoot;
        Environment.getExternalStorageDirectory().getPath();
        // From API 23 the app-specific directory is used, which Android lets the app read without
        // a storage permission; older versions use the shared storage root.
        if(Build.VERSION.SDK_INT < 23){
            localPackageRoot = Environment.getExternalStorageDirectory().getPath() + "/Diagnosis";
        }else {
            localPackageRoot = ContextHolder.getContext().getExternalFilesDir(null) + "/Diagnosis";
        }

        rootFile = new File(localPackageRoot);
        //判断路径是否存在
        boolean packFolderExists = rootFile.exists();
        if (!packFolderExists) {
            //不存在则创建
            FileUtils.createDir(localPackageRoot);
        }
    }

    /**
     * 检查查看是否有本地安装包
     */
    public int checkout() {
        // Returns 0 when the folder cannot be listed, since File.listFiles returns null for a
        // missing or unreadable directory.
        int num = 0;
        if (rootFile != null) {
            File files[] = findPackages();
            num = files != null ? files.length : 0;
        }
        Log.d(TAG, "local package num:" + num);
        return num;
    }

    /**
     * 安装安装包
     */
    public void install(ApplicationContext context) {
        String rootPath = null;
        // Debug environments use getInstalledPackageExternalRoot and all others use
        // getInstalledPackageRoot. The result is the target root passed to every install call
        // below.
        if(context.getEnvironmentBuilder().getEnvironment().isDebug()){
            rootPath = DiagnosticPackageFileManager.getInstalledPackageExternalRoot(context.getContext());
        }else{
            rootPath = DiagnosticPackageFileManager.getInstalledPackageRoot(context.getContext());
        }

        if (rootFile != null) {
            File files[] = findPackages();
            String filepath = "";
            // At most waitTimes sleeps of waitMills, 500 ms each, about 5 s in all. The wait only
            // happens when at least one package was found.
            int waitTimes = 10;
            int waitMills = 500;
            if (files != null && files.length > 0) {
                //等待dservice准备就绪...
                while (!context.getEnvironmentBuilder().getEnvironment().isDpackServiceAvailable()) {
                    try {
                        Log.d(TAG, "waiting for dpack service available...");
                        Thread.sleep(waitMills);
                    } catch (InterruptedException ignored) {
                    }

                    if ((--waitTimes) <= 0) {
                        //等待dservice超时
                        Log.d(TAG, "dpack service still not available after wait 10 times!");
                        break;
                    }
                }

                // The service is checked again because the loop above also ends on timeout;
                // installs run only if the service became available.
                if (context.getEnvironmentBuilder().getEnvironment().isDpackServiceAvailable()) {
                    for (File file : files) {
                        //安装包
                        filepath = file.getAbsolutePath();
                        Log.d(TAG, "start to install local package " + file.getName());
                        // Packages install one at a time in listFiles order, which is not sorted.
                        // The last two arguments are always false and an empty string.
                        context.getDiagnosticPackageManager().install(filepath, rootPath, false,"");
                    }
                    //重新加载
                    context.getLocalPackageCache().rePushPackages();
                } else {
                    Log.d(TAG, "dpack service still not available after wait 10 times!");
                }
            }
        }
    }

    /**
     * 检查查看是否有本地安装包
     */
    public int checkoutFolderFromUDisk() {
        int num = 0;
        if (rootFile != null) {
            File files[] = findPackages();
            num = files != null ? files.length : 0;
        }
        Log.d(TAG, "local package num:" + num);
        return num;
    }


    public void installFolderFromUDisk(ApplicationContext context, String path) {
    }

    /**
     * Accepts only regular files whose name ends in .zip in any letter case: a.ZIP and b.zip
     * match, but a folder named c.zip or a file named d.zip.bak does not. Locale.ENGLISH keeps the
     * lowercasing stable in locales such as Turkish.
     */
    private File[] findPackages() {
        if (rootFile != null) {
            return rootFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().toLowerCase(Locale.ENGLISH).endsWith(".zip");
                }
            });
        }
        return null;
    }
}
