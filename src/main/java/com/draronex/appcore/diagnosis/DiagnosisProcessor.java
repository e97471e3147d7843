package com.draronex.appcore.diagnosis;

import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

/**
 * Base of the processors that turn the VM's shared messages of one PT type into pages for the
 * front end and send the user's answers back.
 */
public abstract class DiagnosisProcessor {
    private final ProcessorContext context;
    private final int processorType;

    protected DiagnosisProcessor(ProcessorContext context, int processorType) {
        this.context = context;
        this.processorType = processorType;
    }

    protected ProcessorContext getContext() {
        return context;
    }

    protected abstract void onEnter(int previousType);

    protected abstract void onExit(int nextType);

    protected abstract void onProcess(DAVMServiceClient client, SharedMessage message, DAVMNotification notification);

    protected abstract void onProcessDummy(DAVMDummyServiceClient client, SharedMessage message, DummyDAVMNotification notification);

    protected abstract boolean onUserInput(UserInput input);

    protected void sendSharedMessageToDAVM(SharedMessage message) {
        throw new UnsupportedOperationException();
    }

    protected byte[] buildMessageBody(String[] parameters) {
        throw new UnsupportedOperationException();
    }

    protected byte[] buildMessageBody(String[] parameters, String language) {
        throw new UnsupportedOperationException();
    }

    protected byte[] buildCStringBody(String text, String language) {
        throw new UnsupportedOperationException();
    }
}
