package com.draronex.appcore.diagnosis.biz;

/**
 * The JSON request of a CALL_APP_SERVICE message: version, type (1 set, 2 get) and the body.
 */
public class CallAppServiceInput<T> {
    public int version;
    public int type;
    public Body<T> body;

    public static class Body<T> {
        public int type;
        public T children;
    }
}
