/*
 * Keeps VCI firmware .bin files in a bins folder under the app's internal files directory current
 * from three sources in a fixed chain. checkVciBinFile first moves .bin files out of a
 * Diagnosis/vci folder on external storage; only if none are found does it copy newer top-level
 * .bin assets. After that, when the network is up, it fetches the server's firmware list, saves it
 * as the VCI profile and downloads files whose MD5 differs, restoring the asset copy after failed
 * attempts. The listener's onUnzipCompleted is called at the end of whichever branch runs.
 */
package com.peldatix.splash.biz;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.dcloud.VciCheckService;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.VCIVersionResult;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.TempFile;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.net.HttpHelper;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.VCIProfile;
import com.draronex.settings.VCIProfileStorage;
import com.ralmezo.platform.MyExportEnvironment;

import java.io.File;
import java.util.List;

public class VciBinFileChecker {
    private static final String TAG = "StartPage";

    private ApplicationEnvironment environment;
    /**
     * Created in the constructor so later copies and downloads always have a target directory.
     */
    private String binRootPath;

    public VciBinFileChecker(ApplicationEnvironment env) {
        this.environment = env;
        this.binRootPath = ContextHolder.getContext().getFilesDir().getAbsolutePath() + "/bins";
        FileUtils.createDir(binRootPath);
    }

    //1. 检查外部vci升级文件
    //2. 检查内置vci专用升级文件
    //3. 检查vci升级
    public void checkVciBinFile(CompressHelper.OnUnzipProgressListener listener){
        //check vci firmware from external storage
        updateVciBinFileFormExternalStorage(listener);
    }

    private void updateVciBinFileFormExternalStorage(CompressHelper.OnUnzipProgressListener listener){
        boolean isDone = false;
        // Below Android 6 the shared external storage root is used, otherwise the app-specific
        // external directory; the drop folder is <root>/Diagnosis/vci.
        String externalStorageDir = DeviceUtil.isAndroidBelow6()
                ? Environment.getExternalStorageDirectory().getPath()
                : ContextHolder.getContext().getExternalFilesDir(null).getPath();
        String vciBackupUpdateDir = externalStorageDir + File.separator + "Diagnosis" + File.separator + "vci";

        File vciBackupUpdateDirHandle = new File(vciBackupUpdateDir);
        if(vciBackupUpdateDirHandle.exists()){
            Log.i(TAG, "-----check external vci bin file start.");
            // Only regular files ending exactly in .bin or .BIN are taken; a suffix like .Bin is
            // skipped.
            File[] vciBinFiles = vciBackupUpdateDirHandle.listFiles(pathname -> pathname != null && pathname.isFile() && !TextUtils.isEmpty(pathname.getName()) && (pathname.getName().endsWith(".bin") || pathname.getName().endsWith(".BIN")));
            isDone = vciBinFiles != null && vciBinFiles.length > 0;
            if(isDone){
                Log.i(TAG, "-----check external vci bin file count: " + vciBinFiles.length);
                for(int i=0; i<vciBinFiles.length; i++){
                    Log.i(TAG, "-----check external vci bin update " + vciBinFiles[i].getName());
                    String fromFilePath = vciBinFiles[i].getAbsolutePath();
                    String toFilePath = binRootPath + File.separator + vciBinFiles[i].getName();
                    // The old copy is deleted before copying and the source is deleted after, so
                    // each file is moved rather than duplicated.
                    FileUtils.deleteFile(toFilePath);
                    FileUtils.copyFile(fromFilePath, toFilePath);
                    FileUtils.deleteFile(fromFilePath);
                }
                if(listener != null){
                    listener.onUnzipCompleted();
                }
            }
            Log.i(TAG, "-----check external vci bin file completed.");
        }
        // Embedded and online checks run only when no external .bin file was moved.
        if(!isDone){
            updateVciBinFileFormEmbedded(listener);
        }
    }

    private void updateVciBinFileFormEmbedded(CompressHelper.OnUnzipProgressListener listener){
        AssetManager assets = ContextHolder.getContext().getResources().getAssets();
        try {
            Log.i(TAG, "-----check embedded vci bin file start.");
            // Only the top level of the assets is listed; each name is filtered by
            // isVciBinFileNeedUpdateFormEmbedded.
            String[] fileNames  = assets.list("");
            if(fileNames != null && fileNames.length != 0)
            {
                Log.i(TAG, "-----check embedded vci bin file count: " + fileNames.length);
                for(int i=0; i< fileNames.length; i++){
                    {
                        if(isVciBinFileNeedUpdateFormEmbedded(fileNames[i]))
                        {
                            Log.i(TAG, "-----check embedded vci bin update " + fileNames[i]);
                            FileUtils.copyAssetsFile(assets, fileNames[i], binRootPath, fileNames[i]);
                        }
                    }
                }
            }
            Log.i(TAG, "-----check embedded vci bin file completed.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the online step even if the asset scan threw.
        updateVciBinFileFormOnline(listener);
    }

    /**
     * True for a .bin name with no local copy, or when the asset's firmware version is strictly
     * greater: local 5 vs asset 6 copies, 6 vs 6 does not.
     */
    private boolean isVciBinFileNeedUpdateFormEmbedded(String fileName){
        if(TextUtils.isEmpty(fileName)){
            return false;
        }

        if(!fileName.endsWith(".bin") && !fileName.endsWith(".BIN")){
            return false;
        }

        String fileAbsolutePath = binRootPath + File.separator + fileName;
        if(!FileUtils.fileExists(fileAbsolutePath)){
            return true;
        }

        boolean bUpdate = false;
        int curVersion = MyExportEnvironment.getVciFirmwareVersionForPath(fileName, fileAbsolutePath);
        int newVersion = MyExportEnvironment.getVciFirmwareVersionForAssets(fileName);
        if(curVersion < newVersion){
            bUpdate =  true;
        }
        return bUpdate;
    }

    /**
     * Downloads VCI firmware files whose MD5 differs from the server's list,
     * retrying up to three times and falling back to the embedded version on failure.
     *
     * @param listener
     */
    private void updateVciBinFileFormOnline(CompressHelper.OnUnzipProgressListener listener){
        if(environment != null && environment.isNetworkAvailable()){
            Log.i(TAG, "-----check online vci bin file start.");
            VciCheckService vciCheckService = new VciCheckService(environment.getSettings().getModelProfile().getVciCheckingVerUri());
            OperatingResult<List<VCIVersionResult.BinsInfo>> operation = vciCheckService.getRemoteLatestVciInfo();
            // The server list replaces the saved VCI profile before any download, so the profile
            // follows the server even if downloads fail.
            if(operation != null && operation.ErrorCode == 0 && operation.Result != null && operation.Result.size() > 0){
                VCIProfile vciProfile = new VCIProfile();
                vciProfile.setVciConfigs(operation.Result);
                VCIProfileStorage.saveVCIProfile(vciProfile);

                Log.i(TAG, "-----check online vci bin file count: " + operation.Result.size());
                for(int i=0; i<operation.Result.size(); i++){
                    // The network is rechecked per file, so a lost connection skips the remaining
                    // files.
                    if(environment != null && environment.isNetworkAvailable()){
                        VCIVersionResult.BinsInfo info = operation.Result.get(i);
                        // The expected local file is binRootPath plus the name
                        // TempFile.getUrlFileNameEx takes from the URL; a mismatch in name would
                        // look like a missing file.
                        String fileName = TempFile.getUrlFileNameEx(info.getUrl());
                        String fileAbsolutePath = binRootPath + File.separator + fileName;
                        File newFile = new File(fileAbsolutePath);
                        boolean bDeleteOldVciFile = false;
                        if(!newFile.exists()){
                            bDeleteOldVciFile = true;
                        }
                        else {
                            if(!FileUtils.calculateFileMD5(newFile, 4096).equalsIgnoreCase(info.getMd5())){
                                bDeleteOldVciFile = true;
                            }
                        }
                        if(bDeleteOldVciFile){
                            Log.i(TAG, "-----check online vci bin update " + fileName + ", time 1");
                            int tryTimes = 0;
                            boolean downloadOk = false;
                            // At most three attempts; a missing file, an MD5 mismatch or an
                            // HttpException each use one, and losing the network ends the loop as
                            // a failure.
                            while(tryTimes < 3){
                                try {
                                    if(environment != null && !environment.isNetworkAvailable()){
                                        break;
                                    }
                                    tryTimes ++;
                                    HttpHelper.downloadFlawlessFile(info.getUrl(), binRootPath, null);
                                    File curFile = new File(fileAbsolutePath);
                                    if(!curFile.exists()){
                                        continue;
                                    }

                                    if(!FileUtils.calculateFileMD5(curFile, 4096).equalsIgnoreCase(info.getMd5())){
                                        Log.i(TAG, "-----check online vci bin update " + fileName + ", time 1 error, md5 different.");
                                        continue;
                                    }
                                    downloadOk = true;
                                    break;
                                } catch (HttpHelper.HttpException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A mismatched or partial file is removed first, so
                            // isVciBinFileNeedUpdateFormEmbedded then accepts any .bin asset of
                            // that name.
                            if(!downloadOk){
                                Log.i(TAG, "-----check online vci bin update " + fileName +", time 1 error, restore to embedded version.");
                                FileUtils.deleteFile(fileAbsolutePath);
                                restoreVciBinFileFromEmbedded(fileName);
                            }
                        }
                    }
                }
            }
            Log.i(TAG, "-----check online vci bin file completed.");
        }
        if(listener != null){
            listener.onUnzipCompleted();
        }
    }

    /**
     * Copies only the asset whose name matches exactly; when no such top-level asset exists, the
     * bins folder is left without the file.
     */
    protected void restoreVciBinFileFromEmbedded(String fileName){
        String[] fileNames = null;
        AssetManager assets = ContextHolder.getContext().getResources().getAssets();
        try {
            fileNames  = assets.list("");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(fileNames == null || fileNames.length == 0){
            return;
        }

        for(int i=0; i<fileNames.length; i++){
            if(fileNames[i].equals(fileName)){
                if(isVciBinFileNeedUpdateFormEmbedded(fileName)){
                    FileUtils.copyAssetsFile(assets, fileName, binRootPath, fileName);
                }
                break;
            }
        }
    }
}
