/*
 * Adds a CardPassword field to PadCloudWebServiceParameter's session fields.
 */
package com.draronex.dcloud.models;

public class ActivateSubscriptionServiceParameter extends PadCloudWebServiceParameter {
    public String CardPassword;
}
