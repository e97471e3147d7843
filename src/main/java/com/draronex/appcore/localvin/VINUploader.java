package com.draronex.appcore.localvin;

import android.text.TextUtils;

import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.BooleanServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ReportVINServiceParameter;
import com.draronex.settings.ApplicationEnvironmentBuilder;

/**
 * Uploads a VIN the user entered to the cloud and reports the outcome to its listener: errorCode
 * 0 when the cloud took it, the cloud's error code when it refused, ERROR_UPLOAD when no answer
 * came or the cloud did not accept it.
 */
public class VINUploader {
    public static final int ERROR_UPLOAD = 10102;

    private final ApplicationEnvironmentBuilder environmentBuilder;
    private final String sessionId;
    private final IVINUploaderListener listener;
    private boolean uploading;

    public VINUploader(ApplicationEnvironmentBuilder environmentBuilder, String sessionId,
                       IVINUploaderListener listener) {
        this.environmentBuilder = environmentBuilder;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    /** Starts the upload in the background; false when there is no VIN or one is still uploading. */
    public boolean upload(final ReportVINServiceParameter vin) {
        if (vin == null || TextUtils.isEmpty(vin.VIN)) {
            return false;
        }
        synchronized (this) {
            if (uploading) {
                return false;
            }
            uploading = true;
        }
        if (TextUtils.isEmpty(vin.SessionID)) {
            vin.SessionID = sessionId;
        }
        final String uri = environmentBuilder.getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        new Thread(new Runnable() {
            @Override
            public void run() {
                VINUploaderState state = new VINUploaderState();
                try {
                    OperatingResult<BooleanServiceResult> result = new NetPadCloudAuthService(uri).reportVIN(vin);
                    if (result == null) {
                        state.errorCode = ERROR_UPLOAD;
                    } else {
                        state.errorCode = result.ErrorCode != 0 || (result.Result != null && result.Result.IsOK)
                                ? result.ErrorCode : ERROR_UPLOAD;
                        state.errorText = result.Message;
                    }
                } catch (Exception e) {
                    state.errorCode = ERROR_UPLOAD;
                    state.errorText = e.getMessage();
                }
                synchronized (VINUploader.this) {
                    uploading = false;
                }
                if (listener != null) {
                    listener.onVINUploaderStateChanged(state);
                }
            }
        }, "vin-uploader").start();
        return true;
    }

    public interface IVINUploaderListener {
        void onVINUploaderStateChanged(VINUploaderState vinUploaderState);
    }

    public static class VINUploaderState {
        public int errorCode;
        public String errorText;
    }
}
