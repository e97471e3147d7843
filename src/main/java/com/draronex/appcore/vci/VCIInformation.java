package com.draronex.appcore.vci;

/**
 * What the connected VCI says about itself, sent to the page as it is.
 */
public class VCIInformation {
}
