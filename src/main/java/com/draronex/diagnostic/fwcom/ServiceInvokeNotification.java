package com.draronex.diagnostic.fwcom;

/**
 * What a framework service reports about one invocation: the service (method) name and its error
 * code, 0 for success. Service-specific notifications extend it.
 */
public class ServiceInvokeNotification {
    private String serviceName;
    private int errorCode;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
