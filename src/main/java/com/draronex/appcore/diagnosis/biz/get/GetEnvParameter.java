/*
 * Builds a snapshot of the device environment and returns it as JSON, with a "net" object holding
 * the channel host and name and a "peripheral" object holding whether a camera exists. The field
 * initializers run on each construction, so each onProcess call reads the values again. The
 * request arguments are ignored.
 */
package com.draronex.appcore.diagnosis.biz.get;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.appcore.diagnosis.biz.CallAppServiceInput;
import com.draronex.diagnostic.fwcom.CameraHelper;
import com.draronex.diagnostic.fwcom.DeviceCompat;

import java.util.Map;

public class GetEnvParameter {

    public static class NETParameter {

        /**
         * getChannelInfo is called once for each of these two fields.
         */
        public String domain = DeviceCompat.getChannelInfo().host;
        public String region = DeviceCompat.getChannelInfo().name;

        public NETParameter() {

        }
    }

    public static class PERIPHParameter {

        public boolean camera = CameraHelper.hasCamera();

        public PERIPHParameter() {

        }
    }

    public static class ENVParameter {
        public NETParameter net = new NETParameter();
        public PERIPHParameter peripheral;

        public ENVParameter() {
            this.peripheral = new PERIPHParameter();
        }

        @Override
        public String toString() {
            // The JSON form of this object is the handler's response.
            return JSON.toJSONString(this);
        }
    }


    public static final String onProcess(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        return new ENVParameter().toString();
    }
}
