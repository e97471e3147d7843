/*
 * Drives the diagnosis jobs through AppHarness and checks the DIAGNOSTIC_DATA pages that come
 * back. Code 0 opens a run, 1 is a menu, 4 a message box, 67 the page of the Input and Select list
 * items, and 14 the end of a run with its errorCode. Each test starts a fresh harness with culture
 * en-US, metric units, and the DEMO and LINKPKG packages installed; stop force-stops the runner.
 * The tests walk DEMO's menus by item index and close message boxes with key 65530. The online
 * tests serve a temporary folder through CloudStub.
 */
package com.draronex.appcore.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.cloudstub.CloudStub;
import com.draronex.legacycore.SharedMessage;
import com.draronex.settings.UserProfile;
import com.peldatix.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The diagnosis jobs as the page calls them, against the DAVM service stand-in's scripted package
 * (menu "Demo": Engine [Read codes, Clear codes], Input, Select list, Online services, Live data).
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisJobsTest {
    /**
     * DEMO's top menu in order; an item's index is the key diagnosticSelect sends, so key 3 opens
     * Online services.
     */
    private static final String TOP_ITEMS = "[\"Engine\",\"Input\",\"Select list\",\"Online services\",\"Live data\"]";
    private AppHarness app;

    @Before
    public void start() throws Exception {
        app = AppHarness.start();
        UserProfile profile = app.context().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile();
        profile.setCulture("en-US");
        profile.setUnit("Metric");
        AppHarness.installPackages("DEMO", "Demo", "LINKPKG", "Linked package");
    }

    @After
    public void stop() {
        app.context().getDiagnosticPackageRunner().forceStop();
        app.stop();
    }

    /** The next DIAGNOSTIC_DATA message the page gets. */
    private JSONObject nextPage() {
        // Waits up to 10 s and returns the data, which holds the page code and its body as a JSON
        // string.
        JSONObject event = app.awaitEvent("DIAGNOSTIC_DATA", 10000);
        assertNotNull("no diagnostic page", event);
        return event.getJSONObject("data");
    }

    private JSONObject nextPage(int code) {
        JSONObject page = nextPage();
        // A wrong code fails with the whole page shown in the message.
        assertEquals(page.toJSONString(), code, page.getIntValue("code"));
        return JSON.parseObject(page.getString("body"));
    }

    private void assertMenu(String title, String items) {
        JSONObject menu = nextPage(1);
        assertEquals(title, menu.getString("title"));
        // Compared as JSON arrays, so order and count must match exactly.
        assertEquals(JSON.parseArray(items), menu.getJSONArray("items"));
    }

    private void select(String action, String json) {
        // Wraps the JSON as the only element of the argument array.
        app.exec(action, "[" + json + "]");
    }

    private void runDemo() {
        app.exec("runDiagnosticPackage", "[\"DEMO\"]");
        // A run first posts code 0, then the top menu titled Demo.
        assertEquals(0, nextPage().getIntValue("code"));
        assertMenu("Demo", TOP_ITEMS);
    }

    @Test
    public void runDiagnosticPackageWalksMenuMessageBoxBackAndEnd() {
        runDemo();
        select("diagnosticSelect", "{\"key\":0,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        select("diagnosticSelect", "{\"key\":0,\"params\":[]}");
        JSONObject box = nextPage(4);
        assertEquals("Read codes", box.getString("title"));
        assertEquals("P0100 Mass air flow circuit", box.getString("text"));
        // Closing the box returns to the Engine menu.
        select("diagnosticSelect", "{\"key\":65530,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        // The VM's menu holds an empty item before "Clear codes", which the page is not shown.
        select("diagnosticSelect", "{\"key\":1,\"params\":[]}");
        assertEquals("Clear codes", nextPage(4).getString("title"));
        select("diagnosticSelect", "{\"key\":65530,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        // Two backs: from Engine to the top menu, then out of the run, which ends with code 14.
        app.exec("diagnosticBack", "[]");
        assertMenu("Demo", TOP_ITEMS);
        app.exec("diagnosticBack", "[]");
        JSONObject end = nextPage(14);
        assertEquals(0, end.getIntValue("errorCode"));
        assertEquals("DEMO", end.getJSONObject("data").getString("packageName"));
    }

    @Test
    public void selectExAndBackExGoBackSeveralPagesAtOnce() {
        runDemo();
        // selectEx also names pt, the code of the page being answered, here 1 for the menu.
        select("diagnosticSelectEx", "{\"pt\":1,\"key\":0,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        // backEx with 2 leaves Engine and the top menu at once and ends the run.
        app.exec("diagnosticBackEx", "[2]");
        assertEquals(0, nextPage(14).getIntValue("errorCode"));
    }

    @Test
    public void inputAndInputExReachTheVm() {
        runDemo();
        select("diagnosticSelect", "{\"key\":1,\"params\":[]}");
        assertEquals(67, nextPage().getIntValue("code"));
        // The box echoes the key and the params joined with commas.
        select("diagnosticInput", "{\"key\":65530,\"params\":[\"WVW123\",\"x\"]}");
        assertEquals("Input 65530: WVW123,x", nextPage(4).getString("text"));
        select("diagnosticSelect", "{\"key\":65530,\"params\":[]}");
        assertMenu("Demo", TOP_ITEMS);
        select("diagnosticSelect", "{\"key\":1,\"params\":[]}");
        assertEquals(67, nextPage().getIntValue("code"));
        // InputEx also names pt 67, the page being answered.
        select("diagnosticInputEx", "{\"pt\":67,\"key\":65530,\"params\":[\"ABC\"]}");
        assertEquals("Input 65530: ABC", nextPage(4).getString("text"));
    }

    @Test
    public void selectListAndSelectListExSendTheChosenItems() {
        runDemo();
        select("diagnosticSelect", "{\"key\":2,\"params\":[]}");
        assertEquals(67, nextPage().getIntValue("code"));
        // Only the first selectedCount items are sent: with 2 and [0,2,1] the VM gets 0 and 2.
        select("diagnosticSelectList", "{\"key\":65530,\"selectedCount\":2,\"items\":[0,2,1]}");
        assertEquals("Selected 65530: 0,2", nextPage(4).getString("text"));
        select("diagnosticSelect", "{\"key\":65530,\"params\":[]}");
        assertMenu("Demo", TOP_ITEMS);
        select("diagnosticSelect", "{\"key\":2,\"params\":[]}");
        assertEquals(67, nextPage().getIntValue("code"));
        // With selectedCount 1 and [1], the VM gets 1.
        select("diagnosticSelectListEx", "{\"pt\":67,\"key\":65530,\"selectedCount\":1,\"items\":[1]}");
        assertEquals("Selected 65530: 1", nextPage(4).getString("text"));
    }

    @Test
    public void forceStopEndsTheDiagnosisOnce() {
        runDemo();
        app.exec("forceStop", "[]");
        // A force-stopped run still ends normally, with code 14 and errorCode 0.
        assertEquals(0, nextPage(14).getIntValue("errorCode"));
        // A VIN stop after the forced end still answers "0".
        assertEquals("0", app.exec("stopScanVin", "[]").message);
    }

    @Test
    public void getDiagPathReportsTheVmMenuPath() {
        app.exec("getDiagPath", "[]");
        // With no run going, the path is empty.
        assertEquals("", app.awaitEvent("DIAGNOSTIC_PATH", 5000).getString("data"));
        runDemo();
        select("diagnosticSelect", "{\"key\":0,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        app.exec("getDiagPath", "[]");
        // Menu titles from the top down, joined with "/".
        assertEquals("Demo/Engine", app.awaitEvent("DIAGNOSTIC_PATH", 5000).getString("data"));
    }

    @Test
    public void runDiagnosticPackageExEntersTheGivenMenuPath() {
        // Arguments are the package, "0" and a menu path; the run opens straight in Engine, after
        // its code 0 page.
        app.exec("runDiagnosticPackageEx", "[\"DEMO\",\"0\",\"Engine\"]");
        assertEquals(0, nextPage().getIntValue("code"));
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
    }

    @Test
    public void runDiagnosticLinkPackageExLinksTheOtherPackage() {
        app.exec("runDiagnosticLinkPackageEX", "[\"DEMO\",\"LINKPKG\",\"0\"]");
        assertEquals(0, nextPage().getIntValue("code"));
        // The linked package shows up as an extra last item in the top menu.
        assertMenu("Demo", "[\"Engine\",\"Input\",\"Select list\",\"Online services\",\"Live data\",\"Linked: LINKPKG\"]");
    }

    @Test
    public void runDiagnosticPackageTpRunsTheFunction() {
        // The path Engine/Clear codes runs that function directly, with no menu shown.
        app.exec("runDiagnosticPackageTP", "[\"DEMO\",\"Engine/Clear codes\",\"0\",\"0\",\"t1\"]");
        assertEquals(0, nextPage().getIntValue("code"));
        assertEquals("Codes cleared", nextPage(4).getString("text"));
    }

    @Test
    public void theBluetoothVciOpensAndThePageGetsItsProtocol() {
        // Returns the event the page gets once the chosen VCI opens; data 1 means it opened.
        JSONObject event = app.chooseBluetoothVci("00:11:22:33:44:55", 10000);
        assertNotNull("the chosen VCI did not open", event);
        assertEquals(1, event.getIntValue("data"));
    }

    @Test
    public void theZooProcessorsCallTheCloudStandIn() throws Exception {
        File cloud = Files.createTempDirectory("cloud").toFile();
        new File(cloud, "dtc").mkdirs();
        // The cloud folder holds one DTC lookup file for DEMO, which the cloud service answers
        // from.
        Files.write(new File(cloud, "dtc/DEMO.json").toPath(), "{\"0x7E8:0x100\":\"Mass air flow\"}".getBytes(StandardCharsets.UTF_8));
        CloudStub.start(cloud);
        try {
            CloudStub.pointSettingsAt(app.context().getEnvironmentBuilder().getEnvironment().getSettings());
            app.setNetworkConnected(true);
            // Item 2 under Online services sends a request that the cloud answers.
            openOnlineItem(2);
            // Status 0 with the text looked up in the DEMO file.
            assertEquals("Reply 65530 status 0: Mass air flow", nextPage(4).getString("text"));
            select("diagnosticSelect", "{\"key\":65530,\"params\":[]}");
            assertEquals(1, nextPage().getIntValue("code"));
            select("diagnosticSelect", "{\"key\":0,\"params\":[]}");
            // signed in, then the cloud refuses the service: status 0xFFFE
            assertEquals("Reply 65530 status 65534: ", nextPage(4).getString("text"));
            // The sign-in left a session with a result.
            assertNotNull(app.context().getSessionManager().getCurrentSession().Result);
        } finally {
            // Stopped in finally, so a failed assert doesn't leave the server running for later
            // tests.
            CloudStub.stop();
        }
    }

    // ---- rules

    private void openOnlineItem(int item) {
        // Runs DEMO, opens Online services (a code 1 menu) and selects the given item by index.
        runDemo();
        select("diagnosticSelect", "{\"key\":3,\"params\":[]}");
        assertEquals(1, nextPage().getIntValue("code"));
        select("diagnosticSelect", "{\"key\":" + item + ",\"params\":[]}");
    }

    @Test
    public void anOnlineWorkNotSupportedIsAnsweredSoTheVmGoesOn() {
        openOnlineItem(3);
        // The VM gets an answer and goes on to show its box.
        assertEquals("Reply 65532", nextPage(4).getString("text"));
    }

    @Test
    public void aZooTypeWithoutProcessorIsAnsweredUnsupported() {
        openOnlineItem(4);
        // A request with no processor is answered 0, and the VM shows the box.
        assertEquals("Reply 0", nextPage(4).getString("text"));
    }

    @Test
    public void aPackageNotInstalledEndsAtOnce() {
        app.exec("runDiagnosticPackage", "[\"NOPE\"]");
        JSONObject end = nextPage(14);
        // An unknown package ends with errorCode -1 and no code 0 page before it.
        assertEquals(-1, end.getIntValue("errorCode"));
    }

    @Test
    public void aNewRunReplacesTheRunningOne() {
        runDemo();
        select("diagnosticSelect", "{\"key\":0,\"params\":[]}");
        assertMenu("Engine", "[\"Read codes\",\"Clear codes\"]");
        // A second run while Engine is open replaces the first one, which starts again at its top
        // menu.
        runDemo();
        app.exec("diagnosticBack", "[]");
        // One back from the top menu ends the run, so the old Engine menu is gone.
        assertEquals(0, nextPage(14).getIntValue("errorCode"));
        // No further page within one second: the replaced run posts nothing more.
        assertNull(app.awaitEvent("DIAGNOSTIC_DATA", 1000));
    }

    @Test
    public void aMessageHeaderCarriesItsInfoAfterItsTitle() {
        SharedMessage.MessageHeader header = new SharedMessage.MessageHeader();
        header.setFixedHeader(new SharedMessage.Header());
        header.setTitle("Title");
        header.setInfo("Info");
        io.netty.buffer.ByteBuf buf = io.netty.buffer.Unpooled.buffer();
        // The header is written to a Netty buffer and parsed back from its bytes; the info must
        // survive after the title.
        header.writeBuffer(buf);
        byte[] bytes = io.netty.buffer.ByteBufUtil.getBytes(buf);
        assertEquals("Info", SharedMessage.MessageHeader.parse(bytes, 0, bytes.length).getInfo());
    }
}
