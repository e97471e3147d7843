/*
 * Asks the cloud auth service whether the device's channel should change. When it should, it
 * requests the change and then acknowledges it, storing the new channel only after both succeed.
 * checkUsedChannel runs the whole exchange on the caller's thread, using each service result as it
 * is returned; StartPage calls it from a thread-pool task. The listener always gets onCheckStart
 * first, then either onCheckCompleted or onCheckError. Which of the two it gets depends only on
 * whether DeviceCompat holds channel info after the exchange, not on the error code.
 */
package com.peldatix.splash;

import android.util.Log;

import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.BooleanServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.result.CheckUsedChannelResult;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.channel.ChannelInfo;
import com.draronex.settings.AppConstant;
import com.draronex.settings.ApplicationEnvironment;

public class UsedChannelChecker {
    protected static final String TAG = "UsedChannelChecker";
    private ApplicationEnvironment environment;
    private OnUsedChannelCheckListener checkListener;

    public UsedChannelChecker(ApplicationEnvironment environment, OnUsedChannelCheckListener checkListener) {
        this.environment = environment;
        this.checkListener = checkListener;
    }

    /**
     * A cached channel ends the check as completed without contacting the service. Without an
     * environment or network, no call is made and errorCode stays null.
     */
    public void checkUsedChannel() {
        if (checkListener != null) {
            checkListener.onCheckStart();
        }

        ChannelInfo channelInfo = DeviceCompat.getChannelInfo();
        if (channelInfo != null) {
            Log.i(TAG, "check used channel start: " + channelInfo.isFromCache + "|" + channelInfo.name + "|" + channelInfo.host);
            if (channelInfo.isFromCache) {
                if (checkListener != null) {
                    checkListener.onCheckCompleted();
                }
                return;
            }
        } else {
            Log.i(TAG, "check used channel start. (Channel Empty)");
        }

        String errorCode = null;
        if (environment != null && environment.isNetworkAvailable()) {
            errorCode = checkUsedChannel(channelInfo);
        }

        // Channel info is read again because the exchange may have stored a new one. A null here
        // reports errorCode, which may itself be null.
        if (DeviceCompat.getChannelInfo() != null) {
            if (checkListener != null) {
                checkListener.onCheckCompleted();
            }
        } else {
            if (checkListener != null) {
                checkListener.onCheckError(errorCode);
            }
        }
    }

    /**
     * Returns null when the current channel is stored again: either no change was needed, or the
     * change or its ack failed, with channelInfo present. A successful change and ack store the
     * new channel yet still reach "CA8002", as does a null channelInfo.
     */
    private String checkUsedChannel(ChannelInfo channelInfo) {
        NetPadCloudAuthService service = new NetPadCloudAuthService(environment.getSettings().getModelProfile().getCloudPadServiceUri());
        OperatingResult<CheckUsedChannelResult> operatingResult = service.checkUsedChannel();
        if (operatingResult == null) {
            Log.i(TAG, "check used channel fail. (Result empty)");
            return "CS20001";
        }
        if (!operatingResult.isSuccess()) {
            Log.i(TAG, "check used channel fail. Error: " + operatingResult.ErrorCode);
            // For example, ErrorCode 12 gives "CS12".
            return "CS" + operatingResult.ErrorCode;
        }
        if (operatingResult.Result == null) {
            Log.i(TAG, "check used channel fail. (Data empty)");
            return "CA8001";
        }
        if (operatingResult.Result.isNeedChange()) {
            Log.i(TAG, "check used channel success. (Need change to " + operatingResult.Result.getTargetChannelName() + ")");
        } else {
            Log.i(TAG, "check used channel success. (No need change)");
        }
        // The short-circuit means changeUsedChannel is attempted only when the service asks for a
        // change.
        if (!operatingResult.Result.isNeedChange() || !changeUsedChannel(operatingResult)) {
            if (channelInfo != null) {
                Log.i(TAG, "check used channel update " + channelInfo.name + "|" + channelInfo.host);
                updateAndResetChannelInfo(channelInfo);
                return null;
            } else {
                Log.i(TAG, "check used channel update skip");
            }
        }

        return "CA8002";
    }

    private boolean changeUsedChannel(OperatingResult<CheckUsedChannelResult> result) {
        if (result == null || result.Result == null) {
            return false;
        }
        String newChannelName = result.Result.getTargetChannelName();
        // The host is looked up from the target name, with "" when none is known.
        String newChannelHost = DeviceCompat.getChannelHost(newChannelName, "");
        NetPadCloudAuthService service = new NetPadCloudAuthService(environment.getSettings().getModelProfile().getCloudPadServiceUri());
        OperatingResult<BooleanServiceResult> operatingResult = service.changeUsedChannel(newChannelHost, newChannelName);
        if (operatingResult == null) {
            Log.i(TAG, "change used channel fail. (Result empty)");
            return false;
        }
        if (!operatingResult.isSuccess()) {
            Log.i(TAG, "change used channel fail. Error: " + operatingResult.ErrorCode);
            return false;
        }
        if (operatingResult.Result == null) {
            Log.i(TAG, "change used channel fail. (Data empty)");
            return false;
        }
        if (!operatingResult.Result.IsOK) {
            Log.i(TAG, "change used channel fail. (Not OK)");
            return false;
        }
        Log.i(TAG, "change used channel success: " + newChannelName + "|" + newChannelHost);
        // The change counts as done only if the acknowledgement also succeeds.
        return ackChangeUsedChannel(newChannelName, newChannelHost);
    }

    private boolean ackChangeUsedChannel(String newChannelName, String newChannelHost) {
        NetPadCloudAuthService service = new NetPadCloudAuthService(environment.getSettings().getModelProfile().getCloudPadServiceUri());
        OperatingResult<BooleanServiceResult> operatingResult = service.ackChangeUsedChannel(newChannelHost, newChannelName);
        if (operatingResult == null) {
            Log.i(TAG, "ack change used channel fail. (Result empty)");
            return false;
        }
        if (!operatingResult.isSuccess()) {
            Log.i(TAG, "ack change used channel fail. Error: " + operatingResult.ErrorCode);
            return false;
        }
        if (operatingResult.Result == null) {
            Log.i(TAG, "ack change used channel fail (Data empty)");
            return false;
        }
        if (!operatingResult.Result.IsOK) {
            Log.i(TAG, "ack change used channel fail (Result false)");
            return false;
        }
        Log.i(TAG, "ack change used channel success: " + newChannelName + "|" + newChannelHost);

        // A fresh ChannelInfo with only name and host set replaces the stored one.
        ChannelInfo newChannelInfo = new ChannelInfo();
        newChannelInfo.name = newChannelName;
        newChannelInfo.host = newChannelHost;
        Log.i(TAG, "ack change used channel success: " + newChannelInfo.name + "|" + newChannelInfo.host);
        updateAndResetChannelInfo(newChannelInfo);
        return true;
    }

    private void updateAndResetChannelInfo(ChannelInfo channelInfo) {
        // Both stores go through here, so storing channel info is always followed by
        // AppConstant.resetChannelHost().
        DeviceCompat.updateChannelInfo(channelInfo);
        AppConstant.resetChannelHost();
    }

    /**
     * errorMsg is null when the environment is missing or the network is unavailable.
     */
    public interface OnUsedChannelCheckListener {
        void onCheckStart();

        void onCheckCompleted();

        void onCheckError(String errorMsg);
    }
}
