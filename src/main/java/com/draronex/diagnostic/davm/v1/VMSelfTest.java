/*
 * VM that runs a self-test in place of a native diagnostic program and turns each item result into
 * legacy user messages. While the VM runs, results are queued on fromNativeQueue, whose reader is
 * handed to the base VM with setReader. Once the VM has stopped, the same data is sent straight to
 * the remote client as a DAVMNotification. onStart converts the package keywords into the service
 * IDs handed to the tester, and stopDiagnosticApplication stops the tester.
 */
package com.draronex.diagnostic.davm.v1;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.peldatix.selftest.ISelfTestNotify;
import com.peldatix.selftest.SelfTester;
import com.draronex.diagnostic.davm.MessageHandlerPipeline;
import com.draronex.diagnostic.davm.NativeMessage;
import com.draronex.diagnostic.davm.VM;
import com.draronex.diagnostic.davm.handle.RemoteNotifyHandler;
import com.draronex.diagnostic.fwcom.ClientResourceQueue;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import io.netty.util.concurrent.EventExecutorGroup;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class VMSelfTest extends VM<NativeMessage> implements ISelfTestNotify {

    static private final String TAG = "VMSelfTest";

    /**
     * When set, stopDiagnosticApplication returns without stopping the tester.
     */
    private AtomicBoolean isFailed;
    private ClientResourceQueue<NativeMessage> fromNativeQueue;
    private SelfTester selfTester;

    public VMSelfTest(Context context, long pid, DiagnosticPackageInfo diagnosticPackageInfo, EventExecutorGroup eventExecutors, String[] arguments) {
        super(context, diagnosticPackageInfo, eventExecutors, arguments);
        setClientId(pid);

        this.isFailed = new AtomicBoolean(false);
        // Queue keyed by the client pid. Its reader is registered with the base VM, so queued
        // messages are read there.
        this.fromNativeQueue = new ClientResourceQueue<>(pid);
        setReader(this.fromNativeQueue.getReader());

        this.selfTester = new SelfTester(context,this);
    }

    @Override
    protected void stopDiagnosticApplication(boolean isKill) {
        if (this.isFailed.get()) {
            return;
        }

        this.selfTester.stop();

        Log.i(TAG, "VM(SelfTest) stopping " + (isKill ? "forced" : "normal"));
    }

    @Override
    public void buildPipeline(MessageHandlerPipeline<NativeMessage> pipeline) {
        pipeline.addHandler(new RemoteNotifyHandler());
    }

    @Override
    protected void onStart() throws Exception {
        // Reset before super.onStart, so a restart begins with no failure flag and no messages
        // left from an earlier run.
        this.isFailed.set(false);
        this.fromNativeQueue.clear();

        super.onStart();

        // Each keyword is converted in order with Integer.valueOf into the service ID array passed
        // to the tester.
        int[] serviceArr = new int[getPackageInfo().getKeywords().length];
        for (int i = 0; i < getPackageInfo().getKeywords().length; i++) {
            serviceArr[i] = Integer.valueOf(getPackageInfo().getKeywords()[i]);
        }

        this.selfTester.start(serviceArr,null);
    }

    @Override
    public boolean control(String key, final String value) {
        Log.d(TAG, key + " " + value);

        return super.control(key, value);
    }

    /**
     * Queues a two-byte state message: the item ID, then 1 for pass or 0 for fail, so item 3
     * passing gives {3, 1}. The ID is cut to one byte, so 300 becomes 44. When getState returns
     * false, an end message is queued right after the result. Returns false if anything throws.
     */
    private boolean notifyTestResult(int itemId, boolean result) {
        try {
            NativeMessage nativeMessage = NativeMessage.newInstance();
            nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE);
            nativeMessage.setBody(new byte[]{(byte) itemId, (byte) (result ? 1 : 0)});
            nativeMessage.setSize((short)0x02);
            this.fromNativeQueue.enqueue(nativeMessage);

            if (!selfTester.getState()) {
                notifySelfTestEnd(itemId,result);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Used once the VM has stopped: builds the same message but sends it straight to the remote
     * client. When getState returns false, only an empty end message is sent, in place of the
     * result.
     */
    private void notifyTestResultLow(int itemId, boolean result) {
        NativeMessage nativeMessage = NativeMessage.newInstance();
        nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);

        if(!selfTester.getState()){
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE_END);
            nativeMessage.setBody(new byte[]{});
        }else{
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE);
            nativeMessage.setBody(new byte[]{(byte) itemId, (byte) (result ? 1 : 0)});
        }

        // Size follows the body: 2 for a result, 0 for the end message.
        nativeMessage.setSize((short) nativeMessage.getBody().length);

        DAVMNotification davmNotification = DAVMNotification.newInstance();
        davmNotification.setAppId(getPackageInfo().getApplicationId());
        davmNotification.setMessageTime(new Date());
        davmNotification.setMessageType(nativeMessage.getType());
        davmNotification.setMessageCode(nativeMessage.getCode());

        // Only size bytes are Base64-encoded, so {3, 1} becomes AwE= plus the line break that
        // DEFAULT adds. An empty body sends null content.
        if (nativeMessage.getSize() > 0) {
            davmNotification.setMessageContent(Base64.encodeToString(nativeMessage.getBody(), 0, nativeMessage.getSize(), Base64.DEFAULT));
        } else {
            davmNotification.setMessageContent(null);
        }

        try {
            // A RemoteException is only printed, so the notification and the message are still
            // recycled below.
            this.getRemoteClient().getClient().serviceNotify(davmNotification.toJson());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        davmNotification.recycle();
        nativeMessage.recycle();
    }

    @Override
    public void onSelfTestItemResult(String value,int itemId, boolean result) {
        if (isRunning()) {
            notifyTestResult(itemId,result);
        } else {
            notifyTestResultLow(itemId, result);
        }
    }

    /**
     * Queues an empty end message with size 0; returns false if enqueueing throws.
     */
    private boolean notifySelfTestEnd(int itemId, boolean result) {
        try {
            NativeMessage nativeMessage = NativeMessage.newInstance();
            nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE_END);
            nativeMessage.setBody(new byte[]{});
            nativeMessage.setSize((short)0x00);
            this.fromNativeQueue.enqueue(nativeMessage);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
