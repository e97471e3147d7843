package com.draronex.appcore.zoo;

import com.draronex.appcore.diagnosis.DiagnosticMessage.ZooMessage;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.legacycore.SharedMessage;

import java.util.concurrent.ExecutorService;

/**
 * Base of the processors of one zoo type under PT_ZOO. The subclass reads the message after the
 * zoo header and sends its reply itself through {@link #getMessageNotifier()}.
 */
public abstract class ZooProcessorBase {

    /**
     * Sends a shared message back to the VM.
     */
    public interface MessageNotifier {
        void sendMessageToDAVM(SharedMessage message);
    }

    /**
     * The state of the current zoo message's header; 1 when the request ends with a flag byte
     * asking for the result through a file.
     */
    protected int state;

    protected abstract void doProcess(ByteUtils.Finder dataFinder);

    protected ProcessorContext getContext() {
        throw new UnsupportedOperationException();
    }

    protected SharedMessage getCurrentSharedMessage() {
        throw new UnsupportedOperationException();
    }

    protected ZooMessage getCurrentZooMessage() {
        throw new UnsupportedOperationException();
    }

    protected MessageNotifier getMessageNotifier() {
        throw new UnsupportedOperationException();
    }

    protected ExecutorService getExecutors() {
        throw new UnsupportedOperationException();
    }
}
