package com.draronex.diagnostic.fwcom.servicedriver.davm;

import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;

/**
 * Client of the diagnostic VM service that runs a vehicle package.
 */
public class DAVMServiceClient extends ClientBaseImpl<DAVMParameter, DAVMNotification> {
}
