/*
 * Answers a DAVM request to run a service inside the app rather than in the cloud. doProcess reads
 * service, invoke, content and content type, plus a flag byte when state is 1. It dispatches by
 * service name to the TDS810D certificate handler or to FCA auto-auth and gets back a JSON string.
 * When the flag is set, it writes that string to a temp file and sends the file path instead. The
 * reply body is built by setDavmBody and always sent with KEY_OK.
 */
package com.draronex.appcore.zoo;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.RemoteServiceProxy;
import com.draronex.dcloud.models.LingPaoCertificateResult;
import com.draronex.dcloud.oem.fca.FCAAutoAuthSvc;
import com.draronex.dcloud.oem.fca.model.FCABaseResult;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.legacycore.SharedMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ZooCallServiceByAppProcessor extends ZooProcessorBase {

    @Override
    protected void doProcess(ByteUtils.Finder dataFinder) {
        String service = dataFinder.nextCString("UTF-8");
        String invoke = dataFinder.nextCString("UTF-8");
        String content = dataFinder.nextCString("UTF-8");
        String contentType = dataFinder.nextCString("UTF-8");

        // The flag byte is only present when state is 1; the && short-circuit leaves the finder
        // unread otherwise.
        boolean isNeedTransactResultByFile = this.state == 1 && dataFinder.nextByte() == 1;

        String result = "";
        // A missing service or invoke name replies with status 0xFFFE and an empty message, still
        // marked KEY_OK.
        if (TextUtils.isEmpty(service) || TextUtils.isEmpty(invoke)) {
            setDavmBody(0xFFFE, "");
        } else {
            // An unrecognised service name leaves result as "" and replies with status 0.
            switch (service) {
                case "TDS810DService":
                    result = callService4TDS810D(invoke, content);
                    break;
                case "FCAAutoAuth":
                    // Without network, FCA auto-auth is not called, and the serialized
                    // FCABaseResult with code 20001 is returned instead.
                    result = ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment().isNetworkAvailable() ?
                            FCAAutoAuthSvc.doProcess(invoke, content)
                            : new FCABaseResult(20001, "Network unavailable.").toString();
                    break;
            }
            // The message becomes the file path only if the write succeeds; otherwise the result
            // text is sent inline. The path is the app files directory plus
            // "temps/.CallServiceTemp".
            if (isNeedTransactResultByFile) {
                String dir = ContextHolder.getContext().getFilesDir().getPath();
                dir = dir.endsWith(File.separator) ? dir : (dir + File.separator);
                dir = dir + "temps" + File.separator + ".CallServiceTemp";
                if (FileUtils.writeFile(dir, result, false, "UTF-8"))
                    result = dir;
            }
            setDavmBody(0, result);
        }
        getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
        getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
    }

    /**
     * Handles only FCAAutoAuth and writes to "temps/zoo_app_temp.txt". It only sets the body: it
     * neither sets the selected index nor sends the message.
     */
    private void doProcessEx(String service, String invoke, String content, boolean isNeedTransactResultByFile) {
        String result = "";
        if (TextUtils.isEmpty(service) || TextUtils.isEmpty(invoke)) {
            setDavmBody(0xFFFE, "");
        } else {
            switch (service) {
                case "FCAAutoAuth":
                    result = ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment().isNetworkAvailable() ?
                            FCAAutoAuthSvc.doProcess(invoke, content)
                            : new FCABaseResult(20001, "Network unavailable.").toString();
                    break;
            }
            if (isNeedTransactResultByFile) {
                String dir = ContextHolder.getContext().getFilesDir().getPath();
                dir = dir.endsWith(File.separator) ? dir : (dir + File.separator);
                dir = dir + "temps/zoo_app_temp.txt";
                if (FileUtils.writeFile(dir, result, false, "UTF-8"))
                    result = dir;
            }
            setDavmBody(0, result);
        }
    }

    /**
     * Uses the same layout as the other processors: a 2-byte big-endian status, the UTF-8 message,
     * a 0, a second copy of the message, and a 0.
     */
    private void setDavmBody(int status, String message) {
        message = TextUtils.isEmpty(message) ? "" : message;
        byte[] rawMsg = null;
        try {
            rawMsg = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }

        // status (2 bytes) + message + 0 + message copy + 0
        byte[] body = new byte[((rawMsg == null ? 0 : rawMsg.length) + 1) * 2 + 2];
        body[0] = (byte) ((status & 0xFF00) >> 8);
        body[1] = (byte) (status & 0xFF);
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
     * For GetCert, reads the certificate file under the installed package root, decrypts it with
     * desDecrypt and parses the JSON. If the result is valid, it Base64-decodes the certificate
     * into TDS810Cert.P12 and returns code 0 with the password and file path. It returns 1001 for
     * empty or invalid data, 1002 for a failed write or any exception, and 404 for any other
     * invoke.
     */
    private String callService4TDS810D(String invoke, String content) {
        if (invoke.equals("GetCert")) {
            String certRoot = DiagnosticPackageFileManager.getInstalledPackageRoot(ContextHolder.getContext()) + "/.Cert";
            String certPath = certRoot + "/TDS810Cert";
            File certFile = new File(certPath);
            String token = FileUtils.readAllText(certFile, "UTF-8");
            token = RemoteServiceProxy.desDecrypt(token);
            if (TextUtils.isEmpty(token))
                return new CommonResult<>(1001).toString();
            LingPaoCertificateResult result = JSON.parseObject(token, LingPaoCertificateResult.class);
            if (result == null || !result.isCertificateValid()) {
                return new CommonResult<>(1001).toString();
            } else {
                try {
                    byte[] cert = Base64.decode(result.cert, Base64.NO_WRAP);
                    String target = certRoot + "/TDS810Cert.P12";
                    if (FileUtils.writeFile(target, cert, false)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("password", result.pass);
                        map.put("cert", target);
                        return new CommonResult<>(0, map).toString();
                    } else {
                        return new CommonResult<>(1002).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new CommonResult<>(1002).toString();
                }
            }
        } else {
            return new CommonResult<>(404).toString();
        }
    }

    /**
     * Serialized with fastjson through toString, so new CommonResult<>(404) yields {"code":404},
     * since fastjson leaves out the null data field by default.
     */
    private static class CommonResult<T> {
        public int code;
        public T data;

        public CommonResult(int c) {
            this.code = c;
        }

        public CommonResult(int c, T d) {
            this.code = c;
            this.data = d;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }
}
