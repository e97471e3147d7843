/*
 * Holds the URL, file path and request headers returned for an upload authorization, and can turn
 * the header array into a map.
 */
package com.draronex.dcloud.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.diagnostic.fwcom.ArrayUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GetOSSAuthorizeResult implements Serializable {
    public String Url;
    /**
     * Filled from the JSON name FullPath.
     */
    @JSONField(name = "FullPath")
    public String OSSFilePath;
    public OSSRequestHeader[] Headers;

    /**
     * Returns null for a null or empty array and skips null entries. When a Name repeats, the last
     * Value wins. Kept out of JSON so the map is never read or written as a property.
     */
    @JSONField(serialize = false, deserialize = false)
    public Map<String, String> getHeaders() {
        if (ArrayUtil.isArrayNullOrEmpty(Headers)) {
            return null;
        }
        Map<String, String> resultMap = new HashMap<>();
        for (OSSRequestHeader header : Headers) {
            if (header != null) {
                resultMap.put(header.Name, header.Value);
            }
        }
        return resultMap;
    }

    static public class OSSRequestHeader {
        public String Name;
        public String Value;
    }
}
