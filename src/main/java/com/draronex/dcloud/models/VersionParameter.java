/*
 * Gathers device identity and a language code, then formats them as a form-style query. Call
 * Builder first to fill the fields, then BuilderRequestPost to render them.
 */
package com.draronex.dcloud.models;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.draronex.diagnostic.fs.ProfileFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParameter extends BaseParameter {
    public String sno;
    public String model;
    public String hwid;
    public String osv;
    public String characters;


    /**
     * Reads every value through ContextHolder's context, not the one passed in, and returns this
     * so calls can chain.
     */
    public VersionParameter Builder(Context mContext) {
        hwid = DeviceCompat.getDeviceID(ContextHolder.getContext());
        model = DeviceCompat.getModel(ContextHolder.getContext());
        sno = DeviceCompat.getSerialNo(ContextHolder.getContext());

        String filePath = ProfileFileManager.getProfileFile(ContextHolder.getContext());
        File file = new File(filePath);
        // With no profile path or no such file, characters falls back to the default locale's
        // language.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            this.characters = Locale.getDefault().getLanguage();
        } else {
            String json = FileUtils.readAllText(file, "utf-8");
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only userProfile.culture is used, and a missing object or key leaves characters
                // unset for the fallback below.
                if (!jsonObject.isNull("userProfile")) {
                    jsonObject = jsonObject.optJSONObject("userProfile");
                    if (!jsonObject.isNull("culture")) {
                        this.characters = jsonObject.optString("culture");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Also covers a parse failure or an empty culture string, so characters is never left
            // empty.
            if (TextUtils.isEmpty(this.characters)) {
                this.characters = Locale.getDefault().getLanguage();
            }
        }

        // osv joins the device model and OS release with a comma.
        osv = Build.MODEL + "," + Build.VERSION.RELEASE;
        return this;
    }

    public String BuilderRequestPost() {
        return "sno=" + sno + "&model=" + model + "&hwid=" + hwid + "&osv=" + osv + "&characters=" + characters;
    }

}
