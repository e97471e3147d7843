/*
 * Answers DAVM information queries about the device, the app, the session and the configuration.
 * onProcess reads an info type, a data type, a binary block and a title from the body and picks a
 * reply by info type. It sends the same SharedMessage back with KEY_OK unless the case changes the
 * selected index. Most types reply with the binary block followed by a string, some reply with raw
 * bytes, and types 2 and 12 post a prompt to the front end and leave the reply to onUserInput. The
 * two static model numbers are shared by every instance.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.DateTimeUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.IPUtils;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.diagnostic.fwcom.vci.IVCIChannel;
import com.draronex.legacycore.SharedMessage;
import com.draronex.settings.AdasProfile;
import com.draronex.settings.ProductDecouplingProfileStorage;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtInfoProcessor extends DiagnosisProcessor {
    /**
     * Request held for types 2 and 12 until the front end answers through onUserInput with key
     * 100.
     */
    private SharedMessage lastSharedMessage;
    /**
     * String part of the current reply; reset to empty at the start of each onProcess.
     */
    private String strRet;

    // 诊断专家分支型号
    private static int mExpertType = 0;
    /**
     * The default of -1 means unset; while it is below zero, type 0 reports mExpertType instead.
     */
    private static int mTDS900Type = -1;
    protected PtInfoProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    public static int getTDS900Type() {
        return mTDS900Type;
    }
    public static void setTDS900Type(int iType) {
        mTDS900Type = iType;
    }
    public static void setExpertType(int iType) {
        mExpertType = iType;
    }
    public static int getExpertType() {
        return mExpertType;
    }
    @Override
    protected void onEnter(int previousType) {

    }

    @Override
    protected void onExit(int nextType) {
    }

    @Override
    protected void onProcess(DAVMServiceClient client, SharedMessage message, DAVMNotification notification) {
        // KEY_OK is the default answer; type 16 sets 1 and unknown types set 0 instead.
        message.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(message.getBody(), message.getBodyIndex());
        try {
            byte infoType = finder.nextByte();
            byte dataType = finder.nextByte();
            // retData is echoed back as the binary part of the reply unless the case replaces it,
            // as types 5 and 14 do.
            byte[] retData = finder.nextArray();
            String title = finder.nextCString("UTF-8");

            byte[] bufRet = null;
            strRet = "";
            switch (infoType) {
                case 0: // supported expert models
                    if (getTDS900Type() >= 0){
                        // Four raw bytes: 0, 1 and then the model number twice, e.g. a model of 3
                        // gives {0, 1, 3, 3}.
                        bufRet = new byte[]{0, 1, (byte)getTDS900Type(), (byte)getTDS900Type()};
                    }else
                    {
                        bufRet = new byte[]{0, 1, (byte)getExpertType(), (byte)getExpertType()};
                    }
                    break;
                case 1: // device type
                    strRet = getDeviceModel();
                    // A few model names are mapped to shorter names before upper-casing; names
                    // containing "G2" keep their case.
                    if ("EDU91".equals(strRet)) strRet = "E2";
                    if ("H6 Pro II".equals(strRet)) strRet = "H6Pro";
                    if ("H6ProMaster II".equals(strRet)) strRet = "H6ProMaster";
                    if (!strRet.contains("G2")) {// G2 models keep the original case
                        strRet = strRet.toUpperCase(Locale.ENGLISH);
                    }

                    break;
                case 3:
                    // With no current package strRet stays empty, and the reply is the binary
                    // block plus a zero byte.
                    if (getContext().getCurrentPackage() != null)
                        strRet = getContext().getCurrentPackage().getVersionName();
                    break;
                case 4: // kc501
                {
                    // Replies "0" only when the model profile supports this, the user model has
                    // the listed prefix and the session was created before a fixed cutoff; every
                    // other case replies "1". Without a session the current time is used as the
                    // login time.
                    Boolean isSupport = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getSupportKC501();
                    if (isSupport != null && isSupport) {
                        String model = getContext().getApplicationSettings().getUserProfile().getModel().toUpperCase(Locale.ENGLISH);
                        boolean isI80Pad = model.startsWith("I80PAD");
                        OperatingResult operatingResult = getContext().getApplicationContext().getSessionManager().getCurrentSession();
                        Date loginTime = new Date();
                        if (operatingResult != null) {
                            LoginServiceResult lsr = (LoginServiceResult) operatingResult.Result;
                            if (lsr != null && lsr.CreateTime != null) {
                                loginTime = lsr.CreateTime;
                            }
                        }
                        // A parse failure throws into the outer catch, so no reply is sent.
                        Date stopTime = DateTimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-04-30 00:00:01");
                        boolean checkTime = loginTime.compareTo(stopTime) < 0;
                        if (isI80Pad && checkTime) {
                            strRet = "0";
                        } else {
                            strRet = "1";
                        }
                    } else {
                        strRet = "1";
                    }
                }
                break;
                case 9:
                    strRet = AppUtils.getVersionCode(getContext().getContext()) + "";
                    break;
                case 16: // version information
                    strRet = getVersionInfo();
                    // The version JSON is answered with selected index 1 rather than KEY_OK.
                    message.getHeader().getFixedHeader().setSelectedIndex(1);
                    break;
                case 21: { // IP address
                    strRet = IPUtils.getIpAddrMaskForInterfaces("eth0");
                }
                break;
                case 2:
                case 12: // 提示消息(ECU出来接诊)
                    // An empty body with code 100 asks the front end for input; returning here
                    // skips the reply, which onUserInput sends later.
                    getContext().getGlobalDiagnosticMessage().setBody("");
                    getContext().getGlobalDiagnosticMessage().setCode(100);
                    getContext().postDiagnosticMessageToFrontEnd();
                    lastSharedMessage = message;
                    return;
                case 17: { // new report
                    Boolean isSupport = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getSupportNewReport();
                    // One byte: 1 when the profile flag is set, 0 when it is false or null.
                    bufRet = new byte[]{(byte) (isSupport != null && isSupport ? 1 : 0)};
                    break;
                }
                // No reply data is built; bufRet stays null and is passed to setBody as is.
                case 18:
                    break;
                case 7: // netport type
                    bufRet = new byte[]{(byte) getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getNetportType()};
                    break;
                case 23: { // network available
                    try {
                        // Any exception while checking the network is answered as 0.
                        bufRet = new byte[]{(byte) (getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().isNetworkAvailable() ? 1 : 0)};
                    } catch (Exception e) {
                        bufRet = new byte[]{0};
                    }
                }
                break;
                case 5: // check vci channel type
                {
                    // Replaces the received block with one byte: 1 for channel type 1 or 8, 0 for
                    // any other type or no channel, and -1 when there is no VCI.
                    retData = new byte[1];
                    if (null != getContext().getVci()) {
                        IVCIChannel iv = getContext().getVci().getChannel();
                        if (null != iv &&
                                (iv.getChannelType() == 1 ||
                                        iv.getChannelType() == 8)) {
                            retData[0] = 1;
                        } else {
                            retData[0] = 0;
                        }
                    } else {
                        retData[0] = -1;
                    }
                }
                break;
                case 24: { // device model
                    strRet = getDeviceModel();
                }
                break;
                case 8: { // support new stream
                    Boolean isSupport = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getSupportNewStream();
                    bufRet = new byte[]{(byte) (isSupport != null && isSupport ? 1 : 0)};
                    break;
                }
                case 6: {
                    AdasProfile profile = getContext().getApplicationContext().getAdasManager().getAdasActivationStatus();
                    if (profile != null)
                        bufRet = new byte[]{(byte)(profile.isActivate() ? 0x01 : 0x00)};
                    else
                        bufRet = new byte[]{(byte) 0x00};
                    break;
                }
                case 14: {
                    // Reads a 16-bit count and that many UTF-8 names; the returned array becomes
                    // the binary part of the reply.
                    int count = finder.nextShort();
                    String[] permissions = new String[count];

                    for (int i = 0; i < count; ++i)
                        permissions[i] = finder.nextCString("UTF-8");
                    String lang = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
                    retData = ProductDecouplingProfileStorage.isDiagnosticSupportFunction(lang, permissions);
                    break;
                }
                case 13: { // app support for the given message type
                    // The next 16-bit value is the message type to check; the reply is one byte, 1
                    // or 0.
                    int type = getAppSupportMessage(finder.nextShort());
                    bufRet = new byte[]{(byte) type};
                    break;
                }
                case 19:
                    strRet = DeviceCompat.getProductVersion();
                    break;
                default: // do not handle, return 0
                    // Unknown types reply with selected index 0 and echo the received block back
                    // with an empty string.
                    message.getHeader().getFixedHeader().setSelectedIndex(0);
                    break;
            }

            // the other types answer with retData followed by strRet (12, 16 and 21: strRet only)
            if (infoType != 0 && 6 != infoType && 7 != infoType && 8 != infoType && 13 != infoType && 17 != infoType && 18 != infoType && 23 != infoType) {
                byte[] retBin = ByteUtils.convertCBinary(retData);
                if (!TextUtils.isEmpty(strRet)) {
                    byte[] retStr = ByteUtils.convertCStringBytes(strRet);
                    bufRet = new byte[retStr.length];
                    int accumulate = 0;
                    // Types 16 and 21 send only the C string; all others send the converted block
                    // and then the string, e.g. a 5-byte block and a 4-byte string give a 9-byte
                    // body with the string at offset 5.
                    if (infoType != 12 && infoType != 16 && infoType != 21) {
                        bufRet = new byte[retBin.length + retStr.length];
                        System.arraycopy(retBin, 0, bufRet, accumulate, retBin.length);
                        accumulate += retBin.length;
                    }
                    System.arraycopy(retStr, 0, bufRet, accumulate, retStr.length);
                } else {
                    // An empty strRet becomes a single zero byte after the block, which is an
                    // empty C string.
                    bufRet = new byte[retBin.length + 1];
                    System.arraycopy(retBin, 0, bufRet, 0, retBin.length);
                    bufRet[retBin.length + 0] = 0;
                }
            }
            message.setBody(bufRet);
            sendSharedMessageToDAVM(message);
        } catch (Exception e) {
            // Any failure while parsing or building is only logged, and no reply is sent to the
            // DAVM.
            e.printStackTrace();
        }
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient client, SharedMessage message, DummyDAVMNotification notification) {
        this.onProcess(null, message, null);
    }

    @Override
    protected boolean onUserInput(UserInput input) {
        // Handles only key 100, the front end's answer to the type 2 or 12 prompt; it relies on
        // onProcess having stored lastSharedMessage.
        switch (input.getKey()) {
            case 100: {
                byte[] bufRet = new byte[0];
                try {
                    // The first parameter is sent as a C string; if its encoding is unsupported,
                    // the body is empty.
                    bufRet = ByteUtils.convertCStringBytes(input.getParameters()[0]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                byte[] setBuf = new byte[bufRet.length];
                System.arraycopy(bufRet, 0, setBuf, 0, bufRet.length);
                lastSharedMessage.setBody(setBuf);
                lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
                sendSharedMessageToDAVM(lastSharedMessage);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 1 for types 44, 47, 48 and 65535, the profile flag for 10 (null counts as 0), and
     * AppUtils.isSupportFCA for 65519 and 65530. Any other type gives 0.
     */
    private int getAppSupportMessage(int type) {
        boolean isSupport = false;
        switch (type) {
            case 44: {
                isSupport = true;
                break;
            }
            case 65535:// 其它
            case 47:
            case 48: {
                isSupport = true;
                break;
            }
            case 10: {
                Boolean ret = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getSupportNativeStream();
                isSupport = ret != null ? ret : false;
                break;
            }
            case 65530:
            case 65519: {
                isSupport = AppUtils.isSupportFCA();
                break;
            }
        }
        return isSupport ? 1 : 0;
    }

    private String getVersionInfo() {
        // VCI details are read from the preferences file named "Version".
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance().setFileName("Version");
        Map<String, String> versionMap = new HashMap<>();
        versionMap.put("DeviceName", DeviceCompat.getModel(getContext().getContext()));
        versionMap.put("DeviceSN", DeviceCompat.getSerialNo(getContext().getContext()));
        versionMap.put("AppVersion", AppUtils.getVerName(getContext().getContext()));
        versionMap.put("UiVersion", getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getUIPackage().getVersionName());
        String vciType = helper.get("vciType", "");
        // The "0x" prefix is added only when a VCI type was stored, so a missing type gives an
        // empty string.
        versionMap.put("VciType", (!TextUtils.isEmpty(vciType) ? "0x" : "") + vciType);
        // -1 when no VCI version is stored.
        versionMap.put("VciVersion", String.valueOf(helper.get("vciVersion", -1)));
        versionMap.put("OSVersion", DeviceCompat.getProductVersion());
        // Package name and version are included only while a package is loaded.
        if (getContext().getCurrentPackage() != null) {
            versionMap.put("PkgName", getContext().getCurrentPackage().getApplicationId());
            versionMap.put("PkgVersion", getContext().getCurrentPackage().getVersionName());
        }
        return JSON.toJSONString(versionMap);
    }

    private String getDeviceModel() {
        // Wild devices report the application model instead of the hardware model.
        if (DeviceCompat.getDeviceType(getContext().getContext()) == DeviceCompat.DeviceType.Wild) {
            return DeviceCompat.getApplicationModel(getContext().getContext());
        }
        return DeviceCompat.getModel(getContext().getContext());
    }
}
