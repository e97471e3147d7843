/*
 * Path helpers and local file listing for ECU data under the user data directory returned by
 * UserSharedFileManager. The checkLocalExists methods mark remote file entries as present when a
 * file exists at the matching relative path under that directory. createSavePath turns a remote
 * URL into a local directory, with a containment check. The listing methods fill an
 * EcuDataLocalModel with directories and files, filtered by name and optionally recursive, and
 * queryFile does the recursion. Deletion is passed to FileUtils.
 */
package com.draronex.appcore.ecudata;

import android.text.TextUtils;

import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.diagnostic.fs.UserSharedFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

public final class EcuDataUtils {
    public static String getDownloadPath() {
        return UserSharedFileManager.makeSureUserDataDir(ContextHolder.getContext());
    }

    public static String getBackupsPath() {
        String basePath = UserSharedFileManager.makeSureUserDataDir(ContextHolder.getContext());
        // Avoids a doubled slash; e.g. base "/data/u/" gives "/data/u/ECU_DATA/用户数据" and base
        // "/data/u" gives the same.
        if(basePath.endsWith("/"))
            return basePath + "ECU_DATA/用户数据";
        else
            return basePath + "/ECU_DATA/用户数据";
    }

    public static void checkLocalExists(ListFileResult.ObjectSummary[] res) {
        if (res == null || res.length == 0)
            return;
        try {
            for (int j = 0; j < res.length; j++) {
                // The base path is fetched again on each pass of the loop.
                String downloadPath = getDownloadPath();
                // Each entry's url is used as a path relative to the download directory.
                String tmp = downloadPath.endsWith("/") ? downloadPath + res[j].url : downloadPath + File.separator + res[j].url;
                File localFile = new File(tmp);
                if (localFile.exists())
                    res[j].localExists = true;
                else
                    res[j].localExists = false;
            }
        } catch (Exception e) {
            // An exception stops the loop, so entries after the failing one keep their previous
            // localExists values.
            e.printStackTrace();
        }
    }

    public static void checkLocalExists2(List<ECUDataListResult.EcuFilesDTO> res) {
        if (res == null || res.size() == 0)
            return;
        try {
            for (int j = 0; j < res.size(); j++) {
                URI uri = URI.create(res.get(j).getFileName());
                String filepath = uri.getPath();
                // getPath usually starts with "/", so a doubled separator results, and
                // java.io.File collapses it.
                String tmp = UserSharedFileManager.makeSureUserDataDir(ContextHolder.getContext()) + File.separator + filepath;
                File localFile = new File(tmp);
                if (localFile.exists())
                    res.get(j).setLocalExists(true);
                else
                    res.get(j).setLocalExists(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String createSavePath(String remoteObjectUrl) {
        URI uri = URI.create(remoteObjectUrl);
        String filepath = uri.getPath();
        String tmp = "";
        // A non-empty path with no "/" makes lastIndexOf return -1, and substring then throws.
        if (!TextUtils.isEmpty(filepath))
            tmp = filepath.substring(0, filepath.lastIndexOf("/"));
        String path = "";
        if (!TextUtils.isEmpty(tmp)) {
            // Directories under HD_NEW are stored under HD locally, and only the first occurrence
            // is replaced.
            if (tmp.startsWith("/ECUData/HD_NEW/"))
                path = tmp.replaceFirst("/ECUData/HD_NEW/", "/ECUData/HD/");
            else
                path = tmp;
        }
        String basePath = UserSharedFileManager.makeSureUserDataDir(ContextHolder.getContext());
        // No separator is added, because a non-empty path starts with "/"; an empty path yields
        // the base directory itself.
        String resultPath = basePath + path;
        File file = new File(resultPath);
        // Canonical paths resolve ".." segments, so a URL path like "/../../x/f" lands outside the
        // base and throws IllegalArgumentException.
        if (!isInsideDir(new File(basePath), file))
            throw new IllegalArgumentException("Invalid object path: " + remoteObjectUrl);
        // The mkdirs result is not checked, so the returned path may not exist.
        if (!file.exists())
            file.mkdirs();

        return resultPath;
    }

    /**
     * True when the canonical target equals the base or starts with base plus a separator, so
     * "/base2" is not inside "/base"; an IOException gives false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Deprecated
    public static EcuDataLocalModel getLocalBackups(String path) {
        EcuDataLocalModel ecuData = new EcuDataLocalModel();

        // allQuery is true only for a non-empty path with no separator; such a value is a name
        // keyword searched recursively from the backups root, while a value with a separator is a
        // directory to list.
        boolean allQuery = TextUtils.isEmpty(path) || path.contains(File.separator) ? false : true;
        String filePath;
        if (TextUtils.isEmpty(path) || !path.contains(File.separator)) {
            ecuData.parentPath = "";
            filePath = getBackupsPath();
        } else {
            filePath = path;
            ecuData.parentPath = path;
        }

        File fileOrDir = new File(filePath);
        if (fileOrDir.exists()) {
            File[] files = fileOrDir.listFiles();
            // listFiles returns null for a non-directory or an I/O error, and the model then stays
            // empty.
            if (files == null) return ecuData;
            for (File file : files) {
                if (file.isDirectory()) {
                    EcuDataLocalModel.Dir dir = new EcuDataLocalModel.Dir();
                    dir.dirName = file.getName();
                    dir.path = file.getPath();

                    if (allQuery) { //递归查询
                        // Keyword matching here and in queryFile is case-sensitive.
                        if (file.getName().contains(path))
                            ecuData.dirs.add(dir);
                        queryFile(ecuData, file.getPath(), path);
                    } else
                        ecuData.dirs.add(dir);
                } else {

                    // In keyword mode, top-level files whose names lack the keyword are skipped.
                    if (allQuery && !file.getName().contains(path))
                        continue;
                    EcuDataLocalModel.EcuFile ecuFile = new EcuDataLocalModel.EcuFile();
                    ecuFile.fileName = file.getName();
                    ecuFile.filePath = file.getPath();
                    ecuFile.size = file.length();
                    ecuData.files.add(ecuFile);
                }
            }
        }
        return ecuData;
    }

    public static EcuDataLocalModel listLocalBackups(String dirPath, String pathKey, boolean subDirSearch) {
        EcuDataLocalModel ecuData = new EcuDataLocalModel();
        String filePath;
        // An empty dirPath lists the backups root, and parentPath then records that resolved path.
        if (TextUtils.isEmpty(dirPath)) {
            filePath = getBackupsPath();
            dirPath = filePath;
        } else {
            filePath = dirPath;
        }
        ecuData.parentPath = dirPath;

        File fileOrDir = new File(filePath);
        if (fileOrDir.exists()) {
            File[] files = fileOrDir.listFiles();
            if (files == null) return ecuData;
            for (File file : files) {
                // Top-level names are matched case-insensitively, and Locale.ENGLISH keeps the
                // lowercasing independent of the device locale; an empty key accepts every entry.
                if (TextUtils.isEmpty(pathKey) || file.getName().toLowerCase(Locale.ENGLISH).contains(pathKey.toLowerCase(Locale.ENGLISH))) {
                    if (file.isDirectory()) {
                        EcuDataLocalModel.Dir dir = new EcuDataLocalModel.Dir();
                        dir.dirName = file.getName();
                        dir.path = file.getPath();
                        ecuData.dirs.add(dir);
                        // Only directories whose names matched are searched, and queryFile then
                        // matches case-sensitively.
                        if (subDirSearch) {
                            queryFile(ecuData, file.getPath(), pathKey);
                        }
                    } else{
                        EcuDataLocalModel.EcuFile ecuFile = new EcuDataLocalModel.EcuFile();
                        ecuFile.fileName = file.getName();
                        ecuFile.filePath = file.getPath();
                        ecuFile.size = file.length();
                        ecuData.files.add(ecuFile);
                    }
                }
            }
        }
        return ecuData;
    }

    /**
     * Adds every directory and file below basePath whose name contains pathKey, or all of them
     * when pathKey is empty, into the shared ecuData lists.
     */
    private static void queryFile(EcuDataLocalModel ecuData, String basePath, String pathKey) {
        File baseDir = new File(basePath);
        File[] files = baseDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    EcuDataLocalModel.Dir dir = new EcuDataLocalModel.Dir();
                    dir.dirName = file.getName();
                    dir.path = file.getPath();
                    if (!TextUtils.isEmpty(pathKey)) {
                        if (file.getName().contains(pathKey))
                            ecuData.dirs.add(dir);
                    } else {
                        ecuData.dirs.add(dir);
                    }

                    // Recursion goes into each subdirectory even when its name does not match, so
                    // matches deeper down are still found.
                    queryFile(ecuData, file.getPath(), pathKey);
                } else {
                    EcuDataLocalModel.EcuFile ecuFile = new EcuDataLocalModel.EcuFile();
                    ecuFile.fileName = file.getName();
                    ecuFile.filePath = file.getPath();
                    ecuFile.size = file.length();
                    if (!TextUtils.isEmpty(pathKey)) {
                        if (file.getName().contains(pathKey))
                            ecuData.files.add(ecuFile);
                    } else {
                        ecuData.files.add(ecuFile);
                    }
                }
            }
        }
    }

    public static boolean delLocalBackups(String path) {
        // The result is whatever FileUtils.delete reports.
        return FileUtils.delete(path);
    }
}
