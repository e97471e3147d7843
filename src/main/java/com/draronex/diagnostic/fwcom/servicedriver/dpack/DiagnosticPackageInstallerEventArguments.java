package com.draronex.diagnostic.fwcom.servicedriver.dpack;

/**
 * State of a batch package install (preparing, progress, completed), sent to the page as is.
 */
public class DiagnosticPackageInstallerEventArguments {
}
