/*
 * Request parameter that adds a session ID and culture info to the base parameter fields.
 */
package com.draronex.dcloud.parameter;

import com.draronex.dcloud.models.BaseParameter;

public class SessionParameter extends BaseParameter {
    public String SessionID;
    public String CultureInfo;
}
