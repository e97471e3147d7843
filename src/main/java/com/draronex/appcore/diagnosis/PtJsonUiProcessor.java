/*
 * Relays JSON pages from the DAVM to the front end and returns the user's answer. onProcess stores
 * the request and its header flag and posts the body string, and onUserInput stores the answer.
 * With flag 1 the answer waits until onProcess runs again, which then sends the pending answer or
 * unlocks the interface with KEY_NONE. With any other flag the answer is sent at once. Sending
 * reuses the stored request, so onProcess must run first.
 */
package com.draronex.appcore.diagnosis;

import android.util.Log;

import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

import io.netty.buffer.ByteBufUtil;

import java.util.Date;

/**
 * Forwards a JSON C string from the DAVM to the front end as the code of its PT type: 67 (JSON UI)
 * or 10 (a data-stream page). The header flag decides when the user's answer is returned.
 */
public class PtJsonUiProcessor extends DiagnosisProcessor {
    private SharedMessage lastSharedMessage;
    private UserInput lastUserInput;
    private static final String TAG = "PT_JUI";
    /**
     * Header flag of the current request; processUserInput resets it to 0 after an answer, so
     * later input is sent right away.
     */
    private int lastFlag;

    protected PtJsonUiProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    @Override
    protected void onEnter(int previousType) {
    }

    @Override
    protected void onExit(int nextType) {
    }

    @Override
    protected void onProcess(DAVMServiceClient client, SharedMessage message, DAVMNotification notification) {
        lastSharedMessage = message;

        lastFlag = message.getHeader().getFixedHeader().getFlag();

        Log.d(TAG, "message model: " + lastFlag);

        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(message.getBody(), message.getBodyIndex());
        String jsonString = finder.nextCString();

        // send message to frontend
        getContext().getGlobalDiagnosticMessage().setBody(jsonString);
        // The front-end code is the message's own type rather than a fixed code.
        getContext().getGlobalDiagnosticMessage().setCode(message.getHeader().getFixedHeader().getType());
        getContext().postDiagnosticMessageToFrontEnd();

        // answer right away when flag is 1
        if (lastFlag == 1) {
            processUserInput(lastFlag);
        }
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient client, SharedMessage message, DummyDAVMNotification notification) {
        this.onProcess(null, message, null);
    }

    @Override
    protected boolean onUserInput(UserInput input) {
        lastUserInput = input;
        // With flag 1 the input only waits in lastUserInput until the next onProcess.
        if (lastFlag != 1) {
            // do not lock, return it instantly before select finished
            processUserInput(0);
        }
        return true;
    }

    private boolean processMultiInput(int selectedIndex, String[] parameters) {
        // The body is replaced only when parameters exist and a body can be built; otherwise the
        // body received from the DAVM goes back unchanged with the key.
        if (parameters != null && parameters.length > 0) {
            byte[] messageBody = buildMessageBody(parameters);
            if (messageBody != null) {
                lastSharedMessage.setBody(messageBody);
            }
        }
        lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(selectedIndex);
        // Written into the shared global buffer, copied into the DAVM parameter with a timestamp,
        // and posted.
        lastSharedMessage.writeBuffer(getContext().getGlobalBuffer());
        getContext().getGlobalDavmParameter().setMessageTime(new Date());
        getContext().getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(getContext().getGlobalBuffer()));
        getContext().postMessageToDAVMAutoReset();
        return true;
    }

    private void processUserInput(int flag) {
        // Flag 1 with no pending answer only unlocks the interface with KEY_NONE and leaves
        // lastFlag at 1.
        if (lastUserInput == null && flag == 1) {
            // unlock interface UI
            Log.d(TAG, "unlock KEY_NONE...");
            getContext().unlock(SharedMessage.KEY_NONE);
            return;
        }
        if (lastUserInput == null)
            return;
        // ESC unlocks the interface without sending the request back; any other key sends its
        // parameters.
        if (lastUserInput.getKey() == SharedMessage.KEY_ESC) {
            // unlock interface UI
            Log.d(TAG, "unlock KEY_ESC...");
            getContext().unlock(SharedMessage.KEY_ESC);
        } else {
            // unlock interface UI
            Log.d(TAG, "unlock key " + lastUserInput.getKey());
            processMultiInput(lastUserInput.getKey(), lastUserInput.getParameters());
        }
        // Clearing both keeps the same answer from being sent twice.
        lastUserInput = null;
        lastFlag = 0;
    }
}
