/*
 * Serializable model for one business record, with fastjson names for its fields and an identity
 * computed from its contents.
 */
package com.draronex.appcore.database;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.Serializable;
import java.util.Locale;

public class DiagBizDataModel implements Serializable {

    /**
     * 唯一标识号
     */
    @JSONField(deserialize = false, serialize = false)
    public String getGuid() {
        // MD5 of type, key and flag joined, with null or empty parts as empty text. For example,
        // type a, key b and account true hash ab1. Changing any of the three gives a different row
        // identity.
        return FileUtils.getMD5FromString(String.format(Locale.ENGLISH,
                "%s%s%s",
                TextUtils.isEmpty(bizType) ? "" : bizType,
                TextUtils.isEmpty(bizKey) ? "" : bizKey,
                isAccountData ? "1" : "0"));
    }

    /**
     * 业务类型
     */
    @JSONField(name="business")
    public String bizType;

    /**
     * 存储的业务KEY，如：账号
     */
    @JSONField(name="key")
    public String bizKey;

    /**
     * 业务数据
     */
    @JSONField(name="data")
    public String bizData;

    /**
     * 是否为账号数据
     */
    @JSONField(name = "isAccount")
    public boolean isAccountData;
}
