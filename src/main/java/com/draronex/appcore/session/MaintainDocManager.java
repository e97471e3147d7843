package com.draronex.appcore.session;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.MaintainDoc;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudWebServiceParameter;
import com.draronex.settings.ApplicationEnvironment;

import java.util.List;

/**
 * Fetches the maintenance documents the cloud offers the signed-in account; reports through
 * onMaintainDocPrepared.
 */
public class MaintainDocManager {

    /** The outcome of a maintenance-document request, sent to the page as MAINTAIN_DOC_DETAIL. */
    public static class MaintainDocEventArguments {

        private int errorCode;
        private List<MaintainDoc> docs;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public List<MaintainDoc> getDocs() {
            return docs;
        }

        public void setDocs(List<MaintainDoc> docs) {
            this.docs = docs;
        }
    }

    /**
     * Asks the cloud on the calling thread. The cloud's error code is passed on; no answer is
     * 20001 (the cloud connection lost).
     */
    public void getMaintainDoc() {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        ApplicationEnvironment environment = kernel.getEnvironmentBuilder().getEnvironment();
        PadCloudWebServiceParameter parameter = new PadCloudWebServiceParameter();
        parameter.SessionID = kernel.getSessionManager().getSessionID();
        parameter.CultureInfo = environment.getSettings().getUserProfile().getCulture();
        OperatingResult<List<MaintainDoc>> result = new NetPadCloudAuthService(
                environment.getSettings().getModelProfile().getCloudPadServiceUri()).getMaintainDoc(parameter);
        MaintainDocEventArguments arguments = new MaintainDocEventArguments();
        arguments.setErrorCode(result == null ? 20001 : result.ErrorCode);
        arguments.setDocs(result == null ? null : result.Result);
        for (IApplicationContextCallback listener : kernel.getApplicationContextListeners()) {
            listener.onMaintainDocPrepared(arguments);
        }
    }
}
