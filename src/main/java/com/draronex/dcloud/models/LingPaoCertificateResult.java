package com.draronex.dcloud.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A TDS810 certificate and its password.
 */
public class LingPaoCertificateResult implements Serializable {
    public String cert;
    public String pass;

    @JSONField(serialize = false, deserialize = false)
    public boolean isCertificateValid() {
        // a certificate is usable only with its content and its password
        return cert != null && !cert.trim().isEmpty() && pass != null && !pass.isEmpty();
    }
}
