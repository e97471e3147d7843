package com.draronex.dcloud.models;

/**
 * Asks which diagnostic functions the product supports.
 */
public class DiagnosticDecouplingParameter extends PadCloudUpgradeWebServiceParameter {
}
