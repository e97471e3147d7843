/*
 * Drives the app's page jobs through AppHarness and checks the events the page would receive. Each
 * test sends an action with app.exec or commonPost, then waits for an event code and checks its
 * data. start builds a fresh harness with culture en-US and the DEMO package installed, and stop
 * force-stops the diagnosis runner before stopping the harness. The data-stream tests run DEMO up
 * to its top menu, feed pages to the runner or record them from the live-data page, and then play
 * the recording file back frame by frame. The VCI tests first save a Bluetooth device in the user
 * profile and open a channel, then check the self test, the voltage and the VIN scan.
 */
package com.draronex.appcore.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.datastreamplay.DataStreamRecorder;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.appcore.recyclerview.csv.CSVDataTraceActivity;
import com.draronex.diagnostic.fs.DataStreamRecordFileManager;
import com.draronex.settings.ApplicationSettings;
import com.peldatix.AppHarness;
import com.ralmezo.platform.MyExport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Data-stream record, playback and CSV export, the VCI self test, voltage and VIN scan, and the
 * trial counter, as the page calls them; the VCI is the engine stand-in's box over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStreamAndVciJobsTest {
    /**
     * Upper bound in milliseconds for each awaited event; event turns a missing reply into a
     * failure that names the event code.
     */
    private static final long WAIT = 10000;
    private AppHarness app;
    /**
     * The running app's diagnosis runner: tests hand it data-stream pages directly, and stop
     * force-stops it so no run outlives a test.
     */
    private DiagnosticPackageRunner runner;

    @Before
    public void start() throws Exception {
        // A new harness for every test, so no events or recordings carry over from an earlier
        // test.
        app = AppHarness.start();
        settings().getUserProfile().setCulture("en-US");
        runner = app.context().getDiagnosticPackageRunner();
        AppHarness.installPackages("DEMO", "Demo");
    }

    @After
    public void stop() {
        // forceStop's result also tells whether a job was still running, which the self-test test
        // relies on.
        runner.forceStop();
        app.stop();
    }

    /**
     * Reached through the environment builder; this is the same settings object that connectVci
     * persists.
     */
    private ApplicationSettings settings() {
        return app.context().getEnvironmentBuilder().getEnvironment().getSettings();
    }

    private JSONObject event(String code) {
        // Waits up to WAIT for the event; the assert fails with "no <code>" when nothing arrives.
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code, event);
        return event;
    }

    private void runDemo() {
        app.exec("runDiagnosticPackage", "[\"DEMO\"]");
        // Each DIAGNOSTIC_DATA event is taken and dropped until one has code 1. The start page
        // (code 0) is skipped, and the loop returns with the top menu already consumed, so the
        // next page event comes after it.
        while (event("DIAGNOSTIC_DATA").getJSONObject("data").getIntValue("code") != 1) {
            // the start page, then the top menu
        }
    }

    /** A data-stream page (code 10) of the running diagnosis, as its processor posts it. */
    private void showDataStream(int rpm) {
        // Built here rather than produced by the VM, so the test controls each frame's values
        // exactly.
        DiagnosticMessage page = new DiagnosticMessage();
        page.setCode(10);
        page.setBody(dataStreamBody(rpm));
        // Goes straight to the runner's recorder, which records the page only while a recording or
        // export is running.
        runner.recordDataStream(page);
    }

    private static String dataStreamBody(int rpm) {
        // Two items: the rpm and a load of rpm / 100 in integer division, so 900 gives "900" and
        // "9", and 850 would give "850" and "8".
        return "{\"title\":\"Engine\",\"items\":[{\"id\":\"1\",\"name\":\"Engine speed\",\"value\":\"" + rpm
                + "\",\"unit\":\"rpm\"},{\"id\":\"2\",\"name\":\"Load, calc\",\"value\":\"" + rpm / 100 + "\"}]}";
    }

    /** The next player event of that optCode (others skipped); its data. */
    private JSONObject player(String optCode) {
        // Player events with other optCodes are dropped. Each wait is bounded by event, so the
        // loop fails rather than hangs when the wanted optCode never comes.
        while (true) {
            JSONObject data = event("DATA_STREAM_PLAYER_STATE").getJSONObject("data");
            if (optCode.equals(data.getString("optCode"))) {
                return data;
            }
        }
    }

    private void assertFrame(int index, int errorCode) {
        // Takes the next FRAME notification. Its errorCode is 0 for a normal frame, and the test
        // shows 2 when no further frame exists.
        JSONObject notification = player("FRAME").getJSONObject("notification");
        assertEquals(index, notification.getIntValue("currentFrameIndex"));
        assertEquals(errorCode, notification.getIntValue("errorCode"));
    }

    private void connectVci() {
        settings().getUserProfile().setLastBluetoothDeviceByMac("00:11:22:33:44:55");
        // saved, as setApplicationProfile saves it: opening the channel reloads the profile
        settings().persist();
        // selectChannel waits up to WAIT; a non-null channel means the VCI opened, which the
        // voltage, self-test and VIN tests need.
        assertNotNull(app.context().getLegacyVCIDetector().selectChannel(WAIT));
    }

    @Test
    public void recordedDataStreamPlaysBackStepsAndStops() {
        // With no diagnosis running, the start-record job still answers START, but with state
        // false; after runDemo it answers true.
        assertFalse(event0("startDataStreamRecord"));
        runDemo();
        assertTrue(event0("startDataStreamRecord"));
        // Three pages, at 800, 900 and 1000 rpm, become three frames.
        for (int rpm = 800; rpm <= 1000; rpm += 100) {
            showDataStream(rpm);
        }
        app.exec("stopDataStreamRecord", "[]");
        assertEquals("STOP", event("DATA_STREAM_RECORDER_STATE").getJSONObject("data").getString("optCode"));
        // Exactly one file is expected, the recording just stopped; its path is reused for
        // playback and for the re-recording below.
        File[] records = new File(DataStreamRecordFileManager.getExternalStorageDataStreamRecordDir(RuntimeEnvironment.getApplication())).listFiles();
        assertEquals(1, records.length);

        app.exec("startDataStreamPlay", "[\"" + records[0].getPath() + "\"]");
        // START carries the frame count, 3 for the three pages, before any frame is sent.
        assertEquals(3, player("START").getJSONObject("notification").getIntValue("frameCount"));
        // Playback sends frames 0, 1 and 2 without any stepping from the test.
        assertFrame(0, 0);
        assertFrame(1, 0);
        JSONObject last = player("FRAME").getJSONObject("notification");
        assertEquals(2, last.getIntValue("currentFrameIndex"));
        // The last frame's first item holds the value of the third page, 1000 rpm.
        assertEquals("1000", JSON.parseObject(last.getString("data")).getJSONArray("items").getJSONObject(0).getString("value"));
        // Steps back one, from frame 2 to frame 1.
        app.commonPost("prevFrameData", "", 100);
        assertFrame(1, 0);
        app.commonPost("nextFrameData", "", 100);
        assertFrame(2, 0);
        // past the last frame: it stays on the last one and says there is none
        app.commonPost("nextFrameData", "", 100);
        assertFrame(2, 2);
        // someFrameData takes the frame index as its text and jumps there, here back to frame 0.
        app.commonPost("someFrameData", "0", 100);
        assertFrame(0, 0);
        // Pause, resume and stop each answer with their own optCode and state true.
        app.exec("pauseDataStreamPlay", "[]");
        assertTrue(player("PAUSE").getBooleanValue("state"));
        app.exec("resumeDataStreamPlay", "[]");
        assertTrue(player("RESUME").getBooleanValue("state"));
        app.exec("stopDataStreamPlay", "[]");
        assertTrue(player("STOP").getBooleanValue("state"));

        // A recording made where a longer one stands replaces it whole.
        DataStreamRecorder again = new DataStreamRecorder(records[0].getPath());
        // A recorder on the existing file's path, given two frames directly as CDSMessage objects
        // parsed from the page body.
        assertTrue(again.start());
        for (int rpm = 500; rpm <= 600; rpm += 100) {
            again.record(JSON.parseObject(dataStreamBody(rpm), DiagnosticMessage.CDSMessage.class));
        }
        again.stop();
        app.exec("startDataStreamPlay", "[\"" + records[0].getPath() + "\"]");
        // Two frames, not three or five: the new recording replaced the old file rather than
        // appending to it.
        assertEquals(2, player("START").getJSONObject("notification").getIntValue("frameCount"));
        assertFrame(0, 0);
        last = player("FRAME").getJSONObject("notification");
        // The second of the new frames, 600 rpm, is the last one.
        assertEquals("600", JSON.parseObject(last.getString("data")).getJSONArray("items").getJSONObject(0).getString("value"));
        app.exec("stopDataStreamPlay", "[]");
        assertTrue(player("STOP").getBooleanValue("state"));
    }

    @Test
    public void liveDataPageIsRecordedAsShownAndPlaysBackInOrder() {
        runDemo();
        // Key 4 selects the fifth top-menu item of DEMO, the live-data page.
        app.exec("diagnosticSelect", "[{\"key\":4,\"params\":[]}]");
        // Waits through any other pages until the live page posts its first code 10 frame.
        while (event("DIAGNOSTIC_DATA").getJSONObject("data").getIntValue("code") != 10) {
            // the live-data page's first frame
        }
        app.exec("startDataStreamRecord", "[]");
        // Lets the live page post frames while the recording runs.
        app.settle(1000);
        app.exec("stopDataStreamRecord", "[]");
        List<String> shown = new ArrayList<>();
        String recorder = "";
        // Up to 1000 rounds of draining events with a 10 ms settle, ending once STOP is seen.
        // recorder starts as "", so pages shown before START are left out and only those between
        // START and STOP are kept, in order.
        for (int i = 0; i < 1000 && !"STOP".equals(recorder); i++) {
            for (AppHarness.Reply reply : app.drainEvents()) {
                JSONObject event = AppHarness.parse(reply.message);
                // Replies that don't parse as events are skipped.
                if (event == null) {
                    continue;
                }
                if ("DATA_STREAM_RECORDER_STATE".equals(event.getString("code"))) {
                    recorder = event.getJSONObject("data").getString("optCode");
                } else if ("START".equals(recorder) && "DIAGNOSTIC_DATA".equals(event.getString("code"))) {
                    shown.add(values(event.getJSONObject("data").getString("body")));
                }
            }
            app.settle(10);
        }
        File[] records = new File(DataStreamRecordFileManager.getExternalStorageDataStreamRecordDir(RuntimeEnvironment.getApplication())).listFiles();
        app.exec("startDataStreamPlay", "[\"" + records[0].getPath() + "\"]");
        // Frames played equal pages shown: every shown page was recorded and nothing else.
        assertEquals(shown.size(), player("START").getJSONObject("notification").getIntValue("frameCount"));
        // At least two frames with different values, so the order check below can tell frames
        // apart.
        assertTrue(shown.size() > 1 && !shown.get(0).equals(shown.get(1)));
        for (String frame : shown) {
            // Each played frame must carry the values of the page shown at the same position.
            assertEquals(frame, values(player("FRAME").getJSONObject("notification").getString("data")));
        }
    }

    /** The item values of a data-stream page. */
    private static String values(String page) {
        // Joins the item values in order with commas; the 900 rpm body gives "900,9".
        return JSON.parseObject(page).getJSONArray("items").stream()
                .map(item -> ((JSONObject) item).getString("value")).collect(Collectors.joining(","));
    }

    /**
     * Runs the action with no arguments and returns the state of the START answer; used only with
     * startDataStreamRecord.
     */
    private boolean event0(String action) {
        app.exec(action, "[]");
        JSONObject data = event("DATA_STREAM_RECORDER_STATE").getJSONObject("data");
        assertEquals("START", data.getString("optCode"));
        return data.getBooleanValue("state");
    }

    @Test
    public void playingAFileThatIsNoRecordingStops() throws Exception {
        // An empty temporary file: playing it answers STOP with errorCode 1 instead of START.
        File file = File.createTempFile("nothing", ".dsr");
        app.exec("startDataStreamPlay", "[\"" + file.getPath() + "\"]");
        assertEquals(1, player("STOP").getJSONObject("notification").getIntValue("errorCode"));
    }

    @Test
    public void exportedCsvIsListedShownAndDeleted() {
        runDemo();
        // An argument that is not JSON makes the export answer with state false.
        app.exec("startDataStreamExport", "[\"not json\"]");
        assertFalse(event("DATA_STREAM_EXPORTER_STATE").getJSONObject("data").getBooleanValue("state"));
        String frame = "{\"items\":[{\"id\":\"1\",\"name\":\"Engine speed\",\"value\":\"700\",\"unit\":\"rpm\"},"
                + "{\"id\":\"2\",\"name\":\"Load, calc\",\"value\":\"7\"}]}";
        // toJSONString turns the frame list into a JSON string, so the job gets one argument, a
        // string holding an array of frames.
        app.exec("startDataStreamExport", "[" + JSON.toJSONString("[" + frame + "]") + "]");
        JSONObject started = event("DATA_STREAM_EXPORTER_STATE").getJSONObject("data");
        assertTrue(started.getBooleanValue("state"));
        // A page shown while the export runs becomes the second CSV row.
        showDataStream(900);
        app.exec("stopDataStreamExport", "[]");
        assertEquals("STOP", event("DATA_STREAM_EXPORTER_STATE").getJSONObject("data").getString("optCode"));

        app.exec("getCSVDataList", "[]", 100);
        // getCSVDataList answers through a CSV_FILE_LIST event whose data is a JSON string; the
        // exported file is the first entry and lies in the folder the start event reported as
        // exportPath.
        String path = JSON.parseObject(event("CSV_FILE_LIST").getString("data")).getJSONArray("csvDataList").getString(0);
        assertEquals(started.getString("exportPath"), new File(path).getParent());
        String[] lines = new String(readAll(path), StandardCharsets.UTF_8).split("\n");
        // Header: Time, then each name with its unit in parentheses when it has one; a name with a
        // comma is quoted.
        assertEquals("Time,Engine speed (rpm),\"Load, calc\"", lines[0]);
        // The row from the given frame ends with 700,7 and the row from the shown page with 900,9.
        assertTrue(lines[1].endsWith(",700,7") && lines[2].endsWith(",900,9"));

        app.exec("enterCsvPage", "[\"" + path + "\"]");
        // enterCsvPage starts CSVDataTraceActivity with the file path in its intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CSVDataTraceActivity.class.getName(), intent.getComponent().getClassName());
        CSVDataTraceActivity page = Robolectric.buildActivity(CSVDataTraceActivity.class, intent).setup().get();
        assertEquals(path, page.getCsvFilePath());
        // The activity's content view is a ListView with one row per CSV data line.
        ListView rows = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((String) rows.getAdapter().getItem(1)).contains("Engine speed (rpm): 900"));

        // deleteCsvFilePaths takes an array of paths and answers with the list again, now empty,
        // and the file is gone from disk.
        app.exec("deleteCsvFilePaths", "[[\"" + path + "\"]]", 100);
        assertEquals(0, JSON.parseObject(event("CSV_FILE_LIST").getString("data")).getJSONArray("csvDataList").size());
        assertFalse(new File(path).exists());
    }

    @Test
    public void addMenuPathKeepsThePagesMenuTitleForTheDataStreamScreen() throws Exception {
        // menuPath is a private static list of DataStreamActivityRpc, read through reflection.
        Field field = DataStreamActivityRpc.class.getDeclaredField("menuPath");
        field.setAccessible(true);
        List<?> menuPath = (List<?>) field.get(null);
        int before = menuPath.size();
        app.exec("addMenuPath", "[{\"path\":\"Live data\"}]", 100);
        // Polls up to 100 times, settling 10 ms each time, until the list grows.
        for (int i = 0; i < 100 && menuPath.size() == before; i++) {
            app.settle(10);
        }
        // The new entry is the path given to addMenuPath.
        assertEquals("Live data", menuPath.get(before));
    }

    private static byte[] readAll(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            // Wraps the IOException so the callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void selfTestReportsEachVciItemThenItsEndAndStops() {
        connectVci();
        app.exec("startSelfTest", "[]");
        // SELF_TEST_STATE true comes first, then one passing SELF_TEST_RESULT for each item,
        // numbered 1 to 4.
        assertTrue(event("SELF_TEST_STATE").getBooleanValue("data"));
        for (int item = 1; item <= 4; item++) {
            JSONObject result = event("SELF_TEST_RESULT").getJSONObject("data");
            assertEquals(item, result.getIntValue("item"));
            assertTrue(result.getBooleanValue("state"));
        }
        // EVENT_SELF_TEST_RESULT_NEW follows the four results.
        assertNotNull(event("EVENT_SELF_TEST_RESULT_NEW"));
        assertNull("a self-test end is no VIN scan end", app.awaitEvent("VIN_SCAN_END", 300));
        app.exec("stopSelfTest", "[]");
        app.settle(200);
        // After stopSelfTest and a 200 ms settle, forceStop finds nothing left running.
        assertFalse("the self test still runs", runner.forceStop());
    }

    @Test
    public void getVoltageReadsTheVciOrZeroWithoutOne() {
        app.exec("getVoltage", "[]");
        // With no VCI open, getVoltage answers 0.
        assertEquals(0f, event("VEHICLE_VOLTAGE").getFloatValue("data"), 0f);
        connectVci();
        app.exec("getVoltage", "[]");
        // With the VCI open, it answers MyExport.VEHICLE_VOLTAGE to within 0.001.
        assertEquals(MyExport.VEHICLE_VOLTAGE, event("VEHICLE_VOLTAGE").getFloatValue("data"), 0.001f);
    }

    @Test
    public void scanVinReadsTheVinThroughTheVci() {
        connectVci();
        app.exec("startScanVin", "[]");
        // The scan answers VIN_SCAN_BEGIN_STATE 1, then VIN_SCAN_BEGIN, then VIN_SCAN_END carrying
        // MyExport.VEHICLE_VIN.
        assertEquals(1, event("VIN_SCAN_BEGIN_STATE").getIntValue("data"));
        assertNotNull(event("VIN_SCAN_BEGIN"));
        assertEquals(MyExport.VEHICLE_VIN, event("VIN_SCAN_END").getString("data"));
        // stopScanVin replies "0" once the scan has ended.
        assertEquals("the scan ended", "0", app.exec("stopScanVin", "[]").message);
    }

    @Test
    public void tryoutTimesGoDownWithEachRunAndNeverBelowZero() {
        // Two trials: each runDemo takes one away, so two runs reach 0 and a third run leaves it
        // at 0.
        settings().getModelProfile().setTryoutTimes(2);
        assertEquals(2, tryoutTimes());
        runDemo();
        assertEquals(1, tryoutTimes());
        // the hidden reset gesture restores nothing
        runner.getTryoutManager().resetTryoutTimes();
        assertEquals(1, tryoutTimes());
        runDemo();
        runDemo();
        assertEquals(0, tryoutTimes());
    }

    private int tryoutTimes() {
        // getTryoutTimes answers through a RESERVED_TRYOUT_TIMES event.
        app.exec("getTryoutTimes", "[]");
        return event("RESERVED_TRYOUT_TIMES").getIntValue("data");
    }
}
