package com.draronex.appcore.diagnosis;

import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

import io.netty.buffer.ByteBufUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Base of the processors that turn the VM's shared messages of one PT type into pages for the
 * front end and send the user's answers back.
 */
public abstract class DiagnosisProcessor {
    private final ProcessorContext context;

    /** The runner knows each processor by its PT type (processorType). */
    protected DiagnosisProcessor(ProcessorContext context, int processorType) {
        this.context = context;
    }

    protected ProcessorContext getContext() {
        return context;
    }

    protected abstract void onEnter(int previousType);

    protected abstract void onExit(int nextType);

    protected abstract void onProcess(DAVMServiceClient client, SharedMessage message, DAVMNotification notification);

    protected abstract void onProcessDummy(DAVMDummyServiceClient client, SharedMessage message, DummyDAVMNotification notification);

    protected abstract boolean onUserInput(UserInput input);

    /**
     * Sends the message back to the VM: written to the global buffer and posted whole.
     */
    protected void sendSharedMessageToDAVM(SharedMessage message) {
        message.writeBuffer(context.getGlobalBuffer());
        context.getGlobalDavmParameter().setMessageTime(new Date());
        context.getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(context.getGlobalBuffer()));
        context.postMessageToDAVMAutoReset();
    }

    /**
     * The parameters as consecutive C strings (UTF-8, each ended by 0x00); null when there are none
     * or one cannot be encoded.
     */
    protected byte[] buildMessageBody(String[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String parameter : parameters) {
            try {
                body.write(ByteUtils.convertCStringBytes(parameter));
            } catch (IOException e) {
                return null;
            }
        }
        return body.toByteArray();
    }

    /**
     * As {@link #buildMessageBody(String[])}; the VM reads UTF-8 in every language.
     */
    protected byte[] buildMessageBody(String[] parameters, String language) {
        return buildMessageBody(parameters);
    }

    /**
     * The text as one C string; null when there is none.
     */
    protected byte[] buildCStringBody(String text, String language) {
        return text == null ? null : buildMessageBody(new String[]{text}, language);
    }
}
