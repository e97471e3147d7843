/*
 * VM that runs a VIN scan through VinScanManager in place of a native program and reports scan
 * begin and end as legacy user messages. While the VM runs, messages go onto fromNativeQueue,
 * whose reader is handed to the base VM. After the VM stops, the end result is sent straight to
 * the remote client as a DAVMNotification. The scan manager is built with the package's selected
 * culture and is started in onStart, after the queue has been cleared.
 */
package com.draronex.diagnostic.davm.v1;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.peldatix.vinscan.IVinScanNotify;
import com.peldatix.vinscan.VinScanManager;
import com.draronex.diagnostic.davm.MessageHandlerPipeline;
import com.draronex.diagnostic.davm.NativeMessage;
import com.draronex.diagnostic.davm.VM;
import com.draronex.diagnostic.davm.handle.RemoteNotifyHandler;
import com.draronex.diagnostic.fwcom.ClientResourceQueue;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import io.netty.util.concurrent.EventExecutorGroup;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class VMVinScaner extends VM<NativeMessage> implements IVinScanNotify {

    static private final String TAG = "";

    /**
     * When set, stopDiagnosticApplication skips stopping the scan manager.
     */
    private AtomicBoolean isFailed;
    private ClientResourceQueue<NativeMessage> fromNativeQueue;
    private VinScanManager vinScanManager;

    public VMVinScaner(Context context, long pid, DiagnosticPackageInfo diagnosticPackageInfo, EventExecutorGroup eventExecutors, String[] arguments) {
        super(context, diagnosticPackageInfo, eventExecutors, arguments);
        setClientId(pid);

        this.isFailed = new AtomicBoolean(false);
        // Registered with the base VM through setReader, so queued messages are read there.
        this.fromNativeQueue = new ClientResourceQueue<>(pid);
        setReader(this.fromNativeQueue.getReader());

        this.vinScanManager = new VinScanManager(context,diagnosticPackageInfo.getSelectedCulture(),this);
    }

    @Override
    protected void stopDiagnosticApplication(boolean isKill) {
        if (this.isFailed.get()) {
            return;
        }

        this.vinScanManager.stop();

        Log.i(TAG, "VM(VinScaner) stopping " + (isKill ? "forced" : "normal"));
    }

    @Override
    public void buildPipeline(MessageHandlerPipeline<NativeMessage> pipeline) {
        pipeline.addHandler(new RemoteNotifyHandler());
    }

    @Override
    protected void onStart() throws Exception {
        // Reset before super.onStart, so a new run starts without the failure flag or messages
        // from an earlier run.
        this.isFailed.set(false);
        this.fromNativeQueue.clear();

        super.onStart();

        this.vinScanManager.start("");
    }

    @Override
    public boolean control(String key, final String value) {
        Log.d(TAG, key + " " + value);

        return super.control(key, value);
    }

    @Override
    public void onVinScanBegin() {
        // Begin is queued without checking whether the VM is running.
        notifyBegin();
    }

    @Override
    public void onVinScanEnd(String value) {
        // Chooses queued delivery while the VM runs and direct remote notification after it has
        // stopped.
        if (isRunning()) {
            notifyEnd(value);
        } else {
            notifyEndLow(value);
        }
    }

    /**
     * Queues an empty begin message with size 0; returns false if enqueueing throws.
     */
    private boolean notifyBegin() {
        try {
            NativeMessage nativeMessage = NativeMessage.newInstance();
            nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_SCAN_BEGIN);
            nativeMessage.setBody(new byte[0]);
            nativeMessage.setSize((short)0x00);
            this.fromNativeQueue.enqueue(nativeMessage);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds JSON text holding the VIN and a VINLogPath entry. Each put has its own try, so a
     * failure on the first still lets the log path be added.
     */
    private String getVINScaner(String vin, String logPath) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("",vin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("VINLogPath",logPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * The body is the value's UTF-8 bytes, or empty for null or empty text, and the size is their
     * count. A 17-character ASCII value gives 17 bytes and size 17. Returns false if enqueueing
     * throws.
     */
    private boolean notifyEnd(String value) {
        try {
            NativeMessage nativeMessage = NativeMessage.newInstance();
            nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);
            nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_SCAN_END);

            byte[] body = new byte[0];
            if (!TextUtils.isEmpty(value)) {
                try {
                    body = value.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            nativeMessage.setBody(body);
            nativeMessage.setSize((short)body.length);
            this.fromNativeQueue.enqueue(nativeMessage);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used after the VM has stopped: builds the same end message but sends it to the remote client
     * directly instead of queuing it.
     */
    private void notifyEndLow(String value) {
        NativeMessage nativeMessage = NativeMessage.newInstance();
        nativeMessage.setType(NativeMessage.MESSAGE_TYPE_LEGACY_USER);
        nativeMessage.setCode(NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_SCAN_END);

        byte[] body = new byte[0];

        if (!TextUtils.isEmpty(value)) {
            try {
                body = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        nativeMessage.setBody(body);
        nativeMessage.setSize((short)body.length);

        DAVMNotification davmNotification = DAVMNotification.newInstance();
        davmNotification.setAppId(getPackageInfo().getApplicationId());
        davmNotification.setMessageTime(new Date());
        davmNotification.setMessageType(nativeMessage.getType());
        davmNotification.setMessageCode(nativeMessage.getCode());

        // Only size bytes are Base64-encoded. An empty value sends null content rather than an
        // empty string.
        if (nativeMessage.getSize() > 0) {
            davmNotification.setMessageContent(Base64.encodeToString(nativeMessage.getBody(), 0, nativeMessage.getSize(), Base64.DEFAULT));
        } else {
            davmNotification.setMessageContent(null);
        }

        // A RemoteException is only printed, so both objects are still recycled below.
        try {
            this.getRemoteClient().getClient().serviceNotify(davmNotification.toJson());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Released only after sending, once toJson has used their values, since both go back for
        // reuse.
        davmNotification.recycle();
        nativeMessage.recycle();
    }
}
