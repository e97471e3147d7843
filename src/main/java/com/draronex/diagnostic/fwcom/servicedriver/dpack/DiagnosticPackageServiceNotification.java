package com.draronex.diagnostic.fwcom.servicedriver.dpack;

import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

/**
 * What the package service reports with a package's info or the package tree.
 */
public class DiagnosticPackageServiceNotification extends ServiceInvokeNotification {
}
