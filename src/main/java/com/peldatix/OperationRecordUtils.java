/*
 * Migrates diagnosis log files from an older layout into the operation-record store. copyOldRecord
 * parses each .log file under files/DRARONEX/ImmoKeyLog into a DiagnosisLog and appends the
 * results after any records already kept in shared preferences or the backup file.json. The
 * combined list goes to saveRecordTempData, which writes the same JSON to both places so they stay
 * in step.
 */
package com.peldatix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级时将原先的操作记录写入新的文件中
 */
public class OperationRecordUtils {
    /**
     * The old log files are read but never deleted, so running this twice appends the same entries
     * a second time; the order of imported entries follows File.listFiles, which guarantees none.
     */
    public static void copyOldRecord(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();

        String immoKeyLogDir = dir + "/DRARONEX/ImmoKeyLog";
        if (FileUtils.fileExists(immoKeyLogDir)) {
            File immokeyDirFile = new File(immoKeyLogDir);
            File[] listFile = immokeyDirFile.listFiles();

            // Runs when the directory has any entry, even if none ends in .log; then the list
            // stays empty and the existing records are simply rewritten, or "[]" is stored when
            // there were none.
            if (listFile != null && listFile.length > 0) {
                List<DiagnosisLog> immoKeyLogData = new ArrayList<>();
                for (File f : listFile) {
                    try {
                        if (f.getName().endsWith(".log")) {
                            String content = FileUtils.readAllText(f, "UTF-8");
                            // the log JSON follows a fixed 11-character prefix and ends at "flag="
                            DiagnosisLog diagnosisLog = JSON.parseObject(
                                    content.substring(11, content.indexOf("flag=")),
                                    DiagnosisLog.class);
                            // Everything after flag= must be a JSON object; a file without flag=
                            // makes indexOf return -1 and the substring throw, so that file is
                            // logged and skipped rather than ending the loop.
                            JSONObject object = JSONObject.parseObject(content.substring(content.indexOf("flag=") + "flag=".length()));
                            String upload = object.getString("upload");
                            // For both flags only the exact text true counts, so "True" or a
                            // missing key leaves the flag false.
                            diagnosisLog.setUpload(!TextUtils.isEmpty(upload) && upload.equals("true"));
                            String delete = object.getString("delete");
                            diagnosisLog.setDel(!TextUtils.isEmpty(delete) && delete.equals("true"));
                            immoKeyLogData.add(diagnosisLog);
                            Log.d("OperationRecordUtils", "copy data : " + f);
                        }
                    } catch (Exception e) {
                        Log.d("OperationRecordUtils", "copy data fail: " + f);
                    }
                }

                String recordFile = DiagnosticPackageFileManager.getOperatingRecordPath(ContextHolder.getContext());
                // Existing records live in two places; either one being present means the new
                // entries are appended to them instead of replacing them.
                if (new File(recordFile + "/file.json").exists() || !StringUtil.isNullOrEmpty(SharedPreferencesHelper.getInstance().get("OperatingRecord", ""))) {
                    // 从存储中取数据
                    String oldImmoKeyLogData = SharedPreferencesHelper.getInstance().get("OperatingRecord", "");
                    if (StringUtil.isNullOrEmpty(oldImmoKeyLogData)) {
                        // 取备份文件中的数据 并重新存储到sp中
                        String local = DiagnosticPackageFileManager.readLocalJson(recordFile + "/file.json");
                        if (!TextUtils.isEmpty(local)) {
                            ArrayList<DiagnosisLog> logs = JSON.parseObject(local, new TypeReference<ArrayList<DiagnosisLog>>() {
                            });
                            // A backup that parses to null or an empty list falls through to
                            // saving the imported entries alone.
                            if (logs != null && logs.size() > 0) {
                                logs.addAll(immoKeyLogData);
                                saveRecordTempData(logs, recordFile);
                            } else {
                                saveRecordTempData(immoKeyLogData, recordFile);
                            }
                        } else {
                            saveRecordTempData(immoKeyLogData, recordFile);
                        }
                    } else {
                        ArrayList<DiagnosisLog> logs = JSON.parseObject(oldImmoKeyLogData, new TypeReference<ArrayList<DiagnosisLog>>() {
                        });
                        if (logs != null && logs.size() > 0) {
                            logs.addAll(immoKeyLogData);
                            saveRecordTempData(logs, recordFile);
                        } else {
                            saveRecordTempData(immoKeyLogData, recordFile);
                        }
                    }
                } else {
                    saveRecordTempData(immoKeyLogData, recordFile);
                }
            }
        }
    }

    public static void saveRecordTempData(List<DiagnosisLog> data, String dir) {
        // A null list writes nothing; an empty list writes "[]" to both the file and the
        // preference.
        if (data != null) {
            String jsonString = JSON.toJSONString(data);
            DiagnosticPackageFileManager.saveFile(jsonString, dir + "/file.json");
            SharedPreferencesHelper.getInstance().put("OperatingRecord", jsonString);
        }
    }
}
