/*
 * Runs each cloud client against a CloudStub server started over a temporary directory. The tests
 * seed that directory (vci, resources) and read back what the server writes (outbox, mail). setUp
 * also points the application settings at the server. login() yields the session id that the pad
 * calls and the OSS upload need. Each test checks one format, from the DES cipher round trip to
 * multipart mail and the auto-auth JSON.
 */
package com.draronex.dcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.draronex.cloudstub.CloudStub;
import com.draronex.dcloud.models.LoginParameter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PhoneCheckCodeParameter;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.VCIVersionResult;
import com.draronex.dcloud.oem.fca.FCAAutoAuth;
import com.draronex.dcloud.oem.fca.FCAAutoAuthSvc;
import com.draronex.dcloud.parameter.GetOSSAuthorizeParameter;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.settings.ApplicationSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Each wire format of the cloud clients, written by the client and read back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudWireFormatTest {
    /**
     * Directory that CloudStub serves from and writes into; the tests inspect its outbox, mail,
     * vci and resources folders.
     */
    private File data;
    private String base;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("cloud").toFile();
        // start returns the base URL, to which each client's prefix (pad/, vci/, res/, mail/,
        // oss/) is appended.
        base = CloudStub.start(data);
        // Also points the application settings at the server, for clients called without a base
        // URL, such as the FCA calls below.
        CloudStub.pointSettingsAt(ApplicationSettings.getInstance(ContextHolder.getContext()));
    }

    @After
    public void tearDown() {
        CloudStub.stop();
    }

    private NetPadCloudAuthService pad() {
        return new NetPadCloudAuthService(base + "pad/");
    }

    private LoginServiceResult login() {
        LoginParameter parameter = new LoginParameter();
        parameter.SerialNo = "SN1";
        OperatingResult<LoginServiceResult> result = pad().login(parameter);
        // ErrorCode 0 is required; the Result carries the SessionID used by later pad calls.
        assertEquals(0, result.ErrorCode);
        return result.Result;
    }

    @Test
    public void desCipherRoundTripsAndRejectsForeignText() {
        String text = "{\"a\":\"x+y/z=\u4e2d\"}";
        String cipher = RemoteServiceProxy.desEncrypt(text);
        // The cipher never contains the plain text, and decryption restores it exactly, including
        // the non-ASCII character and the +, / and = characters.
        assertFalse(cipher.contains(text));
        assertEquals(text, RemoteServiceProxy.desDecrypt(cipher));
        // Text that does not decrypt, and null, both give null rather than an exception.
        assertNull(RemoteServiceProxy.desDecrypt("bm90IGEgY2lwaGVy"));
        assertNull(RemoteServiceProxy.desDecrypt(null));
    }

    @Test
    public void padServiceWritesEncryptedFormAndReadsXmlWrappedCipher() throws Exception {
        LoginServiceResult session = login();
        assertNotNull(session.SessionID);
        assertTrue("the stand-in answers unpaid", session.isAuthorizationExpires());

        PhoneCheckCodeParameter phone = new PhoneCheckCodeParameter();
        phone.SessionID = session.SessionID;
        phone.Phone = "+8613800000000";
        assertEquals(Boolean.TRUE, pad().SendPhoneCheckCode(phone).Result);
        // The server writes the code it sends into outbox, under the phone number; the test
        // requires exactly six digits.
        String code = new String(Files.readAllBytes(new File(data, "outbox/+8613800000000.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(code.matches("\\d{6}"));

        phone.SessionID = "unknown";
        // An unknown session is answered with ErrorCode 4.
        assertEquals("session refused", 4, pad().SendPhoneCheckCode(phone).ErrorCode);
        // a parameter not encrypted with the shared key is not understood
        try {
            // postWebService signals an HTTP failure as an IOException whose message carries the
            // status, here 400.
            RemoteServiceProxy.postWebService(base + "pad/Login", singleton("parameters", "{\"SerialNo\":\"SN1\"}"), 0, 0);
            throw new AssertionError("plain parameters accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("400"));
        }
    }

    @Test
    public void plainFormServicesReadPlainJson() throws Exception {
        Files.createDirectories(new File(data, "vci").toPath());
        Files.write(new File(data, "vci/V1.bin").toPath(), new byte[]{1, 2, 3});
        List<VCIVersionResult.BinsInfo> bins = new VciCheckService(base + "vci/").getRemoteLatestVciInfo().Result;
        assertEquals(1, bins.size());
        assertEquals("5289df737df57326fcdd22597afb1fac", bins.get(0).getMd5());
        // The bin's URL is fetched raw; ISO-8859-1 maps each char back to one byte, so the three
        // bytes come back unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, RemoteServiceProxy.postWebService(bins.get(0).getUrl(), null, 0, 0)
                .getBytes(StandardCharsets.ISO_8859_1));

        Files.createDirectories(new File(data, "resources/app.x").toPath());
        Files.write(new File(data, "resources/app.x/x.apk").toPath(), new byte[]{9});
        // Success gives code 0 and a local path ending in files/resources/app.x/x.apk; a name with
        // no folder gives code 404.
        StateResult<String> resource = new ResourceCloudService(base + "res/").checkLatestResource("app.x", 2000, 5000);
        assertEquals(0, resource.code);
        assertTrue(resource.data.endsWith("files/resources/app.x/x.apk"));
        assertEquals(404, new ResourceCloudService(base + "res/").checkLatestResource("none", 0, 0).code);
    }

    @Test
    public void mailIsOneMultipartPostWithItsAttachments() throws Exception {
        File attachment = File.createTempFile("report", ".pdf");
        Files.write(attachment.toPath(), "PDF".getBytes(StandardCharsets.UTF_8));
        Map<String, String> fields = new HashMap<>();
        fields.put("productId", "M");
        fields.put("model", "M");
        fields.put("sno", "S");
        fields.put("timestamp", "1");
        // The sign is the upper-case MD5 hex of "send@" followed by the field values M, M, S and
        // 1, which gives "send@MMS1".
        fields.put("sign", FileUtils.getMD5FromString("send@MMS1").toUpperCase(Locale.ENGLISH));
        fields.put("subject", "s");
        fields.put("content", "c");
        fields.put("emails", "a@b.example");
        assertTrue(new EmailCloudService(base + "mail/").sendEmail(fields, singleton("attachments", attachment.getPath())));
        File[] sent = new File(data, "mail").listFiles();
        // One send makes one folder under mail, holding each attachment under its own file name.
        assertEquals(1, sent.length);
        assertEquals("PDF", new String(Files.readAllBytes(new File(sent[0], attachment.getName()).toPath()), StandardCharsets.UTF_8));
        // an attachment of no known type goes as well
        File trace = File.createTempFile("trace", "");
        // A file with no extension is still sent as an attachment.
        assertTrue(new EmailCloudService(base + "mail/").sendEmail(fields, singleton("attachments", trace.getPath())));
        fields.put("sign", "forged");
        // A wrong sign makes sendEmail return false rather than throw; a null attachment map is
        // accepted.
        assertFalse(new EmailCloudService(base + "mail/").sendEmail(fields, null));
    }

    @Test
    public void ossUploadGoesToTheGrantedUrlWithItsHeaders() throws Exception {
        File file = File.createTempFile("log", ".txt");
        Files.write(file.toPath(), "trace".getBytes(StandardCharsets.UTF_8));
        GetOSSAuthorizeParameter parameter = new GetOSSAuthorizeParameter();
        parameter.SessionID = login().SessionID;
        parameter.OSSFilePath = "AppLogs/SN1/log.txt";
        parameter.LocalFilePath = file.getPath();
        // On success backupFileEntry2OSS returns the OSS path, and the server's listing of
        // oss/AppLogs/ then holds exactly that one path.
        assertEquals("AppLogs/SN1/log.txt", pad().backupFileEntry2OSS(parameter));
        assertEquals("[\"AppLogs/SN1/log.txt\"]", RemoteServiceProxy.postWebService(base + "oss/AppLogs/", null, 0, 0));
        parameter.SessionID = "unknown";
        // An unknown session yields null instead of a path.
        assertNull(pad().backupFileEntry2OSS(parameter));
    }

    @Test
    public void autoAuthPostsJsonAndSendsTheRawToken() {
        assertEquals(0, FCAAutoAuthSvc.checkAccount("user", "pw").code);
        // Empty credentials give code 2, while valid ones give 0.
        assertEquals(2, FCAAutoAuthSvc.checkAccount("", "").code);
        // logged in, the gateway authorization itself is refused
        SPUtils.getInstance("AutoAuth").put("Username", "user");
        SPUtils.getInstance("AutoAuth").put("Password", "pw");
        String result = FCAAutoAuthSvc.doProcess(FCAAutoAuth.INVOKE_FCA_AUTO_AUTH_AD_INITIATE,
                "{\"vin\":\"V\",\"ecuSN\":\"E\",\"ecuPKIUUID\":\"U\"}");
        // The refusal comes back as code 2 inside the JSON string that doProcess returns.
        assertEquals(2, JSON.parseObject(result).getIntValue("code"));
    }

    /**
     * Mutable one-entry map, used both for form parameters and for attachment maps.
     */
    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
