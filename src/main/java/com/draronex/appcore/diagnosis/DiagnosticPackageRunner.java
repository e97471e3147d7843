package com.draronex.appcore.diagnosis;

import com.draronex.appcore.report.ReportManager;

/**
 * Runs a diagnostic package on the diagnostic VM, routes the VM's messages to the processors and
 * the page's answers back to them.
 */
public class DiagnosticPackageRunner {

    public ReportManager getReportManager() {
        throw new UnsupportedOperationException();
    }

    public TryoutManager getTryoutManager() {
        throw new UnsupportedOperationException();
    }

    public void run(String packageId) {
        throw new UnsupportedOperationException();
    }

    public void runEx(String packageId, int deviceType, String[] appData) {
        throw new UnsupportedOperationException();
    }

    public void runLinkEx(String packageId, String linkMenuPackageId, int deviceType, String[] appData) {
        throw new UnsupportedOperationException();
    }

    public void runTP(String packageId, String funcId, String mode, String args, String threadId, String[] appData) {
        throw new UnsupportedOperationException();
    }

    public boolean runVinScan() {
        throw new UnsupportedOperationException();
    }

    public boolean runSelfTest() {
        throw new UnsupportedOperationException();
    }

    public void stopSelfTest() {
        throw new UnsupportedOperationException();
    }

    public boolean forceStop() {
        throw new UnsupportedOperationException();
    }

    public void back() {
        throw new UnsupportedOperationException();
    }

    public void backEx(int count) {
        throw new UnsupportedOperationException();
    }

    public void select(int key, int[] params) {
        throw new UnsupportedOperationException();
    }

    public void selectEx(int processorType, int key, int[] params) {
        throw new UnsupportedOperationException();
    }

    public void input(int key, String[] params) {
        throw new UnsupportedOperationException();
    }

    public void inputEx(int processorType, int key, String[] params) {
        throw new UnsupportedOperationException();
    }

    public void selectList(int key, int selectedCount, int[] items) {
        throw new UnsupportedOperationException();
    }

    public void selectListEx(int processorType, int key, int selectedCount, int[] items) {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks up the folder of the current diagnosis and reports it to the page.
     */
    public void getDiagnosticPath() {
        throw new UnsupportedOperationException();
    }

    public boolean startDataStreamRecord() {
        throw new UnsupportedOperationException();
    }

    public void stopDataStreamRecord() {
        throw new UnsupportedOperationException();
    }

    public boolean startDataStreamExport(String frames) {
        throw new UnsupportedOperationException();
    }

    public String stopDataStreamExport() {
        throw new UnsupportedOperationException();
    }

    public float getVoltage() {
        throw new UnsupportedOperationException();
    }
}
