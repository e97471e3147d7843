package com.draronex.settings;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draronex.dcloud.NetPadCloudUpgradeService;
import com.draronex.dcloud.models.DiagnosticDecouplingParameter;
import com.draronex.dcloud.models.DiagnosticDecouplingResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.fwcom.ContextHolder;

import java.util.List;

/**
 * The client configuration that the cloud hands this device: the product's diagnostic functions
 * per culture, kept as the product decoupling profile.
 */
public final class ClientConfigStorage {
    private static final String TAG = "ClientConfigStorage";

    private ClientConfigStorage() {
    }

    /**
     * Fetches the configuration from the cloud, stores it and then runs onSynced. Without network,
     * or when the cloud does not answer, the stored configuration stays and onSynced still runs.
     */
    public static void syncClientConfig(ApplicationEnvironment environment, Runnable onSynced) {
        try {
            if (environment.isNetworkAvailable()) {
                DiagnosticDecouplingParameter parameter = new DiagnosticDecouplingParameter();
                parameter.CultureInfo = environment.getSettings().getUserProfile().getCulture();
                OperatingResult<List<DiagnosticDecouplingResult>> result = new NetPadCloudUpgradeService(
                        environment.getSettings().getModelProfile().getCloudPadServiceUri())
                        .getDiagnosticDecouplingConfig(parameter);
                if (result != null && result.isSuccess() && result.Result != null) {
                    store(result.Result);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "client config sync failed: " + e);
        }
        if (onSynced != null) {
            onSynced.run();
        }
    }

    /** Writes the functions as the product decoupling profile: culture -> function keys. */
    private static synchronized void store(List<DiagnosticDecouplingResult> functions) {
        JSONObject profile = new JSONObject();
        for (DiagnosticDecouplingResult item : functions) {
            if (item != null && !TextUtils.isEmpty(item.CultureInfo)) {
                JSONArray keys = new JSONArray();
                if (item.Functions != null) {
                    keys.addAll(item.Functions);
                }
                profile.put(item.CultureInfo, keys);
            }
        }
        if (ApplicationProfileStorage.writeText(ApplicationProfileStorage.settingsFile(ContextHolder.getContext(),
                ProductDecouplingProfileStorage.FILE_NAME), profile.toJSONString())) {
            ProductDecouplingProfileStorage.clearProfileCache();
        }
    }

    /** Nothing of the configuration is kept here: ProductDecouplingProfileStorage caches it. */
    public static void clearClientConfigCache() {
    }
}
