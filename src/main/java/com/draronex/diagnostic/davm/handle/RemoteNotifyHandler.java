package com.draronex.diagnostic.davm.handle;

import android.os.RemoteException;
import android.util.Base64;

import com.draronex.diagnostic.davm.IMessage;
import com.draronex.diagnostic.davm.NativeMessage;
import com.draronex.diagnostic.davm.VM;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;

import java.util.Date;

/**
 * Pipeline handler that notifies the VM's remote client of each message: a native message becomes
 * a DAVMNotification (the package's application id, the time, the message type and code, and the
 * first size bytes of the body as Base64) sent as JSON.
 */
public class RemoteNotifyHandler {

    public void handle(VM<?> vm, IMessage message) {
        if (!(message instanceof NativeMessage) || vm.getRemoteClient() == null) {
            return;
        }
        NativeMessage nativeMessage = (NativeMessage) message;
        DAVMNotification notification = DAVMNotification.newInstance();
        notification.setAppId(vm.getPackageInfo().getApplicationId());
        notification.setMessageTime(new Date());
        notification.setMessageType(nativeMessage.getType() & 0xFF);
        notification.setMessageCode(nativeMessage.getCode() & 0xFF);
        int size = nativeMessage.getSize() & 0xFFFF;
        if (size > 0) {
            notification.setMessageContent(Base64.encodeToString(nativeMessage.getBody(), 0, size, Base64.DEFAULT));
        } else {
            notification.setMessageContent(null);
        }
        try {
            vm.getRemoteClient().getClient().serviceNotify(notification.toJson());
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            notification.recycle();
        }
    }
}
