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

    /**
     * The URI of a service method: the base URI (the test service's when the test switch is on)
     * with the method name appended after one "/".
     */
    protected String fetchServiceUri(String serviceMethod) {
        String base = isTest() ? getTestServiceUri() : cloudServiceUri;
        if (base == null) {
            base = "";
        }
        if (serviceMethod == null || serviceMethod.isEmpty()) {
            return base;
        }
        return base.endsWith("/") || serviceMethod.startsWith("/") ? base + serviceMethod : base + "/" + serviceMethod;
    }

    /** The base URI the client was made with. */
    protected String getCloudServiceUri() {
        return cloudServiceUri;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    /** The base URI the test switch points at: the configured one, unless a client overrides it. */
    protected String getTestServiceUri() {
        return cloudServiceUri;
    }
}
