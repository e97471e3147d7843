package com.draronex.diagnostic.fwcom.servicedriver.dpack;

/**
 * State of a batch package install (PREPARING, PROGRESS, COMPLETED), sent to the page as is:
 * how many packages in all, how many done so far (installed or failed), the one just done and
 * whether it installed.
 */
public class DiagnosticPackageInstallerEventArguments {
    private String state;
    private int total;
    private int current;
    private int failedNum;
    private String path;
    private boolean success;

    public DiagnosticPackageInstallerEventArguments(String state, int total, int current, int failedNum, String path, boolean success) {
        this.state = state;
        this.total = total;
        this.current = current;
        this.failedNum = failedNum;
        this.path = path;
        this.success = success;
    }

    public String getState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public int getCurrent() {
        return current;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }
}
