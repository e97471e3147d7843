/*
 * Adds no fields to PadCloudUpgradeWebServiceParameter; it only names the request type.
 */
package com.draronex.dcloud.models;

public class GetLanguageInfoParameter extends PadCloudUpgradeWebServiceParameter {
}
