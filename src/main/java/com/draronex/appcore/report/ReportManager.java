/*
 * Reads, pages, edits and deletes rows of the diag_report table, and passes the running
 * diagnosis's report through to its own ReportDataCollector. Every database access runs inside
 * synchronized (DatabaseManager.class), the same lock the collector's save takes. read turns rows
 * into DiagnosticReportModel objects; it needs every summary column and takes content only when it
 * was selected. getReportDetail also gunzips the content blob and parses its JSON into
 * DiagnosticReportDetail. Deletes first collect the file paths the rows name, then delete the
 * rows, then remove the files outside the lock.
 */
package com.draronex.appcore.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.database.DatabaseManager;
import com.draronex.appcore.database.DiagnosticReportModel;
import com.draronex.appcore.database.SearchResult;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.ZipUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The diagnostic reports kept in the diag_report table of main.db, and the auto-scan report of
 * the running diagnosis.
 */
public class ReportManager {

    private static final String TABLE = ApplicationDatabase.Tables.DIAG_REPORT;
    /**
     * Every column that read requires; content is left out here and appended only by the queries
     * that want it, and read copes with its absence.
     */
    private static final String SUMMARY_COLUMNS = "report_id, rep_guid, category, vehicle, packagename, time, duration, "
            + "sawn, synced, thirdsynced, state, trace_file, att_file1, att_file2, att_file3, remarks, pack_id, pack_ver, "
            + "app_ver, ui_ver, model, bill_order, cust_name, cust_email, cust_tel, cust_addr, vehSysId, diag_path";
    /**
     * Five placeholders, each filled with the same LIKE pattern; the ORs form the whole WHERE
     * clause.
     */
    private static final String KEYWORD_WHERE = " WHERE vehicle LIKE ? OR packagename LIKE ? OR cust_name LIKE ?"
            + " OR bill_order LIKE ? OR remarks LIKE ?";

    /**
     * One collector per manager, so the running report lives as long as this manager does.
     */
    private final ReportDataCollector reportDataCollector = new ReportDataCollector();

    /**
     * One page of the reports, newest first: pageIndex counts from 1; a keyword keeps the reports
     * whose vehicle, package name, customer name, bill order or remarks contain it.
     */
    public SearchResult<DiagnosticReportModel> getReportsSummary(String keyword, int pageIndex, int pageSize,
                                                                 boolean withContent) {
        SearchResult<DiagnosticReportModel> result = new SearchResult<>();
        // Page index and size are clamped to at least 1, and the result reports the clamped
        // values.
        result.pageIndex = Math.max(1, pageIndex);
        result.pageSize = Math.max(1, pageSize);
        String where = "";
        String[] args = new String[0];
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is wrapped for a substring match, e.g. golf becomes %golf%; it is bound
            // as an argument, not joined into the SQL text.
            String like = "%" + keyword + "%";
            where = KEYWORD_WHERE;
            args = new String[]{like, like, like, like, like};
        }
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = DatabaseFactory.getInstance().getReadableDatabase();
            // The total counts every matching row, not just this page, so callers can work out the
            // number of pages.
            try (Cursor count = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + where, args)) {
                result.total = count.moveToFirst() ? count.getInt(0) : 0;
            }
            String sql = "SELECT " + SUMMARY_COLUMNS + (withContent ? ", content" : "") + " FROM " + TABLE + where
                    + " ORDER BY time DESC, report_id DESC LIMIT ? OFFSET ?";
            // The limit and offset go after the keyword arguments, in the same order as the
            // placeholders in the SQL.
            String[] pageArgs = Arrays.copyOf(args, args.length + 2);
            pageArgs[args.length] = String.valueOf(result.pageSize);
            // The offset is (pageIndex - 1) * pageSize computed as a long, e.g. page 3 with size
            // 20 skips 40 rows.
            pageArgs[args.length + 1] = String.valueOf((long) (result.pageIndex - 1) * result.pageSize);
            try (Cursor cursor = db.rawQuery(sql, pageArgs)) {
                while (cursor.moveToNext()) {
                    result.items.add(read(cursor));
                }
            }
        }
        return result;
    }

    /** The report (its content unpacked into detail), or null when there is none with that id. */
    public ReportDetailRecord getReportDetail(int reportId, boolean withContent) {
        // find always selects content, so the detail can be unpacked even when the caller does not
        // want the blob back.
        DiagnosticReportModel master = find("report_id = ?", String.valueOf(reportId));
        if (master == null) {
            return null;
        }
        ReportDetailRecord record = new ReportDetailRecord();
        record.master = master;
        if (master.content != null) {
            String json = ZipUtils.decompressForGzip(master.content);
            // An empty decompression result leaves detail null; a report whose content is null
            // also has a null detail.
            record.detail = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, DiagnosticReportDetail.class);
        }
        if (!withContent) {
            // The blob is cleared only after unpacking, so withContent=false still returns the
            // parsed detail.
            master.content = null;
        }
        return record;
    }

    /** The auto-scan report of the running diagnosis, not yet saved or saved under its guid. */
    public ReportDetailRecord getAutoScanTempData() {
        return reportDataCollector.getCurrent();
    }

    /** Keeps the saved master as the running diagnosis's report, so a later save updates it. */
    public void saveReportTempData(DiagnosticReportModel model) {
        // Replaces only the master; the current detail stays.
        reportDataCollector.setCurrentMaster(model);
    }

    /** The id of the report with this guid, or -1. */
    public int getReportIdByGuid(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return -1;
        }
        synchronized (DatabaseManager.class) {
            try (Cursor cursor = DatabaseFactory.getInstance().getReadableDatabase()
                    .rawQuery("SELECT report_id FROM " + TABLE + " WHERE rep_guid = ?", new String[]{guid})) {
                return cursor.moveToFirst() ? cursor.getInt(0) : -1;
            }
        }
    }

    public ReportDataCollector getReportDataCollector() {
        return reportDataCollector;
    }

    public boolean addAdditionInformation(int reportId, String remarks, byte[] content) {
        ContentValues values = new ContentValues();
        values.put("remarks", remarks);
        // Overwrites remarks and content together; a null value writes SQL NULL into that column.
        values.put("content", content);
        return update(reportId, values);
    }

    public boolean addAdditionInformation(int reportId, String billOrder, String custName, String custEmail,
                                          String custTel, String custAddr, String attFile1, String attFile2,
                                          String attFile3, String remarks) {
        // Every customer, bill and attachment field is written, so a null argument clears that
        // column instead of leaving it as it was.
        ContentValues values = new ContentValues();
        values.put("bill_order", billOrder);
        values.put("cust_name", custName);
        values.put("cust_email", custEmail);
        values.put("cust_tel", custTel);
        values.put("cust_addr", custAddr);
        values.put("att_file1", attFile1);
        values.put("att_file2", attFile2);
        values.put("att_file3", attFile3);
        values.put("remarks", remarks);
        return update(reportId, values);
    }

    /** Whether the running diagnosis's auto-scan report has been saved. */
    private volatile boolean autoScanReportSaved;

    public void setAutoScanReportSaved(boolean saved) {
        autoScanReportSaved = saved;
    }

    /** Deletes the report and the files it names (trace and attachments). */
    public boolean removeReportDeep(int reportId) {
        // True only when at least one row was removed; a missing id and a failure both give false.
        return delete("report_id = ?", new String[]{String.valueOf(reportId)}) > 0;
    }

    /** Deletes every report and the files they name; false when the table could not be cleared. */
    public boolean deleteAllReports() {
        // Zero deleted rows, as with an empty table, still counts as success; only the -1 of a
        // failure gives false.
        return delete(null, null) >= 0;
    }

    private boolean update(int reportId, ContentValues values) {
        synchronized (DatabaseManager.class) {
            try {
                // True only when a row with that id changed; an exception is printed and gives
                // false.
                return DatabaseFactory.getInstance().getWritableDatabase()
                        .update(TABLE, values, "report_id = ?", new String[]{String.valueOf(reportId)}) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /** The number of reports deleted, or -1 on failure. */
    private int delete(String where, String[] args) {
        List<String> files = new ArrayList<>();
        int deleted;
        synchronized (DatabaseManager.class) {
            try {
                SQLiteDatabase db = DatabaseFactory.getInstance().getWritableDatabase();
                // The paths are read before the delete, because the rows that name them are gone
                // afterwards.
                try (Cursor cursor = db.query(TABLE, new String[]{"trace_file", "att_file1", "att_file2", "att_file3"},
                        where, args, null, null, null)) {
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < 4; i++) {
                            // Null and empty paths are skipped; the columns are taken by position,
                            // in the order of the projection above.
                            if (!cursor.isNull(i) && !TextUtils.isEmpty(cursor.getString(i))) {
                                files.add(cursor.getString(i));
                            }
                        }
                    }
                }
                // With a null where clause SQLite does not report how many rows it deleted;
                // passing "1" deletes every row and still returns the count.
                deleted = db.delete(TABLE, where == null ? "1" : where, args);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        // Files are removed after the lock is released and only when the row delete succeeded; an
        // exception returns before any file is touched.
        for (String file : files) {
            FileUtils.deleteFile(file);
        }
        return deleted;
    }

    private DiagnosticReportModel find(String where, String arg) {
        synchronized (DatabaseManager.class) {
            try (Cursor cursor = DatabaseFactory.getInstance().getReadableDatabase().rawQuery(
                    "SELECT " + SUMMARY_COLUMNS + ", content FROM " + TABLE + " WHERE " + where, new String[]{arg})) {
                return cursor.moveToFirst() ? read(cursor) : null;
            }
        }
    }

    private static DiagnosticReportModel read(Cursor cursor) {
        DiagnosticReportModel model = new DiagnosticReportModel();
        // getColumnIndexOrThrow makes a query that lacks a summary column fail here instead of
        // reading a wrong value.
        model.reportId = cursor.getInt(cursor.getColumnIndexOrThrow("report_id"));
        model.rep_guid = string(cursor, "rep_guid");
        model.category = string(cursor, "category");
        model.vehicle = string(cursor, "vehicle");
        model.packagename = string(cursor, "packagename");
        model.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        model.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
        model.sawn = cursor.getInt(cursor.getColumnIndexOrThrow("sawn")) != 0;
        model.synced = cursor.getInt(cursor.getColumnIndexOrThrow("synced")) != 0;
        model.thirdsynced = cursor.getInt(cursor.getColumnIndexOrThrow("thirdsynced")) != 0;
        model.state = string(cursor, "state");
        model.trace_file = string(cursor, "trace_file");
        model.att_file1 = string(cursor, "att_file1");
        model.att_file2 = string(cursor, "att_file2");
        model.att_file3 = string(cursor, "att_file3");
        model.remarks = string(cursor, "remarks");
        model.pack_id = string(cursor, "pack_id");
        model.pack_ver = string(cursor, "pack_ver");
        model.app_ver = string(cursor, "app_ver");
        model.ui_ver = string(cursor, "ui_ver");
        model.model = string(cursor, "model");
        model.bill_order = string(cursor, "bill_order");
        model.cust_name = string(cursor, "cust_name");
        model.cust_email = string(cursor, "cust_email");
        model.cust_tel = string(cursor, "cust_tel");
        model.cust_addr = string(cursor, "cust_addr");
        model.vehSysId = cursor.getLong(cursor.getColumnIndexOrThrow("vehSysId"));
        model.diag_path = string(cursor, "diag_path");
        int content = cursor.getColumnIndex("content");
        // getColumnIndex gives -1 when content was not selected, so summary queries leave it null.
        model.content = content < 0 || cursor.isNull(content) ? null : cursor.getBlob(content);
        return model;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // SQL NULL stays null instead of becoming an empty string.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
