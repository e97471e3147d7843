/*
 * Uploads a local file to OSS through the cloud auth service and returns whatever string that
 * service call returns. backupFileEntry turns a file category into a root folder, appends the file
 * name taken after the path's last slash, and passes that object name to backupFileEntry2OSS. The
 * two-argument overload delegates with useClientKey false. The three-argument form fills a
 * GetOSSAuthorizeParameter from the current session and user culture and sends it to the service
 * URI in the model profile.
 */
package com.draronex.appcore.file;

import android.text.TextUtils;

import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.parameter.GetOSSAuthorizeParameter;

import java.util.Locale;

/**
 * 文件（文件快照）备份帮助类。<br/>
 * <p>
 * 备份指定的文件至OSS操作帮助类；<br/>
 * </p>
 */
public class FileEntryBackupsHelper {

    private static final String TAG = "BKP file entry";

    /**
     * 备份指定的文件。
     * @param fileCategory -- 文件类别；
     * @param filePath -- 文件路径；
     * @return 文件资源表备份的文件资源ID；
     */
    public static String backupFileEntry(final String fileCategory
            , final String filePath) {
        String fileNm;
        // The index must be above 0: "/sdcard/logs/a.log" with category "AppLog" gives
        // "AppLogs/a.log", but "a.log" (index -1) or "/a.log" (index 0) leaves the name empty,
        // giving "AppLogs/".
        if(!TextUtils.isEmpty(filePath)
                && filePath.lastIndexOf("/") > 0)
            fileNm = filePath.substring(filePath.lastIndexOf("/") + 1);
        else
            fileNm = "";
        return backupFileEntry2OSS(String.format(Locale.ENGLISH
                , "%s/%s"
                , getOSSRootDirectoryName(fileCategory)
                , fileNm)
                + ""
                , filePath);
    }

    /**
     * 备份指定的文件至OSS。
     * @param ossFilePath -- OSS资源对象的名称。
     * @param filePath -- 文件路径；
     * @return 文件资源表备份的文件资源ID；
     */
    public static String backupFileEntry2OSS(final String ossFilePath
            , final String filePath) {
        return backupFileEntry2OSS(ossFilePath, filePath, false);
    }

    /**
     * 备份指定的文件至OSS。
     * @param ossFilePath -- OSS资源对象的名称。
     * @param filePath -- 文件路径；
     * @param useClientKey -- 是否使用客户端密钥
     * @return 文件资源表备份的文件资源ID；
     */
    public static String backupFileEntry2OSS(final String ossFilePath
            , final String filePath
            , boolean useClientKey) {
        GetOSSAuthorizeParameter parameter = new GetOSSAuthorizeParameter();

        // Session ID and culture are read from the application context on every call, so each
        // upload carries the values current at that moment.
        parameter.SessionID = ApplicationContext.getApplicationContext().getSessionManager().getSessionID();
        parameter.CultureInfo = ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment()
                .getSettings().getUserProfile().getCulture();

        parameter.OSSFilePath = ossFilePath;
        parameter.LocalFilePath = filePath;
        // 业务类型
        parameter.BusType = null;
        // 访问类型
        parameter.AccessType = 1;
        // 是否使用客户端key
        parameter.UseClientKey = useClientKey;

        // The URI is looked up and a new service instance is built per call, so a changed model
        // profile takes effect on the next upload.
        String fileEntryServiceUri = ApplicationContext.getApplicationContext()
                .getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService service = new NetPadCloudAuthService(fileEntryServiceUri);
        return service.backupFileEntry2OSS(parameter);
    }

    private static String getOSSRootDirectoryName(String fileCategory){
        // The empty check runs first, which also keeps a null category out of the string switch,
        // where it would throw.
        if(TextUtils.isEmpty(fileCategory))
            return "Default";

        // Matching is exact and case-sensitive, so "applog" or "ImmoKey" falls to "Unknown";
        // DIAGNOSE and VINSCAN share one folder.
        switch (fileCategory){
            case FileEntryConstant.FILE_CATEGORY_4_APP_LOG:
                return "AppLogs";

            case FileEntryConstant.FILE_CATEGORY_4_CAN_DATA_COLL_LOG:
                return "DiagnosisCANLogs";

            case FileEntryConstant.FILE_CATEGORY_4_DIAG_LOG:
            case FileEntryConstant.FILE_CATEGORY_4_VIN_SCAN_LOG:
                return "DiagnosisLogs";

            case FileEntryConstant.FILE_CATEGORY_4_FEEDBACK:
                return "Feedbacks";

            default:
                return "Unknown";
        }
    }
}
