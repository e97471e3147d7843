/*
 * Runs HTTPDownloader and AdvanceHttpDownloader against a loopback FileHttpServer, seeding files
 * by path and reading back the Range header the server logs for each request. run() builds either
 * downloader with an action that keeps the END notification and can cancel at the first PROGRESS,
 * then calls download() and returns what was kept. Because of that, download() must have delivered
 * END by the time it returns. Targets land in a per-test TemporaryFolder, where the tests check
 * resume, MD5 checks, chunked bodies, ignored ranges, empty files and 404.
 */
package com.draronex.diagnostic.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draronex.diagnostic.fwcom.io.TempFile;
import com.draronex.diagnostic.fwcom.io.TempFileInfo;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The downloaders against a loopback server: resume, MD5 check, HTTP errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileHttpServer server;
    /**
     * Random is seeded with the size, so every test gets the same 20000 bytes.
     */
    private final byte[] data = FileHttpServer.randomBytes(20000);

    @Before
    public void setUp() throws Exception {
        // A new server for each test, on a free loopback port, with an empty range log and both
        // flags off.
        server = new FileHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private DownloadParameter parameter(String url) {
        DownloadParameter parameter = new DownloadParameter();
        parameter.setUrls(new String[]{url});
        parameter.setServiceName("test");
        // Progress is on, so PROGRESS notifications reach the action and the
        // cancel-at-first-progress path can fire.
        parameter.setShowProgress(true);
        parameter.setTargetDir(folder.getRoot().getPath());
        return parameter;
    }

    /** Runs the downloader and returns its END notification; cancels at the first progress when asked. */
    private DownloadNotification run(boolean advance, DownloadParameter parameter, final boolean cancelOnProgress) {
        // A one-slot array lets the lambda store END; the slot stays null if no END arrives, and
        // callers then fail on a NullPointerException.
        final DownloadNotification[] end = new DownloadNotification[1];
        IDownloadNotificationAction action = (downloader, n) -> {
            if ("PROGRESS".equals(n.getState()) && cancelOnProgress) {
                downloader.cancel(n.getUrl());
            } else if ("END".equals(n.getState())) {
                end[0] = n;
            }
        };
        DownloaderBase downloader = advance ? AdvanceHttpDownloader.newInstance(parameter, action)
                : HTTPDownloader.newInstance(parameter, action);
        downloader.download();
        // Read as soon as download() returns, which relies on END having been delivered before the
        // return.
        return end[0];
    }

    private File target(String name) {
        return new File(folder.getRoot(), name);
    }

    @Test
    public void aPartlyDownloadedFileIsResumedFromItsLength() throws Exception {
        // HTTPDownloader: half the file and its recorded state are on disk.
        String url = server.put("/a.bin", data);
        TempFileInfo info = new TempFileInfo();
        info.setUrl(url);
        info.setTargetPath(target("a.bin").getPath());
        info.setTotalSize(data.length);
        // The TempFile holds url, target and total size beside the partial data, as
        // HTTPDownloader's resume state; 10000 of the 20000 bytes are written and synced.
        TempFile half = TempFile.createOrLoad(info);
        assertTrue(half.open());
        half.write(data, 0, 10000);
        half.sync();
        DownloadNotification end = run(false, parameter(url), false);
        assertFalse(end.isHasError());
        // The resume asks for the rest as a closed range, 10000 through 19999, where 19999 is the
        // last index of 20000 bytes.
        assertEquals("bytes=10000-19999", server.ranges.get(0));
        assertArrayEquals(data, Files.readAllBytes(target("a.bin").toPath()));

        // AdvanceHttpDownloader: half the file in its ".draronex" temp file; the remaining length
        // equals the length on disk, which must not pass for a complete file.
        url = server.put("/b.bin", data);
        // Only the partial bytes are written, with no resume record, and the downloader resumes
        // from the file's length.
        Files.write(target("b.bin.draronex").toPath(), Arrays.copyOf(data, 10000));
        end = run(true, parameter(url), false);
        assertFalse(end.isHasError());
        assertEquals("bytes=10000-", server.ranges.get(1));
        assertArrayEquals(data, Files.readAllBytes(target("b.bin").toPath()));
    }

    @Test
    public void anMd5MismatchIsReportedAs30004AndOnlyForAFinishedFile() throws Exception {
        for (boolean advance : new boolean[]{false, true}) {
            String name = advance ? "adv.bin" : "http.bin";
            String url = server.put("/" + name, data);
            DownloadParameter parameter = parameter(url);
            // A digest that cannot match, so the finished file is deleted and END carries 30004
            // with the error flag set.
            parameter.putMD5(url, "00112233445566778899aabbccddeeff");
            DownloadNotification end = run(advance, parameter, false);
            assertEquals(30004, end.getErrorCode());
            assertTrue(end.isHasError());
            assertFalse(target(name).exists());

            parameter = parameter(url);
            // An upper-case digest still matches the lower-case hex from md5(), so the comparison
            // ignores case.
            parameter.putMD5(url, md5(data).toUpperCase());
            end = run(advance, parameter, false);
            assertEquals(0, end.getErrorCode());
            assertArrayEquals(data, Files.readAllBytes(target(name).toPath()));
        }

        // A cancelled download keeps its cancel; the partial file is not checked.
        String url = server.put("/cancel.bin", FileHttpServer.randomBytes(200000));
        DownloadParameter parameter = parameter(url);
        parameter.putMD5(url, "00112233445566778899aabbccddeeff");
        DownloadNotification end = run(false, parameter, true);
        assertTrue(end.isCanceled());
        // A cancelled run ends with isCanceled set and code 0, so the wrong digest is never
        // compared.
        assertEquals(0, end.getErrorCode());
    }

    @Test
    public void aChunkedBodyArrivesWholeWithItsMd5() throws Exception {
        // Responses go without Content-Length, so neither downloader learns the size in advance.
        server.chunked = true;
        byte[] body = FileHttpServer.randomBytes(50000);
        for (boolean advance : new boolean[]{false, true}) {
            String name = advance ? "adv.bin" : "chunked.bin";
            String url = server.put("/" + name, body);
            DownloadParameter parameter = parameter(url);
            parameter.putMD5(url, md5(body));
            DownloadNotification end = run(advance, parameter, false);
            assertEquals(0, end.getErrorCode());
            assertArrayEquals(body, Files.readAllBytes(target(name).toPath()));
        }
        // After a successful chunked run, HTTPDownloader leaves no .tmpinfo record behind.
        assertFalse(target("chunked.bin.tmpinfo").exists());
    }

    @Test
    public void aResumeAnsweredWithTheWholeBodyStartsTheFileOver() throws Exception {
        // Every request is answered with 200 and the whole body, a ranged resume included.
        server.ignoreRange = true;
        byte[] body = FileHttpServer.randomBytes(200000);
        for (boolean advance : new boolean[]{false, true}) {
            String name = advance ? "whole.bin" : "http.bin";
            String url = server.put("/" + name, body);
            DownloadParameter parameter = parameter(url);
            parameter.putMD5(url, md5(body));
            // The first run cancels and leaves partial data. The second sends a Range but receives
            // the whole body, so it must restart rather than append, or the MD5 check would fail.
            assertTrue(run(advance, parameter, true).isCanceled());
            DownloadNotification end = run(advance, parameter, false);
            assertTrue(server.ranges.get(server.ranges.size() - 1).startsWith("bytes="));
            assertEquals(0, end.getErrorCode());
            assertArrayEquals(body, Files.readAllBytes(target(name).toPath()));
        }
    }

    @Test
    public void aDownloaderBuiltWithItsConstructorDownloadsToo() throws Exception {
        for (boolean advance : new boolean[]{false, true}) {
            String name = advance ? "adv.bin" : "http.bin";
            DownloadParameter parameter = parameter(server.put("/" + name, data));
            (advance ? new AdvanceHttpDownloader(parameter, null) : new HTTPDownloader(parameter, null)).download();
            assertArrayEquals(data, Files.readAllBytes(target(name).toPath()));
        }
    }

    @Test
    public void anEmptyFileIsNoFinishedDownload() {
        DownloadNotification end = run(true, parameter(server.put("/empty.bin", new byte[0])), false);
        // Zero bytes count as a failed download with code 30000, and no target file is kept.
        assertEquals(30000, end.getErrorCode());
        assertFalse(target("empty.bin").exists());
    }

    /** (HTTPDownloader's 404 is tested through the plugin's download job.) */
    @Test
    public void notFoundIsAnErrorAndLeavesNoFile() {
        // The path was never put, so the server answers 404. The expected code is 30002, with
        // neither the target nor its ".draronex" temp file left behind.
        DownloadNotification end = run(true, parameter(server.url("/missing.zip")), false);
        assertTrue(end.isHasError());
        assertEquals(30002, end.getErrorCode());
        assertFalse(target("missing.zip").exists());
        assertFalse(target("missing.zip.draronex").exists());
    }

    /**
     * Lower-case hex, two digits per byte; b & 0xFF turns negative bytes into 0 to 255, so -1
     * prints as ff.
     */
    private static String md5(byte[] bytes) throws Exception {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(bytes)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
