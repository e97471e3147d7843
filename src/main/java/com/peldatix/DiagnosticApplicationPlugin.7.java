package com.peldatix;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.common.GeoPosition;
import com.draronex.appcore.ecudata.DownloadOSSFileParameter;
import com.draronex.appcore.vci.VCIFirmwareUpgradeManager;
import com.draronex.appcore.vci.VCIInformation;
import com.draronex.dcloud.MiscService;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.ActivateParameter;
import com.draronex.dcloud.models.ActivateServiceResult;
import com.draronex.dcloud.models.AdasActivateParameter;
import com.draronex.dcloud.models.AdasActivateServiceResult;
import com.draronex.dcloud.models.AreaAllowInfoServiceResult;
import com.draronex.dcloud.models.ExpertLoginTypeParameter;
import com.draronex.dcloud.models.ExpertLoginTypeServiceResult;
import com.draronex.dcloud.models.ListFileParameter;
import com.draronex.dcloud.models.ListQCFileParameter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UploadFileParmeter;
import com.draronex.dcloud.models.UserScoreParameter;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.log.LogCollectionUtils;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.settings.AdasProfile;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.UserProfile;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {
	public static ApplicationContext applicationContext;
	public CordovaInterface myCordova;
    private CallbackContext currentCallback = null;
     private IApplicationContextCallbackImpl iApplicationContextCallback;

    /**
     * Answers the caller at once, then runs the self test on the Cordova thread pool. The outcome
     * comes later as a SELF_TEST_STATE event with keepCallback set.
     */
    private void startSelfTest(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            boolean state = applicationContext.getDiagnosticPackageRunner().runSelfTest();
            JavascriptEvent<Boolean> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("SELF_TEST_STATE");
            javascriptEvent.setData(state);
            javascriptEvent.setFrom("DAVMService");
            retResult(javascriptEvent.toString(), true);
        });
    }
	
	 private void stopSelfTest(CallbackContext context, JSONArray args) {
		returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
			applicationContext.getDiagnosticPackageRunner().stopSelfTest();
		});
    }

    /**
     * Reports -1 when the device is activated. Otherwise it reports the configured maximum minus
     * the tryouts already used, e.g. max 5 and used 2 gives 3. The value is not clamped, so it
     * drops below zero once usage passes the maximum.
     */
    private void getTryoutTimes(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            int times = -1;
            if (!DeviceCompat.isActivated(applicationContext.getContext())) {
                int max = applicationContext.getEnvironmentBuilder()
                        .getEnvironment()
                        .getSettings()
                        .getModelProfile()
                        .getTryoutTimes();
                times = max - applicationContext.getDiagnosticPackageRunner()
                        .getTryoutManager()
                        .getTryoutTimes("ANY_DIAGNOSIS_PACKAGE");
            }

            JavascriptEvent<Integer> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("RESERVED_TRYOUT_TIMES");
            javascriptEvent.setData(times);
            javascriptEvent.setFrom("TryoutManager");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The DeviceCompat copies are cleared only when persist succeeds. The in-memory profile fields
     * are blanked either way. The caller receives the text "true" or "false".
     */
    private void clearActive(CallbackContext context) {
        ApplicationSettings settings = applicationContext.getEnvironmentBuilder()
                .getEnvironment().getSettings();
        settings.getUserProfile().setSerialNo("");
        settings.getUserProfile().setDeviceID("");
        settings.getUserProfile().setTel("");
        boolean ret = settings.persist();
        if (ret) {
            DeviceCompat.setSerialNo(applicationContext.getContext(), "");
            DeviceCompat.setDeviceID(applicationContext.getContext(), "");
            // Channel info is reset only when the channel is not marked activated, so an activated
            // channel keeps its info.
            if (!DeviceCompat.isChannelActivated()) {
                DeviceCompat.resetChannelInfo();
                DeviceCompat.updateChannelInfo(DeviceCompat.getChannelInfo());
            }
        }

        retResult(context, "" + ret, false);
    }

    /**
     * Always answers with the same fixed host, whatever the culture.
     */
    private void getHost(CallbackContext context) {
        String culture = applicationContext.getEnvironmentBuilder().getEnvironment()
                .getSettings()
                .getUserProfile()
                .getCulture();

        if (!TextUtils.isEmpty(culture)) {
            culture.toLowerCase(Locale.ENGLISH).contains("cn");
        }

        retResult(context, "http://203.0.113.10:55231/", false);
    }

    /**
     * Runs on the calling thread and calls the cloud service directly. A null result maps to
     * 10001. Server codes 2, 16, 19, 8 and 9 are remapped, and any other positive code passes
     * through unchanged. A code of zero or below counts as success.
     */
    private void activateAccount(ActivateParameter parameter) {
        String serviceUri = applicationContext.getEnvironmentBuilder().getEnvironment()
                .getSettings()
                .getModelProfile()
                .getCloudPadServiceUri();
        NetPadCloudAuthService service = new NetPadCloudAuthService(serviceUri);
        service.setTest(applicationContext.getEnvironmentBuilder().getEnvironment().isDebug());
        OperatingResult<ActivateServiceResult> result = service.activateAccount(parameter);
        int errorCode = 0;
        if (result == null) {
            errorCode = 10001;
        } else if (result.ErrorCode > 0) {
            errorCode = result.ErrorCode;
            switch (errorCode) {
                case 2:
                    errorCode = 20101;
                    break;
                case 16:
                    errorCode = 20102;
                    break;
                case 19:
                    errorCode = 20113;
                    break;
                case 8:
                    errorCode = 20122;
                    break;
                case 9:
                    errorCode = 20109;
                    break;
                default:
                    break;
            }
        } else {
            // Success path: the channel is flagged activated before the serial number and device
            // ID are stored. The device ID is taken from the ClientID returned by the server.
            DeviceCompat.updateChannelInfo(DeviceCompat.getChannelInfo());
            DeviceCompat.saveChannelActivatedFlag();

            ApplicationSettings settings = applicationContext.getEnvironmentBuilder().getEnvironment()
                    .getSettings();
            settings.getUserProfile().setSerialNo(parameter.SerialNo);
            settings.getUserProfile().setDeviceID(result.Result.ClientID);
            // An empty phone leaves the previously stored telephone untouched.
            if (!TextUtils.isEmpty(parameter.Phone)) {
                settings.getUserProfile().setTel(parameter.Phone);
            }

            DeviceCompat.setSerialNo(applicationContext.getContext(), parameter.SerialNo);
            DeviceCompat.setDeviceID(applicationContext.getContext(), result.Result.ClientID);

            // The settings are persisted before login is started.
            settings.persist();
            applicationContext.getSessionManager().login();
        }

        // No network overrides every earlier code, including a successful activation, so JS then
        // sees 20001.
        if (!applicationContext.getEnvironmentBuilder().getEnvironment()
                .isNetworkAvailable()) {
            errorCode = 20001;
        }

        JavascriptEvent.ActivateResult activateResult = new JavascriptEvent.ActivateResult();
        activateResult.errorCode = errorCode;
        // A null result sends an empty error text rather than null.
        activateResult.errorText = result == null ? "" : result.Message;

        JavascriptEvent<JavascriptEvent.ActivateResult> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("ACCOUNT_ACTIVATE_RESULT");
        javascriptEvent.setData(activateResult);
        javascriptEvent.setFrom("activateAccount");
        retResult(JSON.toJSONString(javascriptEvent), true);
    }

    /**
     * An empty or unparsable location still sends LOCATION_RESULT, with null data.
     */
    private void getLocation() {
        String locationText = applicationContext.getLocationReporter().getLastPositionData();
        GeoPosition geoPosition = null;

        if (!TextUtils.isEmpty(locationText)) {
            try {
                geoPosition = JSON.parseObject(locationText, GeoPosition.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JavascriptEvent<GeoPosition> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("LOCATION_RESULT");
        javascriptEvent.setData(geoPosition);
        javascriptEvent.setFrom("getLocation");
        retResult(JSON.toJSONString(javascriptEvent), true);
    }
	
	/**
	 * Pushes the current session through the same loginCompleted callback that a fresh login uses.
	 */
	private void getSessionInfo() {
		iApplicationContextCallback.loginCompleted(applicationContext.getSessionManager().getCurrentSession());
    }

    /**
     * Pauses the detector while the upgrade list is shown. exitUpgradeListView undoes both steps,
     * so the calls must come in pairs. Neither method answers the callback context.
     */
    private void enterUpgradeListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().pause();
        applicationContext.getDiagnosticPackageUpdaterManager().careUpgradeState();
    }

    private void exitUpgradeListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().resume();
        applicationContext.getDiagnosticPackageUpdaterManager().donotCareUpgradeState();
    }

    /**
     * Paired with exitEcuFileListView, which resumes the detector. No callback result is sent.
     */
    private void enterEcuFileListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().pause();
    }

    private void exitEcuFileListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().resume();
    }

    private void getVoltage(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<Float> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("VEHICLE_VOLTAGE");
            javascriptEvent.setData(applicationContext.getDiagnosticPackageRunner().getVoltage());
            javascriptEvent.setFrom("Voltage");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The callback is added as a listener on every call, before the upgrade starts. Nothing in
     * this class removes it.
     */
    private void vciFwUpgrade(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            VCIFirmwareUpgradeManager firmwareUpgradeManager = applicationContext.getVciFirmwareUpgradeManager();
            firmwareUpgradeManager.addEventListener(iApplicationContextCallback);
            firmwareUpgradeManager.firmwareUpgrade();
        });
    }

    private void getVCIInfo(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            VCIInformation vciInformation = applicationContext.getVciFirmwareUpgradeManager().getVCIInfo();
            JavascriptEvent<VCIInformation> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("VCI_INFO");
            javascriptEvent.setData(vciInformation);
            javascriptEvent.setFrom("VCIInformation");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * Runs on the calling thread and answers the context directly, without keeping the callback.
     */
    private void getAreaAllowInfo(CallbackContext context, JSONArray args) throws JSONException {
		AreaAllowInfoServiceResult.AllowInfo areaAllowInfo = applicationContext.getAreaAllowInfoMgr().getAreaAllowInfo();
		JavascriptEvent<AreaAllowInfoServiceResult.AllowInfo> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("EVENT_GET_AREA_ALLOWINFO");
        javascriptEvent.setData(areaAllowInfo);
        javascriptEvent.setFrom("getAreaAllowInfo");
        retResult(context, javascriptEvent.toString(), false);
    }

    /**
     * When the model profile does not support ADAS, no event is sent at all.
     */
    private void getAdasActivationStatus(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            if (applicationContext.getEnvironmentBuilder()
                    .getEnvironment()
                    .getSettings()
                    .getModelProfile()
                    .getSupportAdas()) {
                AdasProfile adasProfile = applicationContext.getAdasManager().getAdasActivationStatus();
                JavascriptEvent<AdasProfile> javascriptEvent = new JavascriptEvent<>();
                javascriptEvent.setCode("EVENT_GET_ADAS_STATUS");
                javascriptEvent.setData(adasProfile);
                javascriptEvent.setFrom("getAdasActivationStatus");
                retResult(javascriptEvent.toString(), true);
            }
        });
    }

    /**
     * Reads adasSerialNo and activateCode from the first argument. It pairs them with the stored
     * culture and the stored serial number.
     */
    private void activateAdas(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            AdasActivateParameter adasActivateParameter = new AdasActivateParameter();

            UserProfile userProfile = applicationContext.getEnvironmentBuilder()
                    .getEnvironment()
                    .getSettings()
                    .getUserProfile();

            OperatingResult<LoginServiceResult> loginResult = applicationContext.getSessionManager().getCurrentSession();
            // Without a usable session, the request goes out with an empty SessionID rather than
            // null.
            if (loginResult != null && loginResult.Result != null && !TextUtils.isEmpty(loginResult.Result.SessionID)) {
                adasActivateParameter.SessionID = loginResult.Result.SessionID;
            } else {
                adasActivateParameter.SessionID = "";
            }

            adasActivateParameter.CultureInfo = userProfile.getCulture();
            adasActivateParameter.PartSerialNo = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "adasSerialNo");
            adasActivateParameter.ActivateCode = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "activateCode");
            adasActivateParameter.PadSerialNo = userProfile.getSerialNo();

            OperatingResult<AdasActivateServiceResult> operatingResult = applicationContext.getAdasManager().activateAdas(adasActivateParameter);

            JavascriptEvent<OperatingResult<AdasActivateServiceResult>> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("EVENT_ADAS_ACTIVATE");
            javascriptEvent.setFrom("activateAdas");

            // A null result is replaced by one carrying 10001, so JS always gets an
            // EVENT_ADAS_ACTIVATE.
            if (operatingResult == null) {
                operatingResult = new OperatingResult<>();
                operatingResult.ErrorCode = 10001;
            } else if (operatingResult.ErrorCode == 0) {
                AdasProfile adasProfile = new AdasProfile();
                adasProfile.setActivate(true);
                adasProfile.setActivateCode(adasActivateParameter.ActivateCode);
                adasProfile.setSerialNo(adasActivateParameter.PartSerialNo);
                adasProfile.setDeviceSerialNo(adasActivateParameter.PadSerialNo);
                // The bind time is set only when the server returned a result body.
                if (operatingResult.Result != null) {
                    adasProfile.setDatetime(operatingResult.Result.BindDateTime);
                }

                applicationContext.getAdasManager().saveAdasCfg(adasProfile);
            }

            javascriptEvent.setData(operatingResult);
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The type is taken from msg only when data is exactly "true" (case-sensitive) and msg parses
     * as an int. In every other case it is 0. The value goes into the static temporary slot on
     * UserProfile.
     */
    private void setExpertLoginType (ExpertLoginTypeServiceResult exprerServiceResult) {
        int iType = 0;
        if ("true".equals(exprerServiceResult.data)) {
            try {
                iType = Integer.parseInt(exprerServiceResult.msg);
            } catch (Exception e) {
                iType = 0;
            }

        }
        UserProfile.setExpertTypeTemp(iType);
    }

    private void getExpertLoginType (CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            ExpertLoginTypeParameter parameter = new ExpertLoginTypeParameter();

            JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            parameter.pno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "pno");
            parameter.loginno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "loginno");
            parameter.pwd = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "pwd");
            parameter.diag_sno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "diag_sno");

            ExpertLoginTypeServiceResult excoExpertLoginTypeService = MiscService.doPermissionLogin(parameter);

            JavascriptEvent<ExpertLoginTypeServiceResult> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("EVENT_EXPERT_LOGIN_TYPE");
            javascriptEvent.setFrom("getExpertLoginType");
            // The type is stored before the event is sent, so it is already set when JS receives
            // EVENT_EXPERT_LOGIN_TYPE.
            setExpertLoginType(excoExpertLoginTypeService);
            javascriptEvent.setData(excoExpertLoginTypeService);
            retResult(javascriptEvent.toString(), true);
        });
    }

    private void listEcuDataFile(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The source of the query depends on the package name. This package builds a fixed
            // query: first page, 1000 entries, and no file-name filter, using the current session
            // ID.
            if (TextUtils.equals(AppUtils.getPackageName(ContextHolder.getContext()), "com.ralmezo.QC01")){

                ListQCFileParameter parameter = new ListQCFileParameter();

                parameter.SerialNo = DeviceCompat.getSerialNo(ContextHolder.getContext());
                parameter.PageSize = 1000;
                parameter.PageIndex = 1;
                parameter.FileName = "";
                parameter.SessionID = applicationContext.getSessionManager().getCurrentSession().Result.SessionID;

                boolean ret = applicationContext.getEcuDataManager().listFile(parameter);

                Log.d("==========", "what are you fucking doing???" + ret);
                // A false return is reported through the score callback with code 20002, the same
                // path scoreEcuDataFile uses.
                if (!ret) {
                    StateResult stateResult = new StateResult();
                    stateResult.code = 20002;
                    iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
                }

            }else {
                // Other packages parse the query from the first argument. A JSONException leaves
                // it null, and the null is still passed to listFile.
                ListFileParameter parameter = null;

                try {
                    parameter = JSON.parseObject(args.getJSONObject(0).toString(), ListFileParameter.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean ret = applicationContext.getEcuDataManager().listFile(parameter);

                Log.d("==========", "what are you fucking doing???" + ret);
                if (!ret) {
                    StateResult stateResult = new StateResult();
                    stateResult.code = 20002;
                    iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
                }
            }

        });
    }

    private void scoreEcuDataFile(CallbackContext context, JSONArray args) throws JSONException {

        // Parsing runs before the caller is answered, so a JSONException leaves this method before
        // returnNoResult. The scoring itself runs on the calling thread.
        UserScoreParameter parameter = JSON.parseObject(args.getJSONObject(0).toString(), UserScoreParameter.class);

        returnNoResult(context);

        boolean ret = applicationContext.getEcuDataManager().scoreFile(parameter);
        if (!ret) {
            StateResult stateResult = new StateResult();
            stateResult.code = 20002;
            iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
        }
    }

    private void downloadEcuDataFile(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            DownloadOSSFileParameter parameter= new DownloadOSSFileParameter();
            // Unreadable arguments end the task without any notification to JS. This package reads
            // only the url field as the key. Others parse the whole first argument.
            try {
  if (TextUtils.equals(AppUtils.getPackageName(ContextHolder.getContext()), "com.ralmezo.QC01")){
                    parameter.setKey(args.getJSONObject(0).getString("url"));

                }else{
                     parameter = JSON.parseObject(args.getJSONObject(0).toString(), DownloadOSSFileParameter.class);

                 }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Progress is shown for both argument sources.
            parameter.setShowProgress(true);

            StringBuilder stringBuilder = new StringBuilder();
            OperatingResult<LoginServiceResult> loginResult = applicationContext.getSessionManager().getCurrentSession();
            int errorCode = 0;


            // With a missing or failed session, a login is started but not awaited. This request
            // is answered at once with a finished error notification carrying 20001, and no
            // download is attempted.
            if (loginResult == null || loginResult.Result == null || loginResult.ErrorCode > 0) {
                applicationContext.getSessionManager().login();
                // Only the error code is logged; the session itself carries the session id.
                stringBuilder.append(">>>>>>>>>>>downloadEcuDataFile error:" + (loginResult == null ? "null" : String.valueOf(loginResult.ErrorCode))).append("\n");
                LogCollectionUtils.getInstance().addLog(stringBuilder.toString() );
                DownloadNotification notification = DownloadNotification.newInstance();
                notification.setHasError(true);
                notification.setProgress(0);
                notification.setTargetPath("");
                notification.setCurrentSize(0L);
                notification.setInstall(false);
                notification.setIsfinish(true);
                notification.setState("END");
                notification.setTotalSize(0L);
                notification.setUrl(parameter.getKey());
                notification.setCanceled(false);
                notification.setErrorCode(20001);
                iApplicationContextCallback.onECUDataFileDownloadStateChanged(null, notification);
                // The notification is recycled right after the callback returns.
                notification.recycle();
                return;
            }
            try {
                boolean ret = applicationContext.getEcuDataManager().downloadFile(parameter);
                if (!ret) {
                    stringBuilder.append(">>>>>>>>>>>downloadFile==false error").append("\n");
                    // The code is set before the throw so the catch keeps 20002. Any other
                    // exception from downloadFile ends as 30103.
                    errorCode = 20002;
                    throw new Exception("operation of ECUDataManager.downloadFile failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (errorCode == 0) {
                    errorCode = 30103;
                }

                LogCollectionUtils.getInstance().addLog(stringBuilder.toString() );
                DownloadNotification notification = DownloadNotification.newInstance();
                notification.setHasError(true);
                notification.setProgress(0);
                notification.setTargetPath("");
                notification.setCurrentSize(0L);
                notification.setInstall(false);
                notification.setIsfinish(true);
                notification.setState("END");
                notification.setTotalSize(0L);
                notification.setUrl(parameter.getKey());
                notification.setCanceled(false);
                notification.setErrorCode(errorCode);
                iApplicationContextCallback.onECUDataFileDownloadStateChanged(null, notification);
                notification.recycle();

            }
        });

    }

    private void getEcuDataLocalBackups(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The "path" argument is passed on as the backup type.
            JSONObject paramObj = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            String type = ParseUtils.getInstance().safeJSONObject2String(paramObj, "path");
            String keyword = ParseUtils.getInstance().safeJSONObject2String(paramObj, "keyword");
            boolean lowerLevel = false;
            // A missing or non-boolean searchSubDir leaves subdirectory search off.
            try {
                lowerLevel = paramObj.getBoolean("searchSubDir");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            applicationContext.getEcuDataManager().getEcuDataLocalBackups(type, keyword, lowerLevel);
        });
    }

    private void UpdataEcuDataLocalFile(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            String arg = null;
            try {
                arg = args.getJSONObject(0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Nothing is uploaded when the first argument cannot be read.
            if (TextUtils.isEmpty(arg)) return;
            UploadFileParmeter.ReqUploadFileParmeter parmeter = JSON.parseObject(arg, UploadFileParmeter.ReqUploadFileParmeter.class);
            applicationContext.getEcuDataManager().UpdataEcuDataLocalFile(parmeter);
        });
    }

    private void appendBPICUrl(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // appId and valueId are read from the first argument's JSON text.
            String str = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            String appId = ParseUtils.getInstance().safeString2JSONObject(str, "appId");
            String valueId = ParseUtils.getInstance().safeString2JSONObject(str, "valueId");
            String url = applicationContext.getBpicManager().appendBPICUrl(appId, valueId);
            JavascriptEvent<String> jsevent = new JavascriptEvent<>();
            jsevent.setCode("EVENT_BPIC_FINISH");
            jsevent.setData(url);
            // The URL is sent to the stored currentCallback rather than to the context passed in.
            // The event carries no source name.
            retResult(currentCallback, jsevent.toString(), true);
        });
    }

}
