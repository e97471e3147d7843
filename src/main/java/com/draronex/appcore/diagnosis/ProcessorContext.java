package com.draronex.appcore.diagnosis;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.report.ReportManager;
import com.draronex.appcore.session.SessionManager;
import com.draronex.diagnostic.fs.AppLogFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMParameter;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.draronex.settings.ApplicationEnvironmentBuilder;
import com.draronex.settings.ApplicationSettings;

import io.netty.buffer.ByteBuf;

import java.io.File;

/**
 * What the processors of a running diagnosis ask of the app: the package, the VCI, the global
 * message, buffer and DAVM parameter, and the ways to reach the page and the VM.
 */
public class ProcessorContext {
    private final DiagnosticPackageRunner runner;
    private final DiagnosticMessage globalDiagnosticMessage = new DiagnosticMessage();
    private ByteBuf globalBuffer;
    private DAVMParameter globalDavmParameter;
    private String currentScanPath;
    private boolean runing;
    private boolean logTracing;

    private DiagnosticPackageInfo currentPackage;
    private String currentVin;
    private String vehicleInfo;
    private String linkMenu;
    private String motorDir;
    private int currentRunMode;
    private long vehSysId;

    ProcessorContext(DiagnosticPackageRunner runner) {
        this.runner = runner;
    }

    /**
     * Begins a run of the package: what the start message tells the VM, and a fresh global message,
     * buffer and DAVM parameter.
     */
    void reset(DiagnosticPackageInfo packageInfo, String vin, String vehicleInfo, String linkMenu, String motorDir,
               int runMode, long vehSysId) {
        this.currentPackage = packageInfo;
        this.currentVin = vin;
        this.vehicleInfo = vehicleInfo;
        this.linkMenu = linkMenu;
        this.motorDir = motorDir;
        this.currentRunMode = runMode;
        this.vehSysId = vehSysId;
        this.currentScanPath = null;
        this.logTracing = false;
        this.globalDavmParameter = null;
        releaseGlobalBuffer();
        globalDiagnosticMessage.setAppId(packageInfo == null ? null : packageInfo.getApplicationId());
    }

    void releaseGlobalBuffer() {
        if (globalBuffer != null && globalBuffer.refCnt() > 0) {
            globalBuffer.release(globalBuffer.refCnt());
        }
        globalBuffer = null;
    }

    public Context getContext() {
        return ContextHolder.getContext();
    }

    public ApplicationContext getApplicationContext() {
        return ApplicationContext.getApplicationContext();
    }

    public ApplicationEnvironmentBuilder getEnvironmentBuilder() {
        return getApplicationContext().getEnvironmentBuilder();
    }

    /**
     * The same settings object as the environment's.
     */
    public ApplicationSettings getApplicationSettings() {
        return getEnvironmentBuilder().getEnvironment().getSettings();
    }

    public SessionManager getSessionManager() {
        return getApplicationContext().getSessionManager();
    }

    public ReportManager getReportManager() {
        return runner.getReportManager();
    }

    public DiagnosticPackageRunner getRunner() {
        return runner;
    }

    /**
     * The package being run, or null.
     */
    public DiagnosticPackageInfo getCurrentPackage() {
        return currentPackage;
    }

    /**
     * The connected VCI, or null.
     */
    public VCIDevice getVci() {
        return runner.getVci();
    }

    public ExtraService getExtraService() {
        return runner.getExtraService();
    }

    public void setRuning(boolean runing) {
        this.runing = runing;
    }

    /**
     * The install folder of the linked package, or null.
     */
    public String getMotorDir() {
        return motorDir;
    }

    public String getLinkMenu() {
        return linkMenu;
    }

    public String getCurrentVin() {
        return currentVin;
    }

    public String getVehicleInfo() {
        return vehicleInfo;
    }

    public long getVehSysId() {
        return vehSysId;
    }

    public int getCurrentRunMode() {
        return currentRunMode;
    }

    public String getCurrentScanPath() {
        return currentScanPath;
    }

    public void setCurrentScanPath(String currentScanPath) {
        this.currentScanPath = currentScanPath;
    }

    public ByteBuf getGlobalBuffer() {
        return globalBuffer;
    }

    public void setGlobalBuffer(ByteBuf globalBuffer) {
        releaseGlobalBuffer();
        this.globalBuffer = globalBuffer;
    }

    public DAVMParameter getGlobalDavmParameter() {
        return globalDavmParameter;
    }

    public void setGlobalDavmParameter(DAVMParameter globalDavmParameter) {
        this.globalDavmParameter = globalDavmParameter;
    }

    public DiagnosticMessage getGlobalDiagnosticMessage() {
        return globalDiagnosticMessage;
    }

    /**
     * Sends the global DAVM parameter to the VM, then clears the global buffer: every reply is
     * appended to that one buffer and copied whole into the parameter.
     */
    public void postMessageToDAVMAutoReset() {
        runner.sendToDavm(globalDavmParameter);
        if (globalBuffer != null) {
            globalBuffer.clear();
        }
    }

    /**
     * Posts the global diagnostic message to the page.
     */
    public void postDiagnosticMessageToFrontEnd() {
        runner.recordDataStream(globalDiagnosticMessage);
        for (IApplicationContextCallback listener : getApplicationContext().getApplicationContextListeners()) {
            listener.onDiagnosticMessageArrived(globalDiagnosticMessage);
        }
    }

    public void postDiagnosticUserMessageToFrontEnd(int type, int code, byte[] body) {
        for (IApplicationContextCallback listener : getApplicationContext().getApplicationContextListeners()) {
            listener.onDiagnosticUserMessageArrived(type, code, body);
        }
    }

    public void controlDavm(String key, String value) {
        runner.controlDavm(key, value);
    }

    /**
     * Answers the message the VM waits on with the key, without a body.
     */
    public void unlock(int key) {
        controlDavm("UNLOCK_WITH_SELECTED_KEY", String.valueOf(key));
    }

    /**
     * A new diagnosis begins its report (of the current package and VIN).
     */
    public void startDiagnosisReportCollection() {
        getReportManager().getReportDataCollector().begin(currentPackage, currentVin);
    }

    /**
     * Asks the VM to trace this diagnosis into a file of the logs folder, once per run.
     */
    public void startLogTraceIfNecessary() {
        if (logTracing || currentPackage == null) {
            return;
        }
        logTracing = true;
        controlDavm("START_LOG_TRACE", AppLogFileManager.getLogPath() + File.separator
                + currentPackage.getApplicationId() + "_" + System.currentTimeMillis() + ".log");
    }

    public void stopLog() {
        if (!logTracing) {
            return;
        }
        logTracing = false;
        controlDavm("STOP_LOG_TRACE", "");
    }
}
