package com.draronex.dcloud;

import java.util.Map;

/**
 * Sends an e-mail through the cloud: form fields plus attachments (field name to file path).
 */
public class EmailCloudService extends CloudService {

    public EmailCloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    public boolean sendEmail(Map<String, String> fields, Map<String, String> attachments) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTestServiceUri() {
        throw new UnsupportedOperationException();
    }
}
