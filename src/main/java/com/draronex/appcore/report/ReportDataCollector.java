/*
 * Keeps one in-progress report per collector. begin builds a fresh diag_report model and detail
 * from the package info, and the collect methods and setCurrentMaster change that same record.
 * getCurrent starts a report with empty package fields if none has begun, so callers never get
 * null. saveAutoScanReport is separate: it writes a given model as a new diag_report row and
 * leaves the current record alone. The record methods share the object's lock, while the save
 * locks on DatabaseManager.class like ReportManager's queries.
 */
package com.draronex.appcore.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.database.DatabaseManager;
import com.draronex.appcore.database.DiagnosticReportModel;
import com.draronex.diagnostic.fs.Utils;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.io.File;
import java.util.UUID;

/**
 * Gathers what the running diagnosis reports about the vehicle (its auto-scan report, kept until
 * saved) and saves it as a report.
 */
public class ReportDataCollector {

    /**
     * Replaced on every begin; the previous record is dropped, not saved.
     */
    private ReportDetailRecord current;

    /**
     * A diagnosis of the package begins: a new report (new guid) for it, the vehicle's VIN in its
     * content.
     */
    public synchronized void begin(DiagnosticPackageInfo info, String vin) {
        DiagnosticReportModel master = new DiagnosticReportModel();
        // A random UUID guid on every begin, so two diagnoses of the same package give two
        // distinct reports.
        master.rep_guid = UUID.randomUUID().toString();
        master.time = System.currentTimeMillis();
        master.state = "AUTOSCAN";
        master.pack_id = info == null ? "" : nonNull(info.getApplicationId());
        master.packagename = info == null ? "" : nonNull(info.getText());
        // The vehicle column starts as the package's display text, the same value that names the
        // vehicle in the detail.
        master.vehicle = master.packagename;
        master.pack_ver = info == null ? "" : nonNull(info.getVersionName());
        String installPath = info == null ? null : info.getInstallPath();
        // The category is the name of the folder that holds the install path, e.g. /x/Cars/Pack
        // gives Cars; with no install path it is empty.
        File category = installPath == null ? null : new File(installPath).getParentFile();
        master.category = category == null ? "" : category.getName();
        master.app_ver = nonNull(AppUtils.getVerName(ContextHolder.getContext()));
        master.ui_ver = ApplicationContext.getApplicationContext().getEmbededUIManager().getUIVserion();
        master.model = Utils.getDeviceModel(ContextHolder.getContext());
        DiagnosticReportDetail detail = new DiagnosticReportDetail();
        detail.setVin(vin);
        detail.setVehicleName(master.packagename);
        ReportDetailRecord record = new ReportDetailRecord();
        record.master = master;
        record.detail = detail;
        current = record;
    }

    /** The report being collected; one with no package when no diagnosis began. */
    synchronized ReportDetailRecord getCurrent() {
        if (current == null) {
            // begin(null, null) gives a report with empty package fields and a null VIN, but still
            // with a new guid and time.
            begin(null, null);
        }
        return current;
    }

    synchronized void setCurrentMaster(DiagnosticReportModel master) {
        getCurrent().master = master;
    }

    public synchronized void collectVehicleSystemId(long vehicleSystemId) {
        getCurrent().master.vehSysId = vehicleSystemId;
    }

    public synchronized void collectDiagnosisPath(String diagnosisPath) {
        getCurrent().master.diag_path = diagnosisPath;
    }

    /**
     * Inserts the report into diag_report; returns its guid (its reportId is set), or "" when it
     * could not be saved.
     */
    public String saveAutoScanReport(DiagnosticReportModel model) {
        if (model == null) {
            return "";
        }
        // A missing guid or a non-positive time is filled in on the model itself, so the caller
        // sees the values that were stored.
        if (model.rep_guid == null) {
            model.rep_guid = UUID.randomUUID().toString();
        }
        if (model.time <= 0) {
            model.time = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("rep_guid", model.rep_guid);
        values.put("category", model.category);
        values.put("vehicle", model.vehicle);
        values.put("packagename", model.packagename);
        values.put("time", model.time);
        // With no positive duration, the seconds since the report's time are stored, e.g. a time
        // 90,000 ms ago gives 90.
        values.put("duration", model.duration > 0 ? model.duration : (System.currentTimeMillis() - model.time) / 1000);
        values.put("sawn", model.sawn);
        values.put("synced", model.synced);
        values.put("thirdsynced", model.thirdsynced);
        values.put("state", model.state);
        values.put("content", model.content);
        values.put("trace_file", model.trace_file);
        values.put("att_file1", model.att_file1);
        values.put("att_file2", model.att_file2);
        values.put("att_file3", model.att_file3);
        values.put("remarks", model.remarks);
        values.put("pack_id", nonNull(model.pack_id));
        values.put("pack_ver", nonNull(model.pack_ver));
        values.put("app_ver", nonNull(model.app_ver));
        values.put("ui_ver", nonNull(model.ui_ver));
        values.put("model", nonNull(model.model));
        values.put("bill_order", model.bill_order);
        values.put("cust_name", model.cust_name);
        values.put("cust_email", model.cust_email);
        values.put("cust_tel", model.cust_tel);
        values.put("cust_addr", model.cust_addr);
        values.put("vehSysId", model.vehSysId);
        values.put("diag_path", model.diag_path);
        synchronized (DatabaseManager.class) {
            try {
                SQLiteDatabase db = DatabaseFactory.getInstance().getWritableDatabase();
                long id = db.insert(ApplicationDatabase.Tables.DIAG_REPORT, null, values);
                // insert returns -1 on failure instead of throwing, so both that and an exception
                // give the empty string.
                if (id < 0) {
                    return "";
                }
                // The new row id is narrowed to int for reportId.
                model.reportId = (int) id;
                return model.rep_guid;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
