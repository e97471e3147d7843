/*
 * Adds SessionID to BaseResult's fields, null until a result sets it.
 */
package com.draronex.dcloud.models;

/**
 * PadCloud系列服务接口，返回结果实体。
 */
public class PadCloudWebServiceResult extends BaseResult {
    public String SessionID;
}
