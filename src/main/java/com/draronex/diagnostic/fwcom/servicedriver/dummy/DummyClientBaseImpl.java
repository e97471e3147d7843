package com.draronex.diagnostic.fwcom.servicedriver.dummy;

/**
 * Base of the in-process ("dummy") service clients.
 */
public abstract class DummyClientBaseImpl {
}
