/*
 * Drives the report page's jobs through AppHarness.exec and checks the events they raise, with
 * reports seeded directly through the report data collector. A fresh harness comes up in start,
 * and stop shuts down the diagnostic runner and then the harness. The helpers summary and detail
 * each issue one job and wait for that job's event data. vehicles flattens a page into a comma
 * list so an assertion can check order in a single line. The tests cover paging with a keyword
 * filter, saving an auto-scan run once and then updating it, field updates, removal with
 * attachments, and clearing the table.
 */
package com.draronex.appcore.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.database.DiagnosticReportModel;
import com.peldatix.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The report jobs as the page calls them, over the diag_report table of main.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Timeout passed to awaitEvent for every event; an event not raised within it yields null, and
     * event() turns that into a failure.
     */
    private static final long WAIT = 10000;
    private AppHarness app;
    private ReportManager reports;

    @Before
    public void start() {
        app = AppHarness.start();
        // The manager comes from the harness's runner, so reports saved directly here show up in
        // the jobs called through exec, as the tests check.
        reports = app.context().getDiagnosticPackageRunner().getReportManager();
    }

    @After
    public void stop() {
        // Stops the diagnostic runner before the harness; a test may have started it through
        // runDiagnosticPackage.
        app.context().getDiagnosticPackageRunner().forceStop();
        app.stop();
    }

    private JSONObject event(String code) {
        // The null check turns a missing event into a failure that names the awaited code.
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code, event);
        return event;
    }

    /** A report saved as a diagnosis saves it. */
    private DiagnosticReportModel save(String vehicle, long time) {
        DiagnosticReportModel model = new DiagnosticReportModel();
        model.vehicle = vehicle;
        model.time = time;
        // A non-empty result means the row was saved; callers later read model.reportId after this
        // call.
        assertFalse(reports.getReportDataCollector().saveAutoScanReport(model).isEmpty());
        return model;
    }

    private JSONObject summary(String keyword, int pageIndex, int pageSize) {
        // Arguments go as a JSON array: keyword, page index from 1, and page size, so ("", 3, 2)
        // sends ["",3,2]. The keyword is inserted as is, so it must hold no quote or backslash.
        app.exec("getDiagReports", "[\"" + keyword + "\"," + pageIndex + "," + pageSize + "]");
        return event("DIAGNOSTIC_REPORT_SET").getJSONObject("data");
    }

    private JSONObject detail(int reportId) {
        app.exec("getDiagReportDetail", "[" + reportId + "]");
        return event("DIAGNOSTIC_REPORT_DETAIL").getJSONObject("data");
    }

    private static String vehicles(JSONObject page) {
        StringBuilder names = new StringBuilder();
        for (Object item : page.getJSONArray("items")) {
            // The separator goes only between names, so one item gives "Audi A1" and an empty page
            // gives "".
            names.append(names.length() == 0 ? "" : ",").append(((JSONObject) item).getString("vehicle"));
        }
        return names.toString();
    }

    @Test
    public void getDiagReportsPagesNewestFirstAndFiltersByKeyword() {
        // Times 1000 to 4000 go to A1 to A4, and BMW at 5000 is newest, so newest first reads BMW
        // X5, A4, A3, A2, A1.
        for (int i = 1; i <= 4; i++) {
            save("Audi A" + i, i * 1000L);
        }
        save("BMW X5", 5000L);
        JSONObject first = summary("", 1, 2);
        assertEquals(5, first.getIntValue("total"));
        assertEquals("BMW X5,Audi A4", vehicles(first));
        // Page 3 of size 2 holds only the fifth row, A1. Page 4 lies past the end and gives an
        // empty list, not an error.
        assertEquals("Audi A1", vehicles(summary("", 3, 2)));
        assertEquals("", vehicles(summary("", 4, 2)));
        // The filter keeps the four Audi rows; page 2 of size 3 covers rows 4 to 6, which is A1
        // alone.
        JSONObject audi = summary("Audi", 2, 3);
        assertEquals(4, audi.getIntValue("total"));
        assertEquals("Audi A1", vehicles(audi));
    }

    @Test
    public void saveAutoScanReportSavesTheRunOnceThenUpdatesIt() throws Exception {
        // The auto-scan save needs a running package; the demo run supplies the pack_id DEMO and
        // the category Asia checked in the detail.
        installAndRunDemo();
        String guid = saveAutoScan("First");
        String again = saveAutoScan("Second");
        // A second save in the same run returns the same guid and overwrites the row, so one row
        // remains and its reportName is Second.
        assertEquals(guid, again);
        JSONObject page = summary("", 1, 10);
        assertEquals("one report for one run", 1, page.getIntValue("total"));
        int reportId = page.getJSONArray("items").getJSONObject(0).getIntValue("reportId");
        assertEquals(reportId, reports.getReportIdByGuid(guid));

        JSONObject record = detail(reportId);
        assertEquals("DEMO", record.getJSONObject("master").getString("pack_id"));
        assertEquals("Asia", record.getJSONObject("master").getString("category"));
        JSONObject content = record.getJSONObject("detail");
        assertEquals("Second", content.getString("reportName"));
        assertEquals("LSVAU033512345678", content.getString("vin"));
        // Mileage is sent as the string "12.5" and read back as the float 12.5, with zero
        // tolerance.
        assertEquals(12.5f, content.getFloatValue("mileage"), 0f);
        // A detail request for an id with no row still raises its event, with null data.
        assertNull("no such report", detail(reportId + 1));
    }

    private String saveAutoScan(String name) {
        JSONObject message = new JSONObject();
        message.put("vin", "LSVAU033512345678");
        message.put("vehicleName", "Demo car");
        message.put("reportName", name);
        message.put("mileage", "12.5");
        message.put("unit", "1");
        // The message is serialised to a JSON string and then encoded again as a JSON string
        // literal, so it becomes the single string element of the argument array.
        app.exec("saveAutoScanReport", "[" + JSON.toJSONString(message.toJSONString()) + "]");
        String guid = event("DIAGNOSTIC_SAVE_AUTOSCAN_REPORT_DETAIL").getString("data");
        assertFalse(guid.isEmpty());
        return guid;
    }

    private void installAndRunDemo() throws Exception {
        AppHarness.installPackages("DEMO", "Demo");
        app.context().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().setCulture("en-US");
        app.exec("runDiagnosticPackage", "[\"DEMO\"]");
        // The test requires code 0 in the first DIAGNOSTIC_DATA event before any save.
        assertEquals(0, event("DIAGNOSTIC_DATA").getJSONObject("data").getIntValue("code"));
    }

    @Test
    public void updateDiagReportAndUpdateDiagReportExChangeTheReport() {
        int reportId = save("Audi A4", 1000L).reportId;
        JSONObject model = new JSONObject();
        model.put("reportId", reportId);
        model.put("bill_order", "B-17");
        model.put("cust_name", "Ann");
        model.put("remarks", "brakes");
        // updateDiagReport takes the flat master fields keyed by reportId, doubly encoded as in
        // saveAutoScan.
        app.exec("updateDiagReport", "[" + JSON.toJSONString(model.toJSONString()) + "]");
        assertTrue(event("DIAGNOSTIC_REPORT_UPDATE_RESULT").getBooleanValue("data"));
        JSONObject master = detail(reportId).getJSONObject("master");
        assertEquals("B-17", master.getString("bill_order"));
        assertEquals("Ann", master.getString("cust_name"));

        // updateDiagReportEx takes both a master part and a detail part, so a single call changes
        // remarks in the master and vin in the detail.
        String record = "{\"master\":{\"reportId\":" + reportId + ",\"remarks\":\"tyres\"},\"detail\":{\"vin\":\"WVW1\",\"reportName\":\"R\"}}";
        app.exec("updateDiagReportEx", "[" + JSON.toJSONString(record) + "]");
        assertTrue(event("DIAGNOSTIC_REPORT_UPDATE_RESULT").getBooleanValue("data"));
        JSONObject updated = detail(reportId);
        assertEquals("tyres", updated.getJSONObject("master").getString("remarks"));
        assertEquals("WVW1", updated.getJSONObject("detail").getString("vin"));

        // An id one past the only row matches nothing, and the update reports false.
        model.put("reportId", reportId + 1);
        app.exec("updateDiagReport", "[" + JSON.toJSONString(model.toJSONString()) + "]");
        assertFalse("no such report", event("DIAGNOSTIC_REPORT_UPDATE_RESULT").getBooleanValue("data"));
    }

    @Test
    public void removeDiagReportDeletesTheReportAndItsFiles() throws Exception {
        File attachment = File.createTempFile("photo", ".jpg");
        DiagnosticReportModel model = new DiagnosticReportModel();
        model.att_file1 = attachment.getPath();
        // Only the attachment path is set; the save fills in the reportId that the remove calls
        // below use.
        reports.getReportDataCollector().saveAutoScanReport(model);
        save("Kept", 2000L);
        // The job's direct message is "1" when a row was removed, and its att_file1 goes from disk
        // with it; the repeat below gives "0" because nothing matched.
        assertEquals("1", app.exec("removeDiagReport", "[" + model.reportId + "]").message);
        assertFalse(attachment.exists());
        assertEquals("Kept", vehicles(summary("", 1, 10)));
        assertEquals("0", app.exec("removeDiagReport", "[" + model.reportId + "]").message);
    }

    @Test
    public void deleteAllDiagnoseReportsEmptiesTheTable() {
        save("Audi A4", 1000L);
        save("BMW X5", 2000L);
        assertEquals("SUCCESS", app.exec("deleteAllDiagnoseReports", "[]").message);
        JSONArray items = summary("", 1, 10).getJSONArray("items");
        assertTrue(items.isEmpty());
    }
}
