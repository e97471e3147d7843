package com.draronex.diagnostic.davm;

import com.draronex.diagnostic.davm.handle.RemoteNotifyHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chain of handlers each message read from a VM passes through.
 */
public class MessageHandlerPipeline<MessageType extends IMessage> {

    private final List<RemoteNotifyHandler> handlers = new CopyOnWriteArrayList<>();

    public void addHandler(RemoteNotifyHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    /**
     * Passes one message read from the VM to every handler, in the order they were added.
     */
    public void fireMessageRead(VM<MessageType> vm, MessageType message) {
        for (RemoteNotifyHandler handler : handlers) {
            handler.handle(vm, message);
        }
    }
}
