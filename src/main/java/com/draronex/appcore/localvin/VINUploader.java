package com.draronex.appcore.localvin;

import com.draronex.dcloud.models.ReportVINServiceParameter;
import com.draronex.settings.ApplicationEnvironmentBuilder;

/**
 * Uploads a VIN the user entered to the cloud and reports the outcome to its listener.
 */
public class VINUploader {

    private final ApplicationEnvironmentBuilder environmentBuilder;
    private final String sessionId;
    private final IVINUploaderListener listener;

    public VINUploader(ApplicationEnvironmentBuilder environmentBuilder, String sessionId,
                       IVINUploaderListener listener) {
        this.environmentBuilder = environmentBuilder;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    public boolean upload(ReportVINServiceParameter vin) {
        throw new UnsupportedOperationException();
    }

    public interface IVINUploaderListener {
        void onVINUploaderStateChanged(VINUploaderState vinUploaderState);
    }

    public static class VINUploaderState {
        public int errorCode;
        public String errorText;
    }
}
