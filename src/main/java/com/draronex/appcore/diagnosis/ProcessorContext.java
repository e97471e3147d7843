package com.draronex.appcore.diagnosis;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.report.ReportManager;
import com.draronex.appcore.session.SessionManager;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMParameter;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.draronex.settings.ApplicationEnvironmentBuilder;
import com.draronex.settings.ApplicationSettings;

import io.netty.buffer.ByteBuf;

/**
 * What the processors of a running diagnosis ask of the app: the package, the VCI, the global
 * message, buffer and DAVM parameter, and the ways to reach the page and the VM.
 */
public class ProcessorContext {
    private ByteBuf globalBuffer;
    private DAVMParameter globalDavmParameter;
    private String currentScanPath;
    private boolean runing;

    public Context getContext() {
        throw new UnsupportedOperationException();
    }

    public ApplicationContext getApplicationContext() {
        throw new UnsupportedOperationException();
    }

    public ApplicationEnvironmentBuilder getEnvironmentBuilder() {
        throw new UnsupportedOperationException();
    }

    public ApplicationSettings getApplicationSettings() {
        throw new UnsupportedOperationException();
    }

    public SessionManager getSessionManager() {
        throw new UnsupportedOperationException();
    }

    public ReportManager getReportManager() {
        throw new UnsupportedOperationException();
    }

    public DiagnosticPackageRunner getRunner() {
        throw new UnsupportedOperationException();
    }

    /**
     * The package being run, or null.
     */
    public DiagnosticPackageInfo getCurrentPackage() {
        throw new UnsupportedOperationException();
    }

    /**
     * The connected VCI, or null.
     */
    public VCIDevice getVci() {
        throw new UnsupportedOperationException();
    }

    public ExtraService getExtraService() {
        throw new UnsupportedOperationException();
    }

    public void setRuning(boolean runing) {
        this.runing = runing;
    }

    public String getMotorDir() {
        throw new UnsupportedOperationException();
    }

    public String getLinkMenu() {
        throw new UnsupportedOperationException();
    }

    public String getCurrentVin() {
        throw new UnsupportedOperationException();
    }

    public String getVehicleInfo() {
        throw new UnsupportedOperationException();
    }

    public long getVehSysId() {
        throw new UnsupportedOperationException();
    }

    public int getCurrentRunMode() {
        throw new UnsupportedOperationException();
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
        this.globalBuffer = globalBuffer;
    }

    public DAVMParameter getGlobalDavmParameter() {
        return globalDavmParameter;
    }

    public void setGlobalDavmParameter(DAVMParameter globalDavmParameter) {
        this.globalDavmParameter = globalDavmParameter;
    }

    public DiagnosticMessage getGlobalDiagnosticMessage() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends the global DAVM parameter to the VM, then clears the global buffer.
     */
    public void postMessageToDAVMAutoReset() {
        throw new UnsupportedOperationException();
    }

    /**
     * Posts the global diagnostic message to the page.
     */
    public void postDiagnosticMessageToFrontEnd() {
        throw new UnsupportedOperationException();
    }

    public void postDiagnosticUserMessageToFrontEnd(int type, int code, byte[] body) {
        throw new UnsupportedOperationException();
    }

    public void controlDavm(String key, String value) {
        throw new UnsupportedOperationException();
    }

    public void unlock(int key) {
        throw new UnsupportedOperationException();
    }

    public void startDiagnosisReportCollection() {
        throw new UnsupportedOperationException();
    }

    public void startLogTraceIfNecessary() {
        throw new UnsupportedOperationException();
    }

    public void stopLog() {
        throw new UnsupportedOperationException();
    }
}
