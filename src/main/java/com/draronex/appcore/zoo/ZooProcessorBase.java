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

    private ProcessorContext context;
    private SharedMessage currentSharedMessage;
    private ZooMessage currentZooMessage;
    private MessageNotifier messageNotifier;
    private ExecutorService executors;

    protected abstract void doProcess(ByteUtils.Finder dataFinder);

    /**
     * Handles one zoo message: the finder stands after the zoo header, and the state is that of the
     * message's header. The reply is the subclass's to send.
     */
    public void process(ProcessorContext context, SharedMessage message, ZooMessage zooMessage, ByteUtils.Finder dataFinder,
                        MessageNotifier messageNotifier, ExecutorService executors) {
        this.context = context;
        this.currentSharedMessage = message;
        this.currentZooMessage = zooMessage;
        this.messageNotifier = messageNotifier;
        this.executors = executors;
        this.state = message.getHeader().getFixedHeader().getState();
        doProcess(dataFinder);
    }

    protected ProcessorContext getContext() {
        return context;
    }

    protected SharedMessage getCurrentSharedMessage() {
        return currentSharedMessage;
    }

    protected ZooMessage getCurrentZooMessage() {
        return currentZooMessage;
    }

    protected MessageNotifier getMessageNotifier() {
        return messageNotifier;
    }

    protected ExecutorService getExecutors() {
        return executors;
    }
}
