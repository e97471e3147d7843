/*
 * Starts a diagnosis package. onProcess gathers paths, culture, serial number, units, VIN, scan
 * path and device flags into a DiagnosisStartParameter, serializes it into the incoming message
 * and posts it to the engine through a newly allocated global buffer. It also updates profile
 * data, creates license files when needed, starts report collection, tells the front end with
 * PT_START, and counts a trial use on devices that are not activated. The global buffer and DAVM
 * parameter set up here are the ones the other processors write their replies into. onUserInput
 * acts only on Esc, replaying the saved start message with Esc as the selected index.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.appcore.common.VinScanPathManager;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.diagnostic.dpack.v1.PackageTool;
import com.draronex.diagnostic.fs.UserSharedFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMParameter;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.DiagnosisStartParameter;
import com.draronex.legacycore.SharedMessage;
import com.draronex.settings.ProductDecouplingProfileStorage;
import com.draronex.settings.UserProfile;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class PtStartProcessor extends DiagnosisProcessor {

    /**
     * Start message kept for onUserInput, which rewrites and resends it on Esc.
     */
    private SharedMessage lastSharedMessage;

    protected PtStartProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    @Override
    protected void onEnter(int lastType) {
    }

    @Override
    protected void onExit(int nextType) {
    }

    @Override
    protected void onProcess(DAVMServiceClient davm, SharedMessage message, DAVMNotification notification) {

        // Only a NullPointerException here is ignored, e.g. when no report manager exists yet;
        // other exceptions still propagate.
        try {
            getContext().getReportManager().setAutoScanReportSaved(false);
        } catch (NullPointerException e) {
            //忽略空指针
        }

        lastSharedMessage = message;
        getContext().setRuning(true);

        //专家类型
        PtInfoProcessor.setExpertType(UserProfile.getExpertTypeTemp());
        UserProfile.setExpertTypeTemp(0);

        //进入诊断时计算一次诊断次数
        getContext().getApplicationContext().getAreaAllowInfoMgr().increamAllowInfoTimesIfNessecary();
        DiagnosisStartParameter startParameter = new DiagnosisStartParameter();

        String installDir = getContext().getCurrentPackage().getInstallPath();
        // The display dir is the install path cut before the first /Vehicles, e.g.
        // /data/pkg/Vehicles/ABC gives /data/pkg/. The install path must contain /Vehicles, or
        // substring throws.
        String vehiclesAreaDir = installDir.substring(0, installDir.indexOf("/Vehicles"));
        startParameter.setDisplayDir(vehiclesAreaDir + "/");

        // The diagnosis dir is the folder holding the entry assembly, with a trailing slash.
        String diagnosisPath = new File(getContext().getCurrentPackage().getEntryAssembly()).getParent() + "/";
        startParameter.setDiagnosisDir(diagnosisPath);

        startParameter.setCulture(MiscUtils.reverseCulture(getContext().getCurrentPackage().getSelectedCulture()));
        startParameter.setTitle(getContext().getCurrentPackage().getText());

        // 设置大数据收集信息----诊断包名称
        DataStreamActivityRpc.addMenu(getContext().getCurrentPackage().getText() + " " + getContext().getCurrentPackage().getVersionName());

        // Topology support is on if the model profile enables it or the APP_TOPO byte is 1. If the
        // lookup throws, the profile value alone is kept; a null profile value throws while
        // unboxing inside the try, stays null, and is sent as 0.
        Boolean supportTopology = getContext().getApplicationSettings().getModelProfile().getSupportTopology();
        try {
            byte[] funcs = ProductDecouplingProfileStorage.isDiagnosticSupportFunction(getContext().getApplicationSettings().getUserProfile().getCulture(), new String[]{"APP_TOPO"});
            Log.d("APP_TOPO", "SupportTopology: " + supportTopology + "||" + (funcs[0] == 1));
            supportTopology = (supportTopology || funcs[0] == 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("APP_TOPO", "is diagnostic support function error.");
        }
        startParameter.setSupportTopology(supportTopology != null && supportTopology ? 1 : 0);


        // Packages whose application id ends in demo, in any case, use the user's serial number;
        // the others use the connected VCI's serial and fall back to the user's.
        if (getContext().getCurrentPackage().getApplicationId().toLowerCase(Locale.ENGLISH).endsWith("demo")) {
            startParameter.setSerialNo(getContext().getApplicationSettings().getUserProfile().getSerialNo());
        } else {
            //如果没有连VCI ,serialNo 就是 用户的序列号
            startParameter.setSerialNo(getContext().getVci() == null ? getContext().getApplicationSettings().getUserProfile().getSerialNo() : getContext().getVci().getSerialNo());

            if (getContext().getVci() != null) {
                //如果配置信息里没有记录过vci序列号 或者 这次记录的和上次的不一样, 就更新配置文件的记录
                String currentSalesNo = getContext().getApplicationSettings().getUserProfile().getVciSerialNo();
                if (TextUtils.isEmpty(currentSalesNo) || !currentSalesNo.equals(getContext().getVci().getSerialNo())) {
                    getContext().getApplicationSettings().getUserProfile().setVciSerialNo(getContext().getVci().getSerialNo());
                    // The profile is persisted only when the stored VCI serial was empty or
                    // differs from the connected one.
                    getContext().getApplicationSettings().persist();
                }
            }
        }

        //如果不存在license文件，则生成它
        String packagePath = installDir;
        // packagePath becomes the install path plus the version name, with exactly one separator
        // between them; license.dat is looked for in that folder.
        if (packagePath.endsWith(File.separator) == false) {
            packagePath += File.separator;
        }
        packagePath += getContext().getCurrentPackage().getVersionName();

        /*
         * 若当前模组 配置支持 重置Authentication功能,
         * 或者当前诊断包权限文件不存在，则更新
         * */
        Boolean supportResetAuth = getContext().getApplicationSettings().getModelProfile().getSupportResetAuth();
        // A license is checked only when reset is enabled or license.dat is missing, and it is
        // generated only if validation against the device serial fails.
        if ((supportResetAuth != null && supportResetAuth)
                || !FileUtils.fileExists(packagePath + File.separator + "license.dat")) {
            String serialNo = DeviceCompat.getSerialNo(ContextHolder.getContext());
            if (!PackageTool.ValidateLicense(packagePath, serialNo)) {
                PackageTool.GenerateLicense(packagePath, serialNo);//产生license
            }
        }
        Log.d("--->", "pt_start:SerialNo===" + startParameter.getSerialNo());

        int unit;
        String currentUnit = getContext().getApplicationSettings().getUserProfile().getUnit();
        // Metric and any unknown unit map to 0, American and British to 1. The unit string must
        // not be null, since a switch on a null String throws.
        switch (currentUnit) {
            case "Metric":
                unit = 0;
                break;
            case "American":
            case "British":
                unit = 1;
                break;
            default:
                unit = 0;
        }

        startParameter.setUnit(unit);
        String linkDir = getContext().getMotorDir();

        // Null VIN, vehicle info, link menu and link dir are sent as empty strings.
        startParameter.setVin(getContext().getCurrentVin() == null ? "" : getContext().getCurrentVin());
        startParameter.setVehicleInfo(!TextUtils.isEmpty(getContext().getVehicleInfo()) ? getContext().getVehicleInfo() : "");
        startParameter.setSupportCommBox(getContext().getApplicationSettings().getModelProfile().getSupportImmoBox());


        String tmpMenu = getContext().getLinkMenu();
        startParameter.setLinkMenu(tmpMenu == null ? "" : tmpMenu);
        startParameter.setLinkDir(linkDir == null ? "" : linkDir);

        //runMode
        startParameter.setRunMode(getContext().getCurrentRunMode());

        //scanPath
        String scanPath = getContext().getCurrentScanPath();
        //当scanPath为空，但是vin是有效的，则需要携带旧的scanPath给 Diagnosis
        if (TextUtils.isEmpty(scanPath) && !TextUtils.isEmpty(getContext().getCurrentVin())) {
            //如果就无值  那直接读取本地缓存数据
            scanPath = VinScanPathManager.readVinScanPathData(getContext().getContext(), getContext().getCurrentVin());
            //更新全局变量的 scanPath
            getContext().setCurrentScanPath(scanPath);
        }
        // A scan path that is still null, because the VIN is empty or nothing was cached, is sent
        // as an empty string.
        startParameter.setScanPath(scanPath == null ? "" : scanPath);
        //systemId
        startParameter.setSystemId(getContext().getVehSysId());
        startParameter.setUserDir(UserSharedFileManager.makeSureUserDataDir(getContext().getContext()));

        //若为ECUFLASH设备，启动诊断包的时候，默认生成 本地license文件
        if (DeviceUtil.isECUFLASH()) {
            // On ECUFLASH devices, licenses are written on every start for the diagnosis dir and
            // for the link dir, each only when that dir and the serial number are non-empty.
            if (!TextUtils.isEmpty(startParameter.getDiagnosisDir()) && !TextUtils.isEmpty(startParameter.getSerialNo())) {
                PackageTool.GenerateLicense(startParameter.getDiagnosisDir(), startParameter.getSerialNo());//产生license
            }
            if (!TextUtils.isEmpty(startParameter.getLinkDir()) && !TextUtils.isEmpty(startParameter.getSerialNo())) {
                PackageTool.GenerateLicense(startParameter.getLinkDir(), startParameter.getSerialNo());//产生license
            }
        }
        //创建缓冲区，最终目的是 重用自定义的buffer
        getContext().setGlobalBuffer(PooledByteBufAllocator.DEFAULT.buffer(4096));

        //设置 设备宏类型
        startParameter.setProductMacroType(getContext().getApplicationSettings().getModelProfile().getProdMacro());

        // The serialized parameter replaces the message body, and the whole message is then
        // written into the new global buffer.
        message.setBody(startParameter.serialize());
        message.writeBuffer(getContext().getGlobalBuffer());//写到buffer中

        // The DAVM parameter is created only when none exists, with this package's app id, type
        // 120 and code 10; when one already exists, only its time and content are set.
        if (getContext().getGlobalDavmParameter() == null) {
            DAVMParameter davmParameter = new DAVMParameter();

            davmParameter.setAppId(getContext().getCurrentPackage().getApplicationId());
            davmParameter.setMessageType(120);
            davmParameter.setMessageCode(10);
            getContext().setGlobalDavmParameter(davmParameter);
        }
        getContext().getGlobalDavmParameter().setMessageTime(new java.util.Date());//设置提交给DAVM的时间
        // getBytes copies the buffer's readable bytes, so the posted content is the start message
        // just written.
        getContext().getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(getContext().getGlobalBuffer()));
        getContext().postMessageToDAVMAutoReset();
        //开始收集诊断报告
        getContext().startDiagnosisReportCollection();
        //通知到前台运行......
        getContext().getGlobalDiagnosticMessage().setBody("");
        // The front end gets PT_START with an empty body.
        getContext().getGlobalDiagnosticMessage().setCode(SharedMessage.PT_START);
        getContext().postDiagnosticMessageToFrontEnd();

        //试用时， 次数加 1
        if (!DeviceCompat.isActivated(getContext().getContext()) && !"LXH_SELFTEST".equals(getContext().getCurrentPackage().getApplicationId())) {
            // A trial use is counted only when the device is not activated, and never for the
            // LXH_SELFTEST application id.
            getContext().getRunner().getTryoutManager().tryoutOnce("ANY_DIAGNOSIS_PACKAGE");
        }

    }

    @Override
    protected boolean onUserInput(UserInput input) {
        // Only Esc is handled: the saved start message is rewritten with Esc as the selected index
        // and posted again; every key returns false.
        if (input.getKey() == SharedMessage.KEY_ESC) {//退出
            //页面异常退出时触发
            Log.e("PtStartProcessor", "页面异常退出,");
            lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(input.getKey());
            lastSharedMessage.writeBuffer(getContext().getGlobalBuffer());
            getContext().getGlobalDavmParameter().setMessageTime(new java.util.Date());
            getContext().getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(getContext().getGlobalBuffer()));
            getContext().postMessageToDAVMAutoReset();
        }
        return false;
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient davm, SharedMessage message, DummyDAVMNotification notification) {
        // Dummy runs take the real path with a null client and notification, which onProcess never
        // reads.
        onProcess(null, message, null);
    }
}
