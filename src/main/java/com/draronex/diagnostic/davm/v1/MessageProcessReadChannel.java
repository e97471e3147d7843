/*
 * Runnable loop that drains messages from a queue reader while the VM runs. It passes each message
 * to an optional processor and then recycles it.
 */
package com.draronex.diagnostic.davm.v1;

import android.util.Log;

import com.draronex.diagnostic.davm.IMessage;
import com.draronex.diagnostic.davm.VM;
import com.draronex.diagnostic.fwcom.AdvanceQueueReader;

public class MessageProcessReadChannel<MessageType extends IMessage> implements Runnable {
    static private final String TAG = "ProcessReadChannel";


    private VM vm;
    private AdvanceQueueReader<MessageType> reader;
    private MessageProcessor<MessageType> processor;

    public MessageProcessReadChannel(VM vm, AdvanceQueueReader<MessageType> reader, MessageProcessor<MessageType> processor) {
        this.vm = vm;
        this.reader = reader;
        this.processor = processor;
    }

    public AdvanceQueueReader<MessageType> getReader() {
        return this.reader;
    }

    @Override
    public void run() {
        Log.i(TAG, "process read channel start.");

        // The loop ends only when the VM stops running. A null read means nothing arrived, and the
        // loop reads again.
        while (this.vm.isRunning()) {
            try {
                MessageType message = this.reader.read(2);
                if (message != null) {
                    if (this.processor != null) {
                        this.processor.handleMessage(message);
                    }
                    // Recycled even when there is no processor, so a processor must not keep the
                    // message after handleMessage returns.
                    message.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "read channel end.");
    }

    interface MessageProcessor<MessageType extends IMessage> {
        void handleMessage(MessageType message);
    }
}
