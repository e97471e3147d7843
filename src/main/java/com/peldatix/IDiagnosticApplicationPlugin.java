/*
 * Combines the application-context callback with listeners for Wi-Fi and Bluetooth scans,
 * activity-result proxying, data stream playback, VIN database install and upload, PDF printing,
 * downloads, embedded UI events, the local package cache and VCI firmware upgrade. It declares no
 * members of its own, so a single implementation can be passed wherever any of these interfaces is
 * expected.
 */
package com.peldatix;

import android.print.WebViewPDFPrinter;

import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.datastreamplay.IDataStreamPlayerListener;
import com.draronex.appcore.localpack.LocalPackageCache;
import com.draronex.appcore.localvin.VINDatabaseInstaller;
import com.draronex.appcore.localvin.VINUploader;
import com.draronex.appcore.ui.IEmbededUIEventListener;
import com.draronex.appcore.vci.IVCIFirmwareUpgradeEventListener;
import com.draronex.diagnostic.download.standalone.IDownloadTaskListener;
import com.draronex.diagnostic.fwcom.bt.BluetoothScanner;
import com.draronex.diagnostic.fwcom.media.IStartActivityForResultProxy;
import com.draronex.diagnostic.fwcom.wifi.WifiScanner;

public interface IDiagnosticApplicationPlugin extends IApplicationContextCallback,
        WifiScanner.IWifiScannerNotification,
        IStartActivityForResultProxy,
        IDataStreamPlayerListener,
        VINDatabaseInstaller.IVINDatabaseInstallerListener,
        WebViewPDFPrinter.IWebViewPDFPrinterListener,
        IDownloadTaskListener,
        VINUploader.IVINUploaderListener,
        IEmbededUIEventListener,
        LocalPackageCache.ILocalPackageCacheEventListener,
        IVCIFirmwareUpgradeEventListener,
        BluetoothScanner.IBluetoothScannerNotification {
}
