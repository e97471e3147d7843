package com.draronex.diagnostic.davm.handle;

/**
 * Pipeline handler that notifies the VM's remote client of each message.
 */
public class RemoteNotifyHandler {
}
