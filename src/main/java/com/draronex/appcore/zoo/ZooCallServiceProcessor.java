/*
 * Forwards a DAVM service call to the cloud auth service under the current login session. It first
 * makes sure a session exists, starting a login and polling for it if needed. It then reads the
 * call parameters, picks the endpoint and call method, and sends the call. A successful result is
 * returned inline or through a temp file path. Every outcome replies with KEY_OK, using status
 * 0xFFFE for any failure.
 */
package com.draronex.appcore.zoo;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.CallServiceParameter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.legacycore.SharedMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ZooCallServiceProcessor extends ZooProcessorBase {

    @Override
    protected void doProcess(ByteUtils.Finder dataFinder) {
        OperatingResult sessionResult = getContext().getSessionManager().getCurrentSession();
        // Counts as logged in only when a session exists with ErrorCode 0 and a non-null Result.
        boolean isLogined = sessionResult != null
                && sessionResult.ErrorCode == 0
                && sessionResult.Result != null;
        if (!isLogined) {
            getContext().getSessionManager().login();
            // Polls after login(): the check runs at count 0 through 6 and stops when count
            // exceeds 5, giving at most 7 checks and 6 sleeps of 400 ms (about 2.4 s).
            int count = 0;
            while (true) {
                sessionResult = getContext().getSessionManager().getCurrentSession();
                isLogined = sessionResult != null
                        && sessionResult.ErrorCode == 0
                        && sessionResult.Result != null;
                if (isLogined || count > 5)
                    break;
                MiscUtils.sleep(400);
                count++;
            }
        }
        if (isLogined) {
            LoginServiceResult session = (LoginServiceResult) sessionResult.Result;
            // Parameters are read only after login succeeds; on the failure path the finder is
            // never read.
            String service = dataFinder.nextCString("UTF-8");
            String invoke = dataFinder.nextCString("UTF-8");
            String content = dataFinder.nextCString("UTF-8");
            String contentType = dataFinder.nextCString("UTF-8");
            boolean isNeedTransactResultByFile = this.state == 1 && dataFinder.nextByte() == 1;
            String sessionId = session.SessionID;
            String culture = getContext().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
            String serviceUri = getContext().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
            // The alternate endpoint and OnlineSCallService are used only for services with this
            // prefix when the culture is set and lacks "cn". For example, "en-US" qualifies, while
            // "zh-CN" and an empty culture do not.
            boolean hasExtServc = !TextUtils.isEmpty(service) && service.startsWith("draronex.net.online_s") && !TextUtils.isEmpty(culture) && !culture.toLowerCase(Locale.ENGLISH).contains("cn");
            if (hasExtServc) {
                serviceUri = "https://api.example/AuthService.asmx/";
            }
            {
                NetPadCloudAuthService cas = new NetPadCloudAuthService(serviceUri);
                CallServiceParameter callServiceParameter = new CallServiceParameter();
                callServiceParameter.ServiceName = service;
                callServiceParameter.Invoke = invoke;
                callServiceParameter.Content = content;
                callServiceParameter.ContentType = contentType;
                callServiceParameter.SessionID = sessionId;
                callServiceParameter.CultureInfo = culture;
                OperatingResult<String> result = hasExtServc ? cas.OnlineSCallService(callServiceParameter, new TypeReference<OperatingResult<String>>() {
                }) : cas.CallService(callServiceParameter, new TypeReference<OperatingResult<String>>() {
                });
                // A failed or rejected call starts a fresh login for later requests and replies
                // 0xFFFE with an empty message.
                if (result == null || !result.isSuccess()) {
                    getContext().getSessionManager().login();
                    setDavmBody(0xFFFE, "");
                    getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
                } else {
                    String content_result = result.Result;
                    // Uses the same temp path as the app-side processor; the path replaces the
                    // result only if the write succeeds.
                    if (isNeedTransactResultByFile) {
                        String dir = ContextHolder.getContext().getFilesDir().getPath();
                        dir = dir.endsWith(File.separator) ? dir : (dir + File.separator);
                        dir = dir + "temps" + File.separator + ".CallServiceTemp";
                        if (FileUtils.writeFile(dir, content_result, false, "UTF-8"))
                            content_result = dir;
                    }
                    setDavmBody(0, content_result);
                    getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
                }
            }
            getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
        } else {
            // Still not logged in after polling, so the reply is 0xFFFE without making any call.
            setDavmBody(0xFFFE, "");
            getCurrentSharedMessage().getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
            getMessageNotifier().sendMessageToDAVM(getCurrentSharedMessage());
        }
    }

    /**
     * The body is a 2-byte big-endian status followed by the UTF-8 message written twice, each
     * copy ending in a 0; a 4-byte status plus terminators remain if encoding fails.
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
}
