package com.draronex.diagnostic.davm;

import com.draronex.diagnostic.davm.handle.RemoteNotifyHandler;

/**
 * The chain of handlers each message read from a VM passes through.
 */
public class MessageHandlerPipeline<MessageType extends IMessage> {

    public void addHandler(RemoteNotifyHandler handler) {
        throw new UnsupportedOperationException();
    }
}
