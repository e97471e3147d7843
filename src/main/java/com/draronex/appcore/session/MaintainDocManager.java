package com.draronex.appcore.session;

/** Fetches the maintenance documents; reports through onMaintainDocPrepared. */
public class MaintainDocManager {

    /** The outcome of a maintenance-document request, sent to the page as MAINTAIN_DOC_DETAIL. */
    public static class MaintainDocEventArguments {

        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public void getMaintainDoc() {
        throw new UnsupportedOperationException();
    }
}
