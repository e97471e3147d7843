package com.draronex.diagnostic.fwcom.servicedriver.davm;

import android.content.Context;

import com.draronex.diagnostic.davm.DAVMService;
import com.draronex.diagnostic.davm.VM;
import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

/**
 * Client of the diagnostic VM service that runs a vehicle package: it starts and stops the
 * package, sends it shared messages and control requests, and hands each notification the VM
 * sends (as JSON) to its listener.
 */
public class DAVMServiceClient extends ClientBaseImpl<DAVMParameter, DAVMNotification> implements VM.IServiceNotifier {

    /** Told of each notification of the VM, on the thread that delivers it. */
    public interface INotificationListener {
        void onDAVMNotification(DAVMServiceClient client, DAVMNotification notification);
    }

    private final INotificationListener listener;

    public DAVMServiceClient(INotificationListener listener) {
        this.listener = listener;
    }

    /** Runs the package; a package still running on the VM is stopped first. */
    public boolean start(Context context, DiagnosticPackageInfo packageInfo, String[] arguments) {
        return DAVMService.getInstance().start(context, packageInfo, arguments, this);
    }

    public boolean sendSharedMessageToDAVM(DAVMParameter parameter) {
        return DAVMService.getInstance().post(parameter);
    }

    public boolean control(String key, String value) {
        return DAVMService.getInstance().control(key, value);
    }

    /** Stops the package (killed when isKill); false when none was running. */
    public boolean stop(boolean isKill) {
        return DAVMService.getInstance().stop(isKill);
    }

    @Override
    public void serviceNotify(String json) {
        DAVMNotification notification = DAVMNotification.fromJson(json);
        if (notification != null) {
            listener.onDAVMNotification(this, notification);
        }
    }
}
