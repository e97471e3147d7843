/*
 * Runs the page's download actions through AppHarness.exec against a local FileHttpServer, then
 * checks the USER_DOWNLOAD_STATE events and the files left on disk. setUp gives each test a fresh
 * harness and server, and tearDown closes them again. awaitTask records the state sequence up to
 * TASK_END, and assertDownloaded uses it to require one clean success whose file matches the
 * served bytes. The URL-dialog test finds the dialog through Robolectric's shown-dialog list and
 * fills its first text field. The service test registers a dynamic-proxy listener to watch the
 * download service's END notifications directly.
 */
package com.peldatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.recyclerview.activity.UrlFileDownloadDialog;
import com.draronex.diagnostic.download.FileHttpServer;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The download jobs, each called as the page calls it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private AppHarness app;
    private FileHttpServer server;
    /**
     * Random content shared by every file a test serves, so a saved file can be compared byte for
     * byte with what the server sent.
     */
    private final byte[] data = FileHttpServer.randomBytes(50000);

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        server = new FileHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
        app.stop();
    }

    private File downloads() {
        // The app-specific external Downloads folder; the plain download and RepairDownload jobs
        // are expected to save here under the URL's file name.
        return app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** The USER_DOWNLOAD_STATE states up to TASK_END; returns the TASK_END data. */
    private JSONObject awaitTask(List<String> states) {
        // Each wait allows up to 20 s and a missing event fails the assertion. A state equal to
        // the last recorded one is skipped, so START, PROGRESS, PROGRESS, COMPLETED, TASK_END is
        // recorded as [START, PROGRESS, COMPLETED, TASK_END].
        while (true) {
            JSONObject event = app.awaitEvent("USER_DOWNLOAD_STATE", 20000);
            assertNotNull("no USER_DOWNLOAD_STATE after " + states, event);
            JSONObject state = event.getJSONObject("data");
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state.getString("state"))) {
                states.add(state.getString("state"));
            }
            // Any COMPLETED state carrying an error fails this helper, so the missing-file test
            // reads its events itself instead.
            if ("COMPLETED".equals(state.getString("state"))) {
                assertFalse(state.getBooleanValue("hasError"));
            }
            if ("TASK_END".equals(state.getString("state"))) {
                return state;
            }
        }
    }

    private void assertDownloaded(String url, File file) throws Exception {
        List<String> states = new ArrayList<>();
        JSONObject end = awaitTask(states);
        // Compared as one string, so a missing START, a missing PROGRESS or a reordered state all
        // fail.
        assertEquals("[START, PROGRESS, COMPLETED, TASK_END]", states.toString());
        assertEquals(1, end.getIntValue("successNum"));
        assertEquals(0, end.getIntValue("failedNum"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadFetchesTheUrlsIntoTheDownloadsFolder() throws Exception {
        String url = server.put("/docs/manual.bin", data);
        AppHarness.Reply reply = app.exec("download", "[\"" + url + "\"]");
        // The action gives no immediate result; its outcome arrives only as events.
        assertEquals(org.apache.cordova.PluginResult.Status.NO_RESULT.ordinal(), reply.status);
        assertDownloaded(url, new File(downloads(), "manual.bin"));
    }

    @Test
    public void aMissingFileEndsWithAnErrorAndNoFile() {
        // The path was never put on the server, so the request cannot find a file.
        app.exec("download", "[\"" + server.url("/docs/missing.bin") + "\"]");
        List<String> states = new ArrayList<>();
        JSONObject completed = null;
        while (true) {
            JSONObject state = app.awaitEvent("USER_DOWNLOAD_STATE", 20000).getJSONObject("data");
            if ("COMPLETED".equals(state.getString("state"))) {
                completed = state;
            }
            if ("TASK_END".equals(state.getString("state"))) {
                assertEquals(0, state.getIntValue("successNum"));
                assertEquals(1, state.getIntValue("failedNum"));
                break;
            }
        }
        assertTrue(completed.getBooleanValue("hasError"));
        // The COMPLETED state reports the failure with the error code the test expects.
        assertEquals(30002, completed.getIntValue("errorCode"));
        // A failed download must leave no partial file behind.
        assertFalse(new File(downloads(), "missing.bin").exists());
    }

    @Test
    public void startUrlDownloadFetchesTheTypedUrlIntoDiagnosis() throws Exception {
        String url = server.put("/typed/pack.zip", data);
        app.exec("startUrlDownload", "[]", 200);
        Dialog dialog = null;
        // Polls up to 100 times with 50 ms settles, about 5 s in all, for a showing
        // UrlFileDownloadDialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            app.settle(50);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof UrlFileDownloadDialog && shown.isShowing()) {
                    dialog = shown;
                }
            }
        }
        assertNotNull(dialog);
        // find returns the first EditText and the first Button in depth-first order, so the test
        // relies on the URL field and the confirm button being the first of their types in the
        // dialog's view tree.
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class)).setText(url);
        find(root, Button.class).performClick();
        assertFalse(dialog.isShowing());
        JSONObject start = app.awaitEvent("URL_DOWNLOAD_START", 10000);
        assertEquals(url, start.getJSONObject("data").getString("url"));
        // The target root depends on the device serial type: WildSerials uses the app's external
        // files folder, any other type uses the shared external storage root, and the file lands
        // in Diagnosis under it.
        File root2 = DeviceCompat.getDeviceSerials(app.activity) == DeviceCompat.DeviceSerials.WildSerials
                ? app.activity.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        assertDownloaded(url, new File(root2, "Diagnosis/pack.zip"));
    }

    @Test
    public void repairDownloadFetchesAPdfNotYetLocal() throws Exception {
        String url = server.put("/repair/engine.pdf", data);
        // The last four characters, ".pdf", are cut off, so ".../repair/engine.pdf" is passed as
        // ".../repair/engine" and the job must add the extension itself.
        app.exec("RepairDownload", "[\"" + url.substring(0, url.length() - 4) + "\"]", 200);
        assertDownloaded(url, new File(downloads(), "engine.pdf"));
        // Once there, the file is opened.
        app.exec("RepairDownload", "[\"" + url.substring(0, url.length() - 4) + "\"]", 200);
        // With the file already local the second call answers with EVENT_VERSION_PDF_RESULT
        // instead of downloading again.
        assertNotNull(app.awaitEvent("EVENT_VERSION_PDF_RESULT", 10000));
    }

    @Test
    public void theDownloadServiceReportsToTheListenersAndCancelsAUrl() throws Exception {
        // The listener runs on whatever thread reports, so END notifications are handed over
        // through a blocking queue that the test polls with a timeout.
        final LinkedBlockingQueue<DownloadNotification> ends = new LinkedBlockingQueue<>();
        // Only onServiceResult calls from the client named DownloadServiceClient with state END
        // are queued. Every other method returns null, except equals, which answers by identity so
        // the context can match this listener.
        app.context().addApplicationContextListener((IApplicationContextCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationContextCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onServiceResult")
                            && "DownloadServiceClient".equals(((ClientBaseImpl<?, ?>) args[0]).getName())
                            && "END".equals(((DownloadNotification) args[1]).getState())) {
                        ends.add((DownloadNotification) args[1]);
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        String fast = server.put("/svc/a.bin", data);
        // The slow, larger file keeps its download running long enough to be cancelled.
        String slow = server.putSlow("/svc/b.bin", FileHttpServer.randomBytes(400000));
        DownloadParameter parameter = new DownloadParameter();
        parameter.setServiceName("test");
        parameter.setShowProgress(true);
        parameter.setTargetDir(downloads().getPath());
        parameter.setUrls(new String[]{fast, slow});
        app.context().getDownloadService().download(parameter);

        // The fast file is expected to end first; poll gives null after 20 s with no END.
        DownloadNotification first = ends.poll(20, TimeUnit.SECONDS);
        assertEquals(fast, first.getUrl());
        assertFalse(first.isHasError());
        assertArrayEquals(data, Files.readAllBytes(new File(downloads(), "a.bin").toPath()));
        // The page hears the service's notifications as DOWNLOAD_PROGRESS_RESULT.
        assertEquals("test", app.awaitEvent("DOWNLOAD_PROGRESS_RESULT", 5000).getJSONObject("data").getString("owner"));

        // Gives the slow download time to start before it is cancelled.
        Thread.sleep(300);
        app.context().getDownloadService().cancel(slow);
        DownloadNotification second = ends.poll(20, TimeUnit.SECONDS);
        assertEquals(slow, second.getUrl());
        assertTrue(second.isCanceled());
        // A cancelled download must leave no file.
        assertFalse(new File(downloads(), "b.bin").exists());
    }

    @Test
    public void downloadCancelOfAPackageNotDownloadingAnswersFalse() {
        // Asks to cancel a package id that is not being downloaded; the answer comes as
        // PREPARE_LOCAL_UI_PACKAGE_COMPLETED with false, and the event channel must stay open.
        app.exec("downloadCancel", "[\"NOT_DOWNLOADING\"]");
        JSONObject event = app.awaitEvent("PREPARE_LOCAL_UI_PACKAGE_COMPLETED", 10000);
        assertEquals(Boolean.FALSE, event.getBoolean("data"));
        assertFalse(app.isEventChannelClosed());
    }

    /**
     * Depth-first search: returns the view itself when it matches, otherwise the first match among
     * its children in child order, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
