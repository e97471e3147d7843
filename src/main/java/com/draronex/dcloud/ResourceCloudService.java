package com.draronex.dcloud;

import com.draronex.dcloud.models.StateResult;

/**
 * Asks the resource cloud for the latest download URL of an application's resource.
 */
public class ResourceCloudService extends CloudService {

    public ResourceCloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    public StateResult<String> checkLatestResource(String applicationId, int connectTimeout, int readTimeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTestServiceUri() {
        throw new UnsupportedOperationException();
    }
}
