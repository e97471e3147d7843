/*
 * Runs each cloud job the way the page calls it, through AppHarness.exec or commonPost, against
 * CloudStub on loopback. Each test checks the event or reply the job produces, and often also the
 * session, the settings or the files the stub leaves under app.cloudDir. setUp starts the app with
 * the cloud before every test, and tearDown stops the stub and then the app. Most results arrive
 * as events some time after the call, so tests wait for them by event code. Tests that need a
 * session call login first.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.session.SessionManager;
import com.draronex.cloudstub.CloudStub;
import com.draronex.diagnostic.fs.DiagnosticReportFileManager;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The cloud jobs, each called as the page calls it, with the cloud stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * The limit, ten seconds in milliseconds, passed to each commonPost and awaitEvent call in
     * this class.
     */
    private static final long WAIT = 10000;
    private AppHarness app;
    /**
     * Root folder of the stub's files; the tests look in its outbox, feedback and mail folders for
     * what a job sent.
     */
    private File cloud;
    /**
     * Base URL of the running stub, to which the restAPI test appends service paths.
     */
    private String base;

    @Before
    public void setUp() {
        app = AppHarness.startWithCloud();
        cloud = app.cloudDir;
        base = CloudStub.baseUrl();
    }

    @After
    public void tearDown() {
        CloudStub.stop();
        app.stop();
    }

    /**
     * Goes through the app context on each call instead of caching, so assertions see the settings
     * as they are after a job has run.
     */
    private ApplicationSettings settings() {
        return app.context().getEnvironmentBuilder().getEnvironment().getSettings();
    }

    private SessionManager sessions() {
        return app.context().getSessionManager();
    }

    /** The login job: the page's login, answered at once, then LOGIN_RESULT; returns its data. */
    private JSONObject login() {
        assertTrue(app.exec("login", "[]").isOk());
        JSONObject event = app.awaitEvent("LOGIN_RESULT", WAIT);
        assertNotNull("no LOGIN_RESULT", event);
        // The event's data object holds ErrorCode and Message, and a Result object with SessionID,
        // Email, EmailValid and ServiceSet, as the tests below read them.
        return event.getJSONObject("data");
    }

    /**
     * Sends a commonPost of the given type and data, then waits for the event with the given code.
     * It returns the whole event, so callers read from and data themselves. It fails the test when
     * no such event comes within WAIT.
     */
    private JSONObject commonPost(String type, String data, String code) {
        app.commonPost(type, data, WAIT);
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code + " for " + type, event);
        return event;
    }

    /**
     * File.list returns null when the folder does not exist, which counts as 0. For example,
     * files("mail") is 0 before any mail has been sent.
     */
    private int files(String folder) {
        String[] names = new File(cloud, folder).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void loginReportsTheSession() {
        // The SessionID reported in LOGIN_RESULT must be the one SessionManager holds afterwards,
        // and it must not be empty.
        JSONObject result = login();
        assertEquals(0, result.getIntValue("ErrorCode"));
        assertEquals(sessions().getSessionID(), result.getJSONObject("Result").getString("SessionID"));
        assertFalse(sessions().getSessionID().isEmpty());
    }

    @Test
    public void sendPhoneCheckCode() {
        login();
        // COMMON_POST events name the job in from. Here data is the boolean true, and the stub
        // files the code under outbox by phone number, as outbox/13800000000.txt.
        JSONObject event = commonPost("SendPhoneCheckCode", "13800000000", "COMMON_POST");
        assertEquals("SendPhoneCheckCode", event.getString("from"));
        assertTrue(event.getBooleanValue("data"));
        assertTrue(new File(cloud, "outbox/13800000000.txt").isFile());
    }

    @Test
    public void sendEmailCheckCode() {
        login();
        // For email the data is an object with ErrorCode, and the outbox file is named after the
        // address.
        JSONObject data = commonPost("SendEmailCheckCode", "user@mail.example", "COMMON_POST").getJSONObject("data");
        assertEquals(0, data.getIntValue("ErrorCode"));
        assertTrue(new File(cloud, "outbox/user@mail.example.txt").isFile());
    }

    @Test
    public void sendEmailCheckCodeWithoutASessionIsRefused() {
        // No login comes first, so no session exists, and the job's ErrorCode must be nonzero.
        JSONObject data = commonPost("SendEmailCheckCode", "user@mail.example", "COMMON_POST").getJSONObject("data");
        assertNotEquals(0, data.getIntValue("ErrorCode"));
    }

    @Test
    public void checkCodeResultStillReachesTheEventsWhenTheCallerPostsAgain() {
        // Shows that a second commonPost, sent while the first result is pending, does not swallow
        // the first job's event. getHost answers at once in its reply with the channel host. The
        // SendEmailCheckCode COMMON_POST event still arrives after that.
        login();
        app.commonPost("SendEmailCheckCode", "user@mail.example", WAIT);
        assertEquals(DeviceCompat.getChannelInfo().host, app.commonPost("getHost", "", WAIT).message);
        assertEquals("SendEmailCheckCode", app.awaitEvent("COMMON_POST", WAIT).getString("from"));
    }

    @Test
    public void validateContactWayBindsTheContactAndSignsInAgain() {
        login();
        // ValidateContactWay takes a JSON object naming the contact. Success is followed by a
        // second LOGIN_RESULT whose Result shows the bound email with EmailValid true.
        JSONObject data = commonPost("ValidateContactWay", "{\"Email\":\"user@mail.example\"}", "COMMON_POST").getJSONObject("data");
        assertEquals(0, data.getIntValue("ErrorCode"));
        JSONObject again = app.awaitEvent("LOGIN_RESULT", WAIT).getJSONObject("data").getJSONObject("Result");
        assertEquals("user@mail.example", again.getString("Email"));
        assertTrue(again.getBooleanValue("EmailValid"));
    }

    @Test
    public void commitFeedBackInfo() {
        login();
        // commitFeedBackInfo takes one object with questionType, feedbackContent and contactNum.
        // Its answer is the FEED_BACK_COMMIT event, and exactly one entry must land in the
        // feedback folder.
        app.exec("commitFeedBackInfo", "[{\"questionType\":\"2\",\"feedbackContent\":\"no link\",\"contactNum\":\"x\"}]");
        JSONObject event = app.awaitEvent("FEED_BACK_COMMIT", WAIT);
        assertEquals(0, event.getJSONObject("data").getIntValue("ErrorCode"));
        assertEquals(1, files("feedback"));
    }

    @Test
    public void sendEmail() throws Exception {
        File reports = new File(DiagnosticReportFileManager.getExternalStorageReportDir(app.activity));
        reports.mkdirs();
        // Two one-byte PDFs are put in the external report folder so that sendEmail finds the
        // attachment names it is given.
        Files.write(new File(reports, "A.pdf").toPath(), new byte[]{1});
        Files.write(new File(reports, "B.pdf").toPath(), new byte[]{2});
        // Three leading strings are followed by the attachment names. The mail must land as a
        // single folder under mail holding both named files, and SEND_MAIL_RESULT reports state
        // true.
        app.exec("sendEmail", "[\"report\",\"user@mail.example\",\"text\",\"A.pdf\",\"B.pdf\"]");
        JSONObject result = app.awaitEvent("SEND_MAIL_RESULT", WAIT).getJSONObject("data");
        assertTrue(result.getBooleanValue("state"));
        assertEquals(1, files("mail"));
        File mail = new File(cloud, "mail").listFiles()[0];
        assertTrue(new File(mail, "A.pdf").isFile() && new File(mail, "B.pdf").isFile());
    }

    @Test
    public void restApiAnswersTheServiceTextOrTheFailure() {
        // restAPI answers in REST_API_RESULT with errorCode and the service's answer as text. The
        // oss/ path gives errorCode 0 with the string "[]", while an unknown path gives errorCode
        // 20002.
        app.exec("restAPI", "[\"" + base + "oss/\"]");
        JSONObject result = app.awaitEvent("REST_API_RESULT", WAIT).getJSONObject("data");
        assertEquals(0, result.getIntValue("errorCode"));
        assertEquals("[]", result.getString("data"));

        app.exec("restAPI", "[\"" + base + "nothing\"]");
        result = app.awaitEvent("REST_API_RESULT", WAIT).getJSONObject("data");
        assertEquals(20002, result.getIntValue("errorCode"));
    }

    @Test
    public void getExpertLoginTypeIsRefused() {
        // A nonzero expert type is set first, so the test can see the refusal reset it to 0 and
        // report "false" as a string.
        UserProfile.setExpertTypeTemp(3);
        app.exec("getExpertLoginType", "[{\"pno\":\"P\",\"loginno\":\"L\",\"pwd\":\"W\",\"diag_sno\":\"S\"}]");
        JSONObject event = app.awaitEvent("EVENT_EXPERT_LOGIN_TYPE", WAIT);
        assertEquals("false", event.getJSONObject("data").getString("data"));
        assertEquals(0, UserProfile.getExpertTypeTemp());
    }

    @Test
    public void sendPhoneVerifyCode() {
        // The job takes Phone and SerialNo and answers in SEND_PHONE_VERIFY_CODE; the stub files
        // the code under outbox by that phone number.
        app.exec("sendPhoneVerifyCode", "[{\"Phone\":\"13900000000\",\"SerialNo\":\"SN9\"}]");
        JSONObject event = app.awaitEvent("SEND_PHONE_VERIFY_CODE", WAIT);
        assertEquals(0, event.getJSONObject("data").getIntValue("ErrorCode"));
        assertTrue(new File(cloud, "outbox/13900000000.txt").isFile());
    }

    @Test
    public void domesticVerifyActivationIsRefused() {
        app.exec("domesticVerifyActivation",
                "[{\"Phone\":\"13900000000\",\"SerialNo\":\"SN9\",\"ActivateCode\":\"A\",\"CaptchaCode\":\"123456\"}]");
        // The refusal shows as ErrorCode 2, and the serial number must not be stored in the user
        // profile.
        JSONObject event = app.awaitEvent("DOMESTIC_VERIFY_ACTIVATION", WAIT);
        assertEquals(2, event.getJSONObject("data").getIntValue("ErrorCode"));
        assertFalse("SN9".equals(settings().getUserProfile().getSerialNo()));
    }

    @Test
    public void activateAccountRefusalReachesThePageAsTheCodeMapsIt() {
        // Unlike the COMMON_POST jobs, activateAccount answers with ACCOUNT_ACTIVATE_RESULT, whose
        // data uses lowercase errorCode and errorText keys.
        JSONObject event = commonPost("activateAccount", "{\"SerialNo\":\"SN9\",\"ActivateCode\":\"A\"}", "ACCOUNT_ACTIVATE_RESULT");
        // the cloud's 2 is the app's 20101
        assertEquals(20101, event.getJSONObject("data").getIntValue("errorCode"));
        assertEquals("activation refused", event.getJSONObject("data").getString("errorText"));
        assertFalse("SN9".equals(settings().getUserProfile().getSerialNo()));
    }

    @Test
    public void activateInformationIsRefused() {
        JSONObject event = commonPost("activateInformation", "{\"isAccount\":\"acc\",\"isEmail\":\"pw\"}", "EVENT_ACTIVATECALL_BACK");
        // activateInformation answers with EVENT_ACTIVATECALL_BACK, whose data is a plain integer,
        // 0 here.
        assertEquals(0, event.getIntValue("data"));
    }

    @Test
    public void activateSubscriptionServiceIsRefused() {
        login();
        // This job's answer is the exec reply itself, a JSON string parsed here rather than an
        // event. It carries ErrorCode 3 for the refused card.
        AppHarness.Reply reply = app.exec("activateSubscriptionService", "[\"CARD-1\"]");
        assertEquals(3, AppHarness.parse(reply.message).getIntValue("ErrorCode"));
    }

    @Test
    public void refreshSubscriptionServiceSignsInAgainStillUnpaid() {
        String first = login().getJSONObject("Result").getString("SessionID");
        app.exec("refreshSubscriptionService", "[]");
        JSONObject result = app.awaitEvent("LOGIN_RESULT", WAIT).getJSONObject("data").getJSONObject("Result");
        // the cloud hands back the live session, and still no service is paid for
        assertEquals(first, result.getString("SessionID"));
        assertTrue(result.getJSONObject("ServiceSet").getJSONArray("SvcSets").isEmpty());
        // Authorization still counts as expired after the refresh, matching the empty SvcSets.
        assertTrue(sessions().isAuthorizationExpires());
    }

    @Test
    public void clearActiveClearsTheLocalActivation() {
        settings().getUserProfile().setSerialNo("SN1");
        settings().getUserProfile().setDeviceID("D1");
        // clearActive answers synchronously with "true" and leaves serial number and device ID as
        // empty strings, not null.
        AppHarness.Reply reply = app.commonPost("clearActive", "", WAIT);
        assertEquals("true", reply.message);
        assertEquals("", settings().getUserProfile().getSerialNo());
        assertEquals("", settings().getUserProfile().getDeviceID());
    }

    @Test
    public void checkFCAAutoAuthAccountKeepsTheAccount() {
        // The reply is "0", and the user name is kept under Username in the AutoAuth shared
        // preferences.
        AppHarness.Reply reply = app.exec("checkFCAAutoAuthAccount",
                "[{\"Username\":\"tech\",\"Password\":\"pw\",\"RememberMe\":\"1\"}]");
        assertEquals("0", String.valueOf(reply.message));
        assertEquals("tech", SPUtils.getInstance("AutoAuth").getString("Username", ""));
    }

    @Test
    public void aSecondLoginReusesTheSession() {
        String first = login().getJSONObject("Result").getString("SessionID");
        // Two logins in a row must report the same SessionID.
        assertEquals(first, login().getJSONObject("Result").getString("SessionID"));
    }

    @Test
    public void anUnpaidAuthorizationIsReportedExpired() {
        // Authorization counts as expired both with no session and after an unpaid login.
        // checkUpdateVersionInfo then reports ErrorCode 20003 in VERSION_CHECK_RESULT.
        assertTrue("no session is no authorization", sessions().isAuthorizationExpires());
        login();
        assertTrue(sessions().isAuthorizationExpires());
        app.exec("checkUpdateVersionInfo", "[]");
        JSONObject event = app.awaitEvent("VERSION_CHECK_RESULT", WAIT);
        assertEquals(20003, event.getJSONObject("data").getIntValue("ErrorCode"));
    }

    @Test
    public void loginOfflineReportsTheLostConnection() {
        // With the network marked disconnected, login still raises LOGIN_RESULT, carrying
        // ErrorCode 20001 and the message ERR_CLOUD_CONNECTION_LOST.
        app.setNetworkConnected(false);
        JSONObject result = login();
        assertEquals(20001, result.getIntValue("ErrorCode"));
        assertEquals("ERR_CLOUD_CONNECTION_LOST", result.getString("Message"));
    }
}
