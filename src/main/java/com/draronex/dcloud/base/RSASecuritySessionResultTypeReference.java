/*
 * Fastjson type token for OperatingResult<GetSecuritySessionInfoResult>, so the nested generic
 * result type survives parsing; it keeps a reference to the RSACloudService passed in.
 */
package com.draronex.dcloud.base;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.result.GetSecuritySessionInfoResult;

class RSASecuritySessionResultTypeReference extends TypeReference<OperatingResult<GetSecuritySessionInfoResult>> {
    final RSACloudService owner;

    public RSASecuritySessionResultTypeReference(RSACloudService service) {
        owner = service;
    }
}
