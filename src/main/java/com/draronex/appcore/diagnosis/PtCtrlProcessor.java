/*
 * Handles PT_CTRL control messages from the DAVM service: it reads a sub-type byte and a
 * sub-command byte from the message body, then runs one action. Actions include switching the
 * network or VCI channel, toggling logging, recording vehicle and operation data, copying files,
 * storing dynamic call handles, reading saved login data and calling an app service. Most branches
 * write a result into the same SharedMessage (body and selected index) and send it back at the end
 * of onProcess. The VCI, pin-button and login branches return early and answer another way. The
 * login branch keeps its message so that onUserInput can reply later. The finder field is shared
 * with changeNetwork only while onProcess runs.
 */
package com.draronex.appcore.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.xtool.XtoolManager;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.biz.CallAppServiceBiz;
import com.draronex.appcore.diagnosis.DiagnosticMessage.CtrlIDMMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.CtrlMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.CtrlPinMessage;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DateTimeUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.ProGuard;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;
import com.ralmezo.platform.MyExport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Processor for PT_CTRL requests; each request is parsed and answered within one onProcess call,
 * except the login-info request, whose answer waits for user input.
 */
public class PtCtrlProcessor extends DiagnosisProcessor {

    private static final String TAG = "PtCtrlProcessor";
    /**
     * Diagnosis path saved by sub-type 0x02 and reused as the diag_path of the operation log built
     * by sub-type 0x07; it stays empty until 0x02 has been received.
     */
    private String operatingRecord = "";
    /**
     * Set only by sub-type 0x0B; onUserInput and sendMessageToDAVM reply through it, so they need
     * a 0x0B request to have arrived first.
     */
    private SharedMessage lastSharedMessage;

    /**
     * Body cursor for the message being processed; it is non-null only during onProcess, which
     * lets changeNetwork hand it to the fixed-IP helpers.
     */
    ByteUtils.Finder finder = null;

    protected PtCtrlProcessor(ProcessorContext context, int type) {
        super(context, type);

    }

    /**
     * Any exception while parsing or acting is printed and swallowed, and the message is still
     * sent back unless the branch already returned. For example, a truncated body in sub-type 0x02
     * still produces a reply.
     */
    @Override
    protected void onProcess(DAVMServiceClient serviceClient, SharedMessage sharedMessage, DAVMNotification notification) {
        // The cursor starts at getBodyIndex rather than 0, so every nextXxx call below consumes
        // payload bytes in order and must match the sender's layout exactly.
        finder = new ByteUtils.Finder();
        finder.setSource(sharedMessage.getBody(), sharedMessage.getBodyIndex());
        try {
            // The first two payload bytes are always the sub-type and the sub-command; the
            // remaining bytes depend on the sub-type.
            byte subType = finder.nextByte();
            byte subCmd = finder.nextByte();
            switch (subType) { //sub type
                case SharedMessage.CTRL_NETWORK: /* 更改网络路由 */
                    changeNetwork(sharedMessage, subCmd);
                    break;
                case SharedMessage.CTRL_LOGGING: /* is start logging */
                    // Only 0x00 stops logging; any other sub-command value starts it.
                    if (subCmd == 0x00/* stop */) {
                        Log.e(TAG, "---------->stopLog");
                        getContext().stopLog();

                    } else/* start */ {
                        Log.e(TAG, "---------->startLogTraceIfNecessary");
                        getContext().startLogTraceIfNecessary();
                    }
                    break;
                // Only sub-command 0x00 carries data: an array marker, then an int system id, then
                // a UTF-8 C-string path; the path is also kept in operatingRecord.
                case 0x02: /* 记录车辆信息 */
                    if (subCmd == 0x00) {
                        finder.nextArray();
                        long vehicleSystemId = finder.nextInt();
                        operatingRecord = finder.nextCString("UTF-8");
                        getContext().getReportManager().getReportDataCollector().collectVehicleSystemId(vehicleSystemId);
                        getContext().getReportManager().getReportDataCollector().collectDiagnosisPath(operatingRecord);
                    }
                    break;
                case 0x03: /* 复制文件到私有目录，回传路径 */ {
                    // The reply index starts as KEY_OK, so a sub-command other than 0x00 sends the
                    // message back unchanged with KEY_OK.
                    int selectedIndex = SharedMessage.KEY_OK;
                    if (subCmd == 0x00) {
                        finder.nextArray();
                        String filePathSource = finder.nextCString("utf-8");

                        String filePathRevise = "";
                        File sourceFile = new File(filePathSource);
                        // A missing source yields index 0 and an empty revised path, so the reply
                        // echoes the original source path.
                        if (sourceFile.exists()) {
                            filePathRevise = ContextHolder.getContext().getFilesDir() + File.separator + sourceFile.getName();
                            try {
                                Log.d(TAG, "copy file: " + filePathSource);
                                boolean success = ProGuard.fixPro(filePathSource, filePathRevise);
                                Log.d(TAG, "copy file finish: " + filePathRevise + ", result: " + success);
                            } catch (Exception e) {
                                Log.e(TAG, "copy file error: " + e.getMessage());
                            }

                            // Success is judged by the copy existing in the app files directory
                            // afterwards, not by the boolean result of the copy call.
                            if (!TextUtils.isEmpty(filePathRevise) && new File(filePathRevise).exists()) {
                                selectedIndex = 0x0001;
                            } else {
                                selectedIndex = 0x0000;
                            }
                        } else {
                            selectedIndex = 0x0000;
                        }

                        // The reply carries the private-directory path when one was built, even if
                        // the copy failed; otherwise it carries the source path.
                        String result = null;
                        if (!TextUtils.isEmpty(filePathRevise)) {
                            result = filePathRevise;
                        } else {
                            result = filePathSource;
                        }

                        byte[] objectPathBytes = result.getBytes("UTF-8");
                        int pathLength = (objectPathBytes == null) ? 0 : objectPathBytes.length;
                        // Layout: the path bytes, a zero, the path bytes again, a zero. For
                        // example, "a/b" (3 bytes) gives 8 bytes: a / b 00 a / b 00. Index 3 stays
                        // zero because new arrays are zero-filled.
                        byte[] body = new byte[(pathLength + 1) * 2];
                        System.arraycopy(objectPathBytes, 0, body, 0, objectPathBytes.length);
                        body[objectPathBytes.length + 1] = 0x00;
                        System.arraycopy(objectPathBytes, 0, body, objectPathBytes.length + 1, objectPathBytes.length);
                        // The last index is 2*len+1, which for a 3-byte path is 7, the final byte
                        // of the (3+1)*2 array.
                        int last = objectPathBytes.length * 2 + 1;
                        body[last] = 0x00;
                        sharedMessage.setBody(body);

                        // 0x0001 tells the caller the copy exists; 0x0000 tells it the source or
                        // the copy is missing.
                        sharedMessage.getHeader().getFixedHeader().setSelectedIndex(selectedIndex);
                    }
                }
                break;
                // The sub-command picks the channel: 0 switchVCI(false), 1 switchVCI(true), 2
                // vciConnect; any other value leaves ret false and answers 0x0000.
                case 0x04: /* VCI Channel */ {
                    int index = subCmd;
                    boolean ret = false;
                    switch (index) {
                        case 0:
                            Log.d(TAG, "change channel to bluetooth....");
                            ret = getContext().getExtraService().switchVCI(false);
                            break;
                        case 1:
                            Log.d(TAG, "change channel to tty....");
                            ret = getContext().getExtraService().switchVCI(true);
                            break;
                        case 2:
                            ret = getContext().getExtraService().vciConnect();
                            break;
                    }

                    int select = ret ? 0x0001 : 0x0000;
                    // This branch answers through unlock with 1 or 0 instead of sending the
                    // SharedMessage, which is why it returns instead of breaking.
                    getContext().unlock(select);
                    Log.d(TAG, "PT_CTRL unlock on thread:" + Thread.currentThread().getId());
                }
                // Returning here skips the finder reset and the final send at the end of
                // onProcess.
                return;
                // The button is hidden only for sub-command 0x00; the state is sent to the front
                // end as JSON tagged with the sub-type.
                case 0x05: /* shared btn status, start/stop */ {
                    CtrlMessage<CtrlPinMessage> pinCtrlMessage =
                            new CtrlMessage<>();

                    CtrlPinMessage pinMessage = new CtrlPinMessage();
                    pinMessage.showBtn = (subCmd == 0x00) ? false : true/* show */;
                    pinCtrlMessage.msgType = subType;
                    pinCtrlMessage.data = pinMessage;


                    getContext()
                            .getGlobalDiagnosticMessage().setBody(
                                    JSON.toJSONString(pinCtrlMessage));
                    getContext()
                            .getGlobalDiagnosticMessage().setCode(SharedMessage.PT_CTRL);
                    getContext().postDiagnosticMessageToFrontEnd();

                    // It unlocks with KEY_NONE, so the caller gets no selection, and then returns
                    // without the DAVM reply.
                    getContext().unlock(SharedMessage.KEY_NONE);
                }
                return;
                // Reads a package name then an int, and forwards both as JSON under code PT_IDM;
                // the sub-command is ignored, and the message is sent back at the end.
                case 0x06: {
                    finder.nextArray();
                    CtrlIDMMessage ctrlIDMMessage = new CtrlIDMMessage();
                    ctrlIDMMessage.packName = finder.nextCString("utf-8");
                    ctrlIDMMessage.idm = finder.nextInt();

                    CtrlMessage<CtrlIDMMessage> idmCtrlMessage =
                            new CtrlMessage<>();
                    idmCtrlMessage.msgType = subType;
                    idmCtrlMessage.data =
                            ctrlIDMMessage;

                    getContext()
                            .getGlobalDiagnosticMessage().setBody(
                                    JSON.toJSONString(idmCtrlMessage));
                    getContext()
                            .getGlobalDiagnosticMessage().setCode(SharedMessage.PT_IDM);
                    getContext().postDiagnosticMessageToFrontEnd();
                }
                break;
                // Both device paths read one UTF-8 C-string; they differ only in what is posted to
                // the front end.
                case 0x07: /* 记录的操作信息 */ {
                    finder.nextArray();
                    // On this device the raw string is posted; elsewhere a full DiagnosisLog
                    // record is built and posted as JSON.
                    if (DeviceUtil.isTDS900()) {
                        String vin = finder.nextCString("utf-8");

                        getContext()
                                .getGlobalDiagnosticMessage().setBody(vin);
                        getContext()
                                .getGlobalDiagnosticMessage().setCode(SharedMessage.PT_OPERATINGRECORD_NUW);
                        getContext().postDiagnosticMessageToFrontEnd();
                    } else {
                        String vin = finder.nextCString("utf-8");
                        DiagnosisLog item = new DiagnosisLog();
                        // Uses the path from the last 0x02 request; it is empty if none came
                        // first.
                        item.diag_path = operatingRecord;
                        SimpleDateFormat sdf = DateTimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        item.time = sdf.format(new Date(System.currentTimeMillis()));
                        item.vin = vin;
                        // Each record gets a fresh random GUID, so repeated requests yield
                        // distinct records.
                        item.rep_guid = UUID.randomUUID().toString();
                        item.model = DeviceCompat.getModel(ContextHolder.getContext());
                        item.state = "NORMAL";
                        item.category = "ImmoKey";
                        item.remarks = "反犯罪操作记录说明";
                        String appVersion = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getAppVersion();
                        item.app_ver = appVersion;
                        String uiVersion = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getUiVersionName();
                        item.ui_ver = uiVersion;
                        item.sno = DeviceCompat.getSerialNo(ContextHolder.getContext());
                        item.pack_id = getContext().getCurrentPackage().getApplicationId();
                        getContext()
                                .getGlobalDiagnosticMessage().setBody(JSON.toJSONString(item));
                        getContext()
                                .getGlobalDiagnosticMessage().setCode(SharedMessage.PT_OPERATING_RECORD);
                        getContext().postDiagnosticMessageToFrontEnd();
                    }
                }
                break;
                case 0x08: /* 保存动态调用句柄 */
                case 0x09: /* 删除动态调用句柄 */
                {
                    finder.nextArray();
                    // The length is one unsigned byte (0–255); exactly that many handle bytes
                    // follow, and each is logged in hex.
                    int len = finder.nextByte() & 0xFF;
                    if (subType == 0x08) {
                        Log.d(TAG, "ptctrl:" + "len=" + len);
                    } else {
                        Log.d(TAG, "delete," + "ptctrl:" + "len=" + len);
                    }

                    byte[] handle = new byte[len];
                    for (int i = 0; i < len; i++) {
                        handle[i] = finder.nextByte();
                        Log.d(TAG, (subType == 0x08 ? "ptctrl:" : "delete,ptctrl:")
                                + String.format(Locale.ENGLISH, "%02X ", handle[i] & 0xFF));
                    }
                    // 0x08 saves the handle and 0x09 deletes it, using the same parsed bytes.
                    if (subType == 0x08) {
                        MyExport.SaveDynamicCallHandle(handle);
                    } else {
                        MyExport.DeleteDynamicCallHandle(handle);
                    }
                }
                break;
                // Sends the saved login fields to the front end as JSON under code 0x70; the DAVM
                // reply is deferred until onUserInput sees key 1120 or 1121.
                case 0x0B: {
                    SPUtils sharedPreferences = SPUtils.getInstance("AutoAuth");
                    String username;
                    String password;
                    String rememberMe;

                    username = sharedPreferences.getString("Username", "");
                    rememberMe = sharedPreferences.getString("RememberMe", "0");
                    // The stored password is included only when RememberMe is exactly "1";
                    // otherwise an empty password is sent, while the stored RememberMe value still
                    // goes out.
                    if (TextUtils.isEmpty(rememberMe) || !TextUtils.equals("1", rememberMe)) {
                        password = "";
                    } else {
                        password = sharedPreferences.getString("Password", "");
                    }

                    HashMap<String, String> authInfo = new HashMap<>();
                    authInfo.put("Username", username);
                    authInfo.put("Password", password);
                    authInfo.put("RememberMe", rememberMe);

                    String authString = JSON.toJSONString(authInfo);
                    getContext()
                            .getGlobalDiagnosticMessage().setBody(
                                    authString);
                    getContext()
                            .getGlobalDiagnosticMessage().setCode(0x70);
                    getContext().postDiagnosticMessageToFrontEnd();
                }
                // The message is kept so onUserInput can answer it, and the return skips the
                // immediate send.
                lastSharedMessage = sharedMessage;
                return;
                // Copies a file from sourcePath to targetPath after deleting any existing target;
                // the reply body is cleared and only the index reports the outcome.
                case 0x0D: {
                    int selectedIndex = SharedMessage.KEY_OK;
                    if (subCmd == 0x00) {
                        finder.nextArray();
                        String sourcePath = finder.nextCString();
                        String targetPath = finder.nextCString();
                        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)) {
                            // Deleting first means a failed copy leaves no file at the target.
                            FileUtils.deleteFile(targetPath);
                            String result = "";
                            // The "assets/" prefix selects a copy from the packaged assets. The
                            // target is split at its last separator, so "/data/x/y.bin" gives
                            // directory "/data/x" and name "y.bin". A target with no separator
                            // throws, which the outer catch absorbs before the reply is sent.
                            if (sourcePath.startsWith("assets/")) {
                                String title = targetPath.substring(targetPath.lastIndexOf(File.separator) + 1);
                                String path = targetPath.substring(0, targetPath.lastIndexOf(File.separator));
                                result = FileUtils.copyAssetsFile(
                                        getContext().getContext().getAssets(), sourcePath.replace("assets/", ""),
                                        path, title
                                );
                            } else {
                                result = FileUtils.copyFile(sourcePath, targetPath);
                            }

                            // A non-empty result path from either copy counts as success.
                            if (!TextUtils.isEmpty(result)) {
                                Log.i(TAG, "-----Copy assets file completed, path: " + result);
                                selectedIndex = SharedMessage.KEY_OK;
                            } else {
                                selectedIndex = 0x0000;
                            }
                        } else {
                            selectedIndex = 0x0000;
                        }

                        sharedMessage.setBody(null);
                        sharedMessage.getHeader().getFixedHeader().setSelectedIndex(selectedIndex);
                    }
                }
                break;
                // The delegate reads its own arguments from the shared cursor. A null response
                // gives index 0; otherwise the response goes back as a C-string body with KEY_OK.
                case CallAppServiceBiz.CALL_APP_SERVICE: {
                    String rsp = CallAppServiceBiz.onProcess(getContext(), finder, sharedMessage);
                    if (rsp == null) {
                        sharedMessage.getHeader().getFixedHeader().setSelectedIndex(0x0000);
                    } else {
                        byte[] data = ByteUtils.convertCStringBytes(rsp);

                        sharedMessage.setBody(data);
                        sharedMessage.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);
                    }
                }
                break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is dropped so changeNetwork calls outside onProcess see null and report
        // failure.
        finder = null;
        // Branches that break, or that throw, arrive here and send the possibly modified message
        // back.
        sendSharedMessageToDAVM(sharedMessage);
    }


    /**
     * Delegates with null client and notification; onProcess reads neither, so dummy mode follows
     * the same path.
     */
    @Override
    protected void onProcessDummy(DAVMDummyServiceClient serviceClient, SharedMessage sharedMessage, final DummyDAVMNotification notification) {
        onProcess(null, sharedMessage, null);
    }

    /**
     * Key 1120 cancels the pending login-info request by sending it back with KEY_ESC and an empty
     * body. Key 1121 answers it through sendMessageToDAVM with object 0 and empty strings. Other
     * keys are not handled.
     */
    @Override
    protected boolean onUserInput(UserInput userInput) {
        if (userInput.getKey() == 1120) {
            lastSharedMessage.setBody(null);
            lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_ESC);
            sendSharedMessageToDAVM(lastSharedMessage);
            return true;
        } else if (userInput.getKey() == 1121) {
            sendMessageToDAVM(0, "", "");
            return true;
        }
        return false;
    }

    @Override
    protected void onEnter(int fromProcessorType) {

    }

    @Override
    protected void onExit(int nextProcessorType) {

    }

    /**
     * 更改网络
     */
    public void changeNetwork(SharedMessage sharedMessage, int type) {
        // The type is the sub-command byte. Cases 0, 2 and 3 (and 1 on Android 10 and later) put a
        // target in the "to" extra and broadcast. Case 4 swaps in the DHCP action. Cases 5 and 6
        // and unknown values return without broadcasting.
        Intent intent = new Intent();
        intent.setAction("com.draronex.action.IFACECHANGE");
        Log.i(TAG, "type: " + type);
        switch (type) {
            case 0:
                intent.putExtra("to", "wifi");
                break;
            case 1:

                // Below Android 10 Wi-Fi is switched off directly through WifiManager and no
                // broadcast is sent; from Android 10 the request goes out as the TurnoffWifi
                // broadcast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android10.0
                    WifiManager wifiManager = (WifiManager) ContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(false);
                    return;

                } else {
                    intent.putExtra("to", "TurnoffWifi");
                }
                break;
            case 2:
                intent.putExtra("to", "TurnonEth0");
                break;
            case 3:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android10.0
                    WifiManager wifiManager = (WifiManager) ContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(true);
                    return;

                } else {
                    intent.putExtra("to", "TurnonWifi");
                }
                break;
            case 4:
                //广播通知打开DHCP
                Log.i(TAG, "changeNetwork: " + type);
                // This case replaces the action set above, so only the DHCP action is broadcast,
                // with its own extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.draronex.net.dhcp");
                intent.putExtra("dhcp", "dchp");
                break;
            case 5:
                //设置固定IP地址
                setIPAddress(sharedMessage, finder);
                return;

            case 6:
                //设置doIP固定Ip地址
                setDoIPAddress(sharedMessage, finder);
                return;

            default:
                return;
        }
        // Reached only by cases that break out of the switch with an intent ready.
        ContextHolder.getContext().sendBroadcast(intent);
    }

    /**
     * 设置固定IP地址
     */
    private void setIPAddress(SharedMessage sharedMessage, ByteUtils.Finder finder) {
        // Without a message or a cursor nothing is parsed; the flag is set to 0 if a message
        // exists to carry it.
        if (sharedMessage == null || finder == null) {
            if (sharedMessage != null) {
                sharedMessage.getHeader().getFixedHeader().setFlag(0);
            }
            return;
        }
        // Payload: an array marker, then five ints in fixed order: address, gateway, netmask and
        // two DNS servers.
        finder.nextArray();
        long ipLong = finder.nextInt();
        long gateWayLong = finder.nextInt();
        long netMaskLong = finder.nextInt();
        long dns1Long = finder.nextInt();
        long dns2Long = finder.nextInt();
        // Each int is turned into dotted address text by longToIP before being passed to the
        // system service.
        String ip = MiscUtils.longToIP(ipLong);
        String gateWay = MiscUtils.longToIP(gateWayLong);
        String netMask = MiscUtils.longToIP(netMaskLong);
        String DNS1 = MiscUtils.longToIP(dns1Long);
        String DNS2 = MiscUtils.longToIP(dns2Long);
        Log.i("DOIP5", ">>>ip: " + ip);
        Log.i("DOIP5", ">>>gateWay: " + gateWay);
        Log.i("DOIP5", ">>>netMask: " + netMask);
        Log.i("DOIP5", ">>>dns1: " + DNS1);
        Log.i("DOIP5", ">>>dns2: " + DNS2);
        try {
            // Any failure to get or call the service sets flag 0; flag 1 is set only after
            // setIPaddress returns.
            XtoolManager draronexManager = (XtoolManager) ContextHolder.getContext().getSystemService("draronex_service");
            draronexManager.setIPaddress(ip, gateWay, netMask, DNS1, DNS2);
            sharedMessage.getHeader().getFixedHeader().setFlag(1);
        } catch (Exception e) {
            e.printStackTrace();
            sharedMessage.getHeader().getFixedHeader().setFlag(0);
        }
    }

    /**
     * 设置doIP的固定Ip地址
     */
    private void setDoIPAddress(SharedMessage sharedMessage, ByteUtils.Finder finder) {
        // Same guard as setIPAddress: nothing is parsed without both a message and a cursor.
        if (sharedMessage == null || finder == null) {
            if (sharedMessage != null) {
                sharedMessage.getHeader().getFixedHeader().setFlag(0);
            }
            return;
        }
        // Payload: an array marker, then four UTF-8 C-strings: address, gateway, range start and
        // range end, passed through as text.
        finder.nextArray();
        String ip = finder.nextCString("UTF-8");
        String gateWay = finder.nextCString("UTF-8");
        String ipStart = finder.nextCString("UTF-8");
        String ipEnd = finder.nextCString("UTF-8");
        Log.i("DOIP6", ">>>ip: " + ip);
        Log.i("DOIP6", ">>>gateWay: " + gateWay);
        Log.i("DOIP6", ">>>ipStart: " + ipStart);
        Log.i("DOIP6", ">>>ipEnd: " + ipEnd);
        try {
            XtoolManager draronexManager = (XtoolManager) ContextHolder.getContext().getSystemService("draronex_service");
            // Flag 1 follows a successful call; any exception gives flag 0.
            draronexManager.setDoIPaddress(ip, gateWay, ipStart, ipEnd);
            sharedMessage.getHeader().getFixedHeader().setFlag(1);
        } catch (Exception e) {
            e.printStackTrace();
            sharedMessage.getHeader().getFixedHeader().setFlag(0);
        }
    }

    /**
     * Builds the deferred reply to the saved login-info message and sends it with KEY_OK.
     */
    private void sendMessageToDAVM(int objectID, String section, String item) {
        boolean isBody = !TextUtils.isEmpty(section);
        byte[] section_data = null;
        if (isBody) {
            try {
                section_data = section.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        boolean isItem = !TextUtils.isEmpty(item);
        byte[] item_data = null;
        if (isItem) {
            try {
                item_data = item.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        // Frame: 2 bytes of object id, section bytes, a zero, item bytes, a zero. For example, id
        // 0x0102 with section "ab" and no item gives 01 02 61 62 00 00. Empty strings give 4 zero
        // bytes.
        int header_length = 2;
        int body_length = (section_data == null) ? 0 : section_data.length;
        int end_length = 1;

        int item_length = (item_data == null) ? 0 : item_data.length;

        // Empty or null strings add no bytes, so the frame is at least 4 bytes long.
        byte[] bytes = new byte[header_length + body_length + end_length + item_length + end_length];
        int tmp = objectID;

        // Only the low 16 bits of the id are used; the high byte is written first (big-endian).
        tmp &= 0xFF00;
        tmp >>= 8;
        byte highByte = (byte) tmp;
        bytes[0] = highByte;

        tmp = objectID;
        tmp &= 0x00FF;
        byte lowByte = (byte) tmp;
        bytes[1] = lowByte;
        // The terminator positions are computed from the lengths, so index 2 works whether the
        // section is empty or not.
        if (section_data == null) {
            bytes[2] = 0;
        } else {
            System.arraycopy(section_data, 0, bytes, 2, section_data.length);
            bytes[header_length + body_length] = 0;
        }
        if (item_data == null) {
            bytes[header_length + body_length + end_length] = 0;
        } else {
            System.arraycopy(item_data, 0, bytes, header_length + body_length + end_length, item_data.length);
            bytes[header_length + body_length + end_length + item_length] = 0;
        }

        // Needs lastSharedMessage set by a prior 0x0B request.
        lastSharedMessage.setBody(bytes);
        lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_OK);

        sendSharedMessageToDAVM(lastSharedMessage);
    }
}
