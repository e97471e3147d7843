/*
 * Fetches an app package from a URL and hands it to the system installer, reporting each step to
 * the context's listeners. Each install call queues one job on a single daemon worker, so jobs run
 * one after another in call order. Each job reports DOWNLOADING, saves the file into an apps
 * folder under the app's external downloads directory, then reports the outcome. openInstaller and
 * failed build the later states; report sends each state to every listener.
 */
package com.draronex.appcore.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.diagnostic.fwcom.io.TempFile;
import com.draronex.diagnostic.fwcom.net.HttpHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a new app version and installs it; reports through onDownloadAndInstallAppStateChanged.
 * States: DOWNLOADING, then FAILED (error 20002, the download failed) or DOWNLOADED (the package
 * lies in the app's downloads folder); unless silent, the system installer is then opened on it
 * (INSTALLING, or FAILED with 20004 when the device has none).
 */
public class AppDownloadAndInstaller {

    /**
     * One thread keeps two installs from downloading at the same time. As a daemon it does not
     * hold up JVM exit.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppDownloadAndInstaller");
        thread.setDaemon(true);
        return thread;
    });

    public void install(String url, boolean silent) {
        worker.execute(() -> {
            Context context = ApplicationContext.getApplicationContext().getContext();
            AppDownloadAndInstallState state = AppDownloadAndInstallState.newInstance();
            state.setUrl(url);
            state.setState("DOWNLOADING");
            report(state);

            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apps");
            File apk = new File(dir, TempFile.getUrlFileNameEx(url));
            try {
                HttpHelper.downloadFlawlessFile(url, dir.getPath(), apk.getName());
            } catch (HttpHelper.HttpException e) {
                // The job ends here, so a failed download never reaches DOWNLOADED or the
                // installer.
                report(failed(url, 20002, e.getMessage()));
                return;
            }
            // This is a new object, so the DOWNLOADING state already handed to listeners is not
            // changed under them.
            state = AppDownloadAndInstallState.newInstance();
            state.setUrl(url);
            state.setState("DOWNLOADED");
            state.setSuccess(true);
            state.setCurrentSize(apk.length());
            state.setTotalSize(apk.length());
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package. Name
            // and version then stay null, but DOWNLOADED is still reported.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
            if (info != null) {
                state.setPackageName(info.packageName);
                state.setVersion(info.versionName);
            }
            report(state);
            if (!silent) {
                report(openInstaller(context, apk, url));
            }
        });
    }

    private static AppDownloadAndInstallState openInstaller(Context context, File apk, String url) {
        // The replacement policy is process-wide, so it lifts every default VM check for the whole
        // app, not just for this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // the installer is handed a file:// address, which the default policy forbids
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // This returns once the installer is launched. INSTALLING only means it was opened,
            // not that installation finished.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return failed(url, 20004, "no installer");
        }
        AppDownloadAndInstallState state = AppDownloadAndInstallState.newInstance();
        state.setUrl(url);
        state.setState("INSTALLING");
        state.setSuccess(true);
        return state;
    }

    /**
     * FAILED states carry only the URL, code and text, and success stays false.
     */
    private static AppDownloadAndInstallState failed(String url, int errorCode, String errorText) {
        AppDownloadAndInstallState state = AppDownloadAndInstallState.newInstance();
        state.setUrl(url);
        state.setState("FAILED");
        state.setErrorCode(errorCode);
        state.setErrorText(errorText);
        return state;
    }

    /**
     * Runs on the worker thread, so listeners get every state in the order the job produced it.
     */
    private static void report(AppDownloadAndInstallState state) {
        for (IApplicationContextCallback listener : ApplicationContext.getApplicationContext().getApplicationContextListeners()) {
            listener.onDownloadAndInstallAppStateChanged(state);
        }
    }
}
