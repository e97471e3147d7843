package com.draronex.dcloud;

/**
 * Base of the cloud service clients: a base URI that service method names are appended to, and a
 * test switch that points the client at its test service instead.
 */
public abstract class CloudService {
    private final String cloudServiceUri;
    private boolean test;

    protected CloudService(String cloudServiceUri) {
        this.cloudServiceUri = cloudServiceUri;
    }

    protected String fetchServiceUri(String serviceMethod) {
        throw new UnsupportedOperationException();
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    protected abstract String getTestServiceUri();
}
