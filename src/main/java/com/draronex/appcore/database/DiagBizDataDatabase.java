/*
 * Stores business records in diag_biz_data, one row per Guid derived from type, key and account
 * flag. Data is encrypted with RemoteServiceProxy.desEncrypt and then gzip-compressed on write.
 * Reads reverse this: decompress, then decrypt. A lazily created singleton built on the process
 * context is the usual entry point. Callers use saveDiagBizData for new rows and updateDiagBizData
 * for existing ones.
 */
package com.draronex.appcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draronex.dcloud.RemoteServiceProxy;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.ZipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiagBizDataDatabase extends DatabaseManager {
    /**
     * 内部数据库表
     */
    class Tables {
        public static final String TABLE_DIAG_BIZ_DATA = "diag_biz_data";

        public static final String COLUMN_GUID = "Guid";
        public static final String COLUMN_BIZ_TYPE = "BusinessType";
        public static final String COLUMN_BIZ_KEY = "BusinessKey";
        public static final String COLUMN_BIZ_DATA = "BusinessData";
        public static final String COLUMN_ACCOUNT_FLAG = "AccountFlag";
        public static final String COLUMN_UPDATE_TIME = "UpdateTime";
        public static final String COLUMN_CREATE_TIME = "CreateTime";
    }

    /**
     * 创建类单利
     */
    private static class DatabaseHolder {
        /**
         * INSTANCE is built on the first getInstance call, and class initialization guarantees
         * this happens once.
         */
        private final static DiagBizDataDatabase INSTANCE = new DiagBizDataDatabase(ContextHolder.getContext());
    }

    public static final DiagBizDataDatabase getInstance() {
        return DatabaseHolder.INSTANCE;
    }

    public DiagBizDataDatabase(Context context) {
        super(context);
    }

    /**
     * Inserts a new row with both timestamps set to now. Guid is the primary key with ON CONFLICT
     * ROLLBACK, so saving a model whose type, key and flag already exist makes insert return -1;
     * updateDiagBizData handles that case.
     */
    public long saveDiagBizData(DiagBizDataModel bizDataModel) {
        SQLiteDatabase db = applicationDatabase.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Tables.COLUMN_GUID, bizDataModel.getGuid());
        contentValues.put(Tables.COLUMN_BIZ_TYPE, bizDataModel.bizType);
        contentValues.put(Tables.COLUMN_BIZ_KEY, bizDataModel.bizKey);
        contentValues.put(Tables.COLUMN_BIZ_DATA, ZipUtils.compressForGzip(
                RemoteServiceProxy.desEncrypt(bizDataModel.bizData)));
        contentValues.put(Tables.COLUMN_ACCOUNT_FLAG, bizDataModel.isAccountData ? 1 : 0);
        contentValues.put(Tables.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        contentValues.put(Tables.COLUMN_CREATE_TIME, System.currentTimeMillis());

        return db.insert(Tables.TABLE_DIAG_BIZ_DATA, null, contentValues);
    }

    /**
     * Finds the row by the model's derived Guid and rewrites only the data and UpdateTime, keeping
     * CreateTime. Returns false when no row has that Guid.
     */
    public boolean updateDiagBizData(DiagBizDataModel bizDataModel) {
        SQLiteDatabase db = applicationDatabase.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Tables.COLUMN_BIZ_DATA, ZipUtils.compressForGzip(
                RemoteServiceProxy.desEncrypt(bizDataModel.bizData)));
        contentValues.put(Tables.COLUMN_UPDATE_TIME, System.currentTimeMillis());

        return db.update(Tables.TABLE_DIAG_BIZ_DATA, contentValues,
                String.format(Locale.ENGLISH, "%s = ?", Tables.COLUMN_GUID),
                new String[] {bizDataModel.getGuid()}) > 0;
    }

    public List<DiagBizDataModel> getDiagBizDataModels(String businessType,
                                          String businessKey, boolean isAccount) {
        String selection;
        String[] selectionArgs;
        SQLiteDatabase db = applicationDatabase.getWritableDatabase();
        // With no key, every row of the given type and account flag matches; otherwise the key
        // must match too.
        if (TextUtils.isEmpty(businessKey)) {
            selection = String.format(Locale.ENGLISH, "%s = ? and %s = ?", Tables.COLUMN_BIZ_TYPE, Tables.COLUMN_ACCOUNT_FLAG);
            selectionArgs = new String[]{businessType, isAccount ? "1" : "0"};
        } else {
            selection = String.format(Locale.ENGLISH, "%s = ? and %s = ? and %s = ?",
                    Tables.COLUMN_BIZ_TYPE, Tables.COLUMN_BIZ_KEY, Tables.COLUMN_ACCOUNT_FLAG);
            selectionArgs = new String[]{businessType, businessKey, isAccount ? "1" : "0"};
        }

        // Newest updates come first.
        String orderBy = String.format(Locale.ENGLISH, "%s DESC", Tables.COLUMN_UPDATE_TIME);
        Cursor cursor = db.query(Tables.TABLE_DIAG_BIZ_DATA, null, selection,
                selectionArgs, null, null, orderBy, null);
        DiagBizDataModel bizDataModel;
        List<DiagBizDataModel> models = new ArrayList<>();
        // A null cursor skips the loop, so the result is then an empty list rather than null.
        while (cursor != null && cursor.moveToNext()) {
            bizDataModel = new DiagBizDataModel();
            bizDataModel.bizType = cursor.getString(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_BIZ_TYPE));
            bizDataModel.bizKey = cursor.getString(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_BIZ_KEY));
            bizDataModel.isAccountData = cursor.getInt(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_ACCOUNT_FLAG)) == 1;
            byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_BIZ_DATA));
            // A row whose blob fails to decompress or decrypt is skipped, so the list can be
            // shorter than the number of matching rows.
            try {
                bizDataModel.bizData = RemoteServiceProxy.desDecrypt(ZipUtils.decompressForGzip(data));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            models.add(bizDataModel);
        }
        if (cursor != null) cursor.close();
        return models;
    }

    /**
     * Groups every row with AccountFlag 1 by BusinessType, without reading the data blob. Each
     * entry holds Guid as id, BusinessKey as account and UpdateTime as time. Rows arrive ordered
     * by UpdateTime descending, so each list is newest first, e.g. two accounts of type x give {x:
     * [newer, older]}.
     */
    public Map<String, List<Map<String, Object>>> getThirdPartyAccounts() {
        SQLiteDatabase db = applicationDatabase.getWritableDatabase();
        String selection = String.format(Locale.ENGLISH, "%s = ?", Tables.COLUMN_ACCOUNT_FLAG);
        String[] selectionArgs = new String[]{"1"};

        String orderBy = String.format(Locale.ENGLISH, "%s DESC", Tables.COLUMN_UPDATE_TIME);
        Cursor cursor = db.query(Tables.TABLE_DIAG_BIZ_DATA, null, selection,
                selectionArgs, null, null, orderBy, null);

        String bizType;
        Map<String, Object> thirdParty;
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        while (cursor != null && cursor.moveToNext()) {

            bizType = cursor.getString(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_BIZ_TYPE));
            if (result.get(bizType) == null) {
                result.put(bizType, new ArrayList<>());
            }

            thirdParty = new HashMap<>();
            thirdParty.put("id", cursor.getString(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_GUID)));
            thirdParty.put("account", cursor.getString(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_BIZ_KEY)));
            thirdParty.put("time", cursor.getLong(cursor.getColumnIndexOrThrow(
                    Tables.COLUMN_UPDATE_TIME)));
            result.get(bizType).add(thirdParty);
        }
        if (cursor != null) cursor.close();

        return result;
    }

    /**
     * Deletes by Guid alone, whatever the row's account flag. Returns true when a row was removed.
     */
    public boolean removeThirdPartyAccount(String guid) {
        SQLiteDatabase db = applicationDatabase.getWritableDatabase();
        String whereClause = String.format(Locale.ENGLISH, "%s = ?", Tables.COLUMN_GUID);
        String[] whereArgs = new String[]{guid};
        return db.delete(Tables.TABLE_DIAG_BIZ_DATA, whereClause, whereArgs) > 0;
    }

}
