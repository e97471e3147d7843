package com.draronex.diagnostic.fwcom.servicedriver.dummy;

import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

/**
 * A message from the in-process diagnostic VM.
 */
public class DummyDAVMNotification extends ServiceInvokeNotification {
}
