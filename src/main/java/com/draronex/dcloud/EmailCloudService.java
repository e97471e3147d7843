package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;

import java.util.Map;

/**
 * Sends an e-mail through the cloud: form fields plus attachments (field name to file path), as
 * one multipart post answered with plain JSON (code 0 when the mail was sent).
 */
public class EmailCloudService extends CloudService {

    public EmailCloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    public boolean sendEmail(Map<String, String> fields, Map<String, String> attachments) {
        String result = OkHttpHelper.build(TimeoutType.T30S).url(fetchServiceUri("SendMail"))
                .addParams(fields).addFileParams(attachments).postFile();
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        StateResult<String> state = JSON.parseObject(result, new TypeReference<StateResult<String>>() {});
        return state != null && state.code == 0;
    }
}
