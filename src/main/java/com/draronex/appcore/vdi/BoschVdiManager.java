package com.draronex.appcore.vdi;

import android.text.TextUtils;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.legacycore.VDISocketLegacyVCIChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a Bosch VDI by serial number: the VDI of that serial must answer on the socket channel;
 * its serial is then kept as the bound one. Reports through onBindVdiResult.
 */
public class BoschVdiManager {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BoschVdi");
        thread.setDaemon(true);
        return thread;
    });

    public void bindSerialNo(String serialNo) {
        worker.execute(() -> {
            ApplicationContext kernel = ApplicationContext.getApplicationContext();
            BindResult result = new BindResult();
            result.serialNo = serialNo;
            if (!TextUtils.isEmpty(serialNo)) {
                VDISocketLegacyVCIChannel channel = new VDISocketLegacyVCIChannel(kernel.getContext(), serialNo);
                result.success = channel.open() && channel.isAvailable(true);
                channel.close();
            }
            if (result.success) {
                SPUtils.getInstance("BoschVdi").put("serialNo", serialNo);
            }
            for (IApplicationContextCallback listener : kernel.getApplicationContextListeners()) {
                listener.onBindVdiResult(result);
            }
        });
    }
}
