/*
 * Decodes a DAVM request whose leading 2-byte work type selects one of three cloud queries: a car
 * query by VIN, a refresh-data fetch, or an online DTC lookup. doProcess reads the fields for that
 * type into a MainRunnable and submits it to the executor, so the reply is sent later from the
 * worker thread. The worker calls the cloud through RetryWorker.work(), which runs onWork, and
 * parses the JSON answer into a StateResult. It then packs a status code and message with
 * setDavmBody into the shared message and sends it to DAVM, marked KEY_OK on a server answer or
 * KEY_ESC when none came back.
 */
package com.draronex.appcore.zoo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.diagnosis.DiagnosticMessage.ZooMessage;
import com.draronex.dcloud.MiscService;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.RetryWorker;
import com.draronex.legacycore.SharedMessage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ZooBaojunOnlineProcessor extends ZooProcessorBase {

    private static final String TAG = "ZooBaoJun";

    /**
     * Filled for any work type other than 1 or 2; run() only acts on it for type 3.
     */
    static public class DTCOnlineParam {
        public String brand;
        public long ecuId;
        public long dtc;
        public String lang;
    }

    @Override
    protected void doProcess(ByteUtils.Finder dataFinder) {
        // Created here because onWork writes serviceName into this state before each cloud call.
        if (getCurrentZooMessage().cloudServiceState == null) {
            getCurrentZooMessage().cloudServiceState = new ZooMessage.CloudServiceState();
        }
        final MainRunnable runnable = new MainRunnable();
        // Field order after the type: type 1 reads VIN and code type; type 2 reads VIN, system, a
        // 2-byte count and that many key/value strings; any other type reads brand, ECU id, DTC
        // and language.
        int workType = dataFinder.nextShort();
        runnable.setWorkType(workType);
        if (workType == 1) {
            String vin = dataFinder.nextCString("UTF-8");
            String codeType = dataFinder.nextCString("UTF-8");
            runnable.setVin(vin);
            runnable.setCodeType(codeType);
        } else if (workType == 2) {
            String vin = dataFinder.nextCString("UTF-8");
            String sysTem = dataFinder.nextCString("UTF-8");
            runnable.setVin(vin);
            runnable.setSysTem(sysTem);
            int index = 0;
            int size = dataFinder.nextShort();
            // Builds JSON object text from the pairs. For example, pairs (a,1) and (b,2) give
            // {"a":"1","b":"2"}, and a count of 0 gives "{}".
            String codeTypeArr = "{";
            while (index < size) {
                String key = dataFinder.nextCString("UTF-8");
                String value = dataFinder.nextCString("UTF-8");
                codeTypeArr += String.format(Locale.ENGLISH, "\"%s\":\"%s\",", key, value);
                index++;
            }
            // Drops the trailing comma only when at least one pair was appended, that is, when the
            // text is longer than the opening "{".
            if (codeTypeArr.length() > 1)
                codeTypeArr = codeTypeArr.substring(0, codeTypeArr.length() - 1);
            codeTypeArr += "}";
            runnable.setCodeType(codeTypeArr);
        } else {
            DTCOnlineParam dtcOnlineParam = new DTCOnlineParam();
            dtcOnlineParam.brand = dataFinder.nextCString("UTF-8");
            // Both values come from nextInt and are widened to long; onWork narrows them back to
            // int when formatting.
            dtcOnlineParam.ecuId = dataFinder.nextInt();
            dtcOnlineParam.dtc = dataFinder.nextInt();
            dtcOnlineParam.lang = dataFinder.nextCString("UTF-8");
            runnable.setDtcOnlineParam(dtcOnlineParam);
        }
        // Processing is asynchronous: doProcess returns before the cloud call, and the worker
        // sends the reply itself.
        getExecutors().submit(runnable);
    }

    /**
     * Body layout: a 2-byte big-endian status, the message as UTF-8, a 0, the same bytes again,
     * and a 0. For example, status 60000 (0xEA60) with message "ok" gives 0xEA 0x60 'o' 'k' 0 'o'
     * 'k' 0, for a length of (2+1)*2+2 = 8. Only the low 16 bits of the status are kept.
     */
    private void setDavmBody(int errCode, String msg) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        byte[] rawMsg = null;
        try {
            rawMsg = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }
        // status (2 bytes) + message + 0 + message copy + 0
        byte[] body = new byte[((rawMsg == null ? 0 : rawMsg.length) + 1) * 2 + 2];

        body[0] = (byte) ((errCode & 0xFF00) >> 8);
        body[1] = (byte) (errCode & 0xFF);

        // rawMsg stays null only if UTF-8 encoding throws; the body is then the status plus two
        // zero terminators.
        if (rawMsg == null) {
            body[2] = 0x00;
            body[3] = 0x00;
        } else {
            System.arraycopy(rawMsg, 0, body, 2, rawMsg.length);
            body[2 + rawMsg.length] = 0x00;
            System.arraycopy(rawMsg, 0, body, 2 + rawMsg.length + 1, rawMsg.length);
            body[2 + rawMsg.length * 2 + 1] = 0x00;
        }

        getCurrentSharedMessage().setBody(body);
    }

    /**
     * Runs on the executor with the fields set by doProcess. work() drives onWork, with 2 passed
     * to RetryWorker's constructor, and returns null when no usable result was obtained.
     */
    class MainRunnable extends RetryWorker<StateResult<String>> implements Runnable {

        private int workType = 0;

        private String vin, codeType, sysTem;

        private DTCOnlineParam dtcOnlineParam;

        public MainRunnable() {
            super(2);
        }

        public int getWorkType() {
            return workType;
        }

        public void setWorkType(int workType) {
            this.workType = workType;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getCodeType() {
            return codeType;
        }

        public void setCodeType(String codeType) {
            this.codeType = codeType;
        }

        public String getSysTem() {
            return sysTem;
        }

        public void setSysTem(String sysTem) {
            this.sysTem = sysTem;
        }

        public DTCOnlineParam getDtcOnlineParam() {
            return dtcOnlineParam;
        }

        public void setDtcOnlineParam(DTCOnlineParam dtcOnlineParam) {
            this.dtcOnlineParam = dtcOnlineParam;
        }

        @Override
        public void run() {
            // Types 1 and 2 share the same reply handling. Any type other than 1, 2 or 3 gets an
            // empty KEY_ESC reply even though doProcess read DTC fields for it.
            switch (workType) {

                case 0x01:
                    doSGWMQueryCar();
                    break;
                case 0x02:
                    doRefreshDataGet();
                    break;
                case 0x03:
                    queryDtcOnline();
                    break;
                default:
                    notSupport();
            }
        }

        private void doSGWMQueryCar() {
            String errMsg = null;
            int errCode;
            StateResult<String> result = work();

            // No result at all is reported as status 60000 with the worker's exception message, or
            // a fixed text when there is none, and KEY_ESC.
            if (result == null) {
                errMsg = getException() != null ? getException().getMessage() : "request server failed.";
                getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_ESC);
                errCode = 60000; //server failed.
            } else {
                errCode = result.code;
                // Server code 20000 is treated as success and sent as 0, so DAVM receives the
                // data. Any other nonzero code sends the server's msg instead.
                if (errCode == 20000)
                    errCode = 0;
                errMsg = result.data;
                if (errCode != 0)
                    errMsg = result.msg;
                getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
            }

            setDavmBody(errCode, errMsg);
            getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
        }

        private void doRefreshDataGet() {
            // The request itself differs from the car query only inside onWork, which branches on
            // workType.
            doSGWMQueryCar();
        }

        private void queryDtcOnline() {
            String errMsg = null;
            int errCode;
            StateResult<String> result = work();
            if (result == null) {
                errMsg = getException() != null ? getException().getMessage() : "request server failed.";
                getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_ESC);
                errCode = 60000; //server failed.
            } else {
                // Unlike doSGWMQueryCar, 20000 is not mapped to 0 here, so only code 0 sends the
                // data and every other code sends msg.
                errCode = result.code;
                errMsg = result.data;
                if (errCode != 0)
                    errMsg = result.msg;
                getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
            }
            setDavmBody(errCode, errMsg);
            getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
        }

        private void notSupport() {
            // A null body with KEY_ESC tells DAVM that the work type has no handler.
            getCurrentSharedMessage().setBody(null);
            getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_ESC);
            getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
        }

        @Override
        protected StateResult<String> onWork() {
            // Each branch records the called service name, builds its request, and returns null on
            // an empty response so that onRetryDedicate flags it. Any other work type yields null.
            if (workType == 0x01) {
                // SGWM_QueryCar
                getCurrentZooMessage().cloudServiceState.serviceName = "getSGWMDataByVIN";
                String json = String.format(Locale.ENGLISH, "{ \"VIN\":\"%s\", \"CodeType\":\"%s\" }", vin, codeType);
                String data = MiscService.getSGWMDataByVIN(json);
                if (TextUtils.isEmpty(data))
                    return null;
                return JSON.parseObject(data, new TypeReference<StateResult<String>>() {
                });
            } else if (workType == 0x02) {
                // SGWM_RefreshDataGet
                getCurrentZooMessage().cloudServiceState.serviceName = "getRefreshData";
                // CodeType is inserted without quotes because for type 2 it already holds the JSON
                // object text built in doProcess.
                String json = String.format(Locale.ENGLISH, "{ \"VIN\":\"%s\", \"SysTem\":\"%s\",\"CodeType\":%s}", vin, sysTem, codeType);
                String data = MiscService.getRefreshData(json);
                if (TextUtils.isEmpty(data))
                    return null;
                return JSON.parseObject(data, new TypeReference<StateResult<String>>() {
                });
            } else if (workType == 0x03) {
                // QueryDtcOnline
                getCurrentZooMessage().cloudServiceState.serviceName = "getDtcOnline";

                // ECU id and DTC are sent as "0x" plus uppercase hex of their low 32 bits; for
                // example, an ECU id of 2016 becomes "0x7E0".
                String data = MiscService.getDtcOnline(dtcOnlineParam.brand,
                        "0x" + Integer.toHexString((int) dtcOnlineParam.ecuId).toUpperCase(Locale.ENGLISH),
                        "0x" + Integer.toHexString((int) dtcOnlineParam.dtc).toUpperCase(Locale.ENGLISH),
                        dtcOnlineParam.lang);

                if (TextUtils.isEmpty(data))
                    return null;
                return JSON.parseObject(data, new TypeReference<StateResult<String>>() {
                });
            }
            return null;
        }

        @Override
        protected StateResult<String> onDefaultResult() {
            return null;
        }

        @Override
        protected boolean onError(Exception processError) {
            return true;
        }

        @Override
        protected boolean onRetryDedicate(StateResult<String> result) {
            // Only a null result, meaning an empty response or no parse result, is flagged here;
            // any parsed StateResult, even one with an error code, is not.
            return result == null;
        }
    }
}
