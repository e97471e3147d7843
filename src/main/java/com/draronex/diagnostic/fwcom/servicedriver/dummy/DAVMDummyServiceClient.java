package com.draronex.diagnostic.fwcom.servicedriver.dummy;

/**
 * Client of a diagnostic VM that runs in the app's own process.
 */
public class DAVMDummyServiceClient extends DummyClientBaseImpl {
}
