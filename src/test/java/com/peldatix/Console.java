package com.peldatix;

import com.alibaba.fastjson.JSONObject;
import com.draronex.cloudstub.CloudStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's console: starts the app with the cloud stand-in (AppHarness.startWithCloud), then reads lines `<action> <JSON array of
 * args>` or `commonPost {"type":..,"data":..}` from the file named by -Dconsole.input (standard
 * input without it), calls each through PluginManager.exec as the page does, and prints each
 * reply and each event with its code. Lines starting with # are skipped. Run it with
 * `mvn -B test -Dtest=Console -Dconsole.input=FILE -Dmaven.test.redirectTestOutputToFile=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private static final long REPLY_WAIT_MS = Long.getLong("console.wait", 2000);
    private static final long EVENT_WAIT_MS = 500;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("console.input");
        PrintStream out = System.out;
        AppHarness app = AppHarness.startWithCloud();
        out.println("app started: " + app.appView().getUrl() + ", cloud stand-in at " + CloudStub.baseUrl()
                + " over " + app.cloudDir);
        printEvents(app, out);
        try (BufferedReader reader = input == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(input), StandardCharsets.UTF_8)) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                String args = parts.length > 1 ? parts[1] : "[]";
                if (args.startsWith("{")) {
                    args = "[" + args + "]";
                }
                out.println("> " + line);
                AppHarness.Reply reply = app.exec(parts[0], args, REPLY_WAIT_MS);
                out.println("  reply " + (reply == null ? "(none)" : reply));
                printEvents(app, out);
            }
        }
    }

    private static void printEvents(AppHarness app, PrintStream out) {
        app.settle(EVENT_WAIT_MS);
        for (AppHarness.Reply event : app.drainEvents()) {
            JSONObject parsed = AppHarness.parse(event.message);
            String code = parsed == null ? null : parsed.getString("code");
            out.println("  event " + (code == null ? "-" : code) + " " + event.message);
        }
    }
}
