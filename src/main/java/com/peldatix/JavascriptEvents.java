/*
 * Holds the string codes that name each kind of event, used as the code of a JavascriptEvent. Each
 * one is a compile-time String constant, so Java copies its text into callers when they are
 * compiled, and matching is by the whole string value. Changing a value here therefore changes the
 * text that every comparison sees, and callers need recompiling. Most values are the constant name
 * without the EVENT_ prefix, but several keep the prefix in the value, and the last constant has
 * no EVENT_ prefix in its name.
 */
package com.peldatix;

/**
 * 定义eventCode的类
 */
public class JavascriptEvents {

    public static final String EVENT_WIFI_SCAN_RESULT = "WIFI_SCAN_RESULT";
    public static final String EVENT_WIFI_STATE = "WIFI_STATE";
    public static final String EVENT_BLUETOOTH_STATE = "BLUETOOTH_STATE";
    public static final String EVENT_BLUETOOTH_LIST = "BLUETOOTH_LIST";
    public static final String EVENT_BLUETOOTH_DEVICE = "BLUETOOTH_DEVICE";
    /**
     * Name and value differ: the name says CONNECTED_STATE but the value is WIFI_CONNECT_STATE, so
     * search by value when tracing where this code is matched.
     */
    public static final String EVENT_WIFI_CONNECTED_STATE = "WIFI_CONNECT_STATE";
    public static final String EVENT_ENABLE_BLUETOOTH_RESULT = "ENABLE_BLUETOOTH_RESULT";

    public static final String EVENT_MEDIA_STATE = "MEDIA_STATE";
    public static final String EVENT_MEDIA_RESULT = "MEDIA_RESULT";

    public static final String EVENT_CHECK_SERVICE_UI = "CHECK_SERVICE_UI";
    public static final String EVENT_CHECK_PROGRESS_APP = "CHECK_PROGRESS_APP";
    /**
     * Unlike the codes around it, the value keeps the EVENT_ prefix.
     */
    public static final String EVENT_NET_SIGNAL = "EVENT_NET_SIGNAL";
    public static final String EVENT_LOGIN_RESULT = "LOGIN_RESULT";

    public static final String EVENT_USER_DOWNLOAD_REPAIRDOWNLOAD = "USER_DOWNLOAD_REPAIRDOWNLOAD";
    public static final String EVENT_USER_DOWNLOAD_STATE = "USER_DOWNLOAD_STATE";
    public static final String EVENT_URL_DOWNLOAD_START = "URL_DOWNLOAD_START";
    public static final String EVENT_USER_DOWNLOAD_REPAIR_CHILDTABLE = "USER_DOWNLOAD_REPAIR_CHILDTABLE";
    public static final String EVENT_USER_DOWNLOAD_REPAIR_LIST = "USER_DOWNLOAD_REPAIR_LIST";

    public static final String EVENT_LOCAL_PACKAGE_INFO = "LOCAL_PACKAGE_INFO";
    public static final String EVENT_LOCAL_PACKAGE_LIST = "LOCAL_PACKAGE_LIST";

    //诊断服务
    public static final String EVENT_APP_KEY_BACK = "NEW_APP_KEY_BACK";
    public static final String EVENT_COMMON_POST = "COMMON_POST";
    public static final String EVENT_SELF_TEST_RESULT = "SELF_TEST_RESULT";
    /**
     * A separate code from SELF_TEST_RESULT, not a replacement for it. A listener matching one
     * value does not receive the other, and only this one keeps EVENT_ in its value.
     */
    public static final String EVENT_SELF_TEST_RESULT_NEW = "EVENT_SELF_TEST_RESULT_NEW";
    public static final String EVENT_DIAGNOSTIC_DATA = "DIAGNOSTIC_DATA";
    public static final String EVENT_DEVICE_BATTERY = "DEVICE_BATTERY";
    public static final String EVENT_SELF_TEST_STATE = "SELF_TEST_STATE";
    public static final String EVENT_PACKAGE_INSTALL_RESULT = "PACKAGE_INSTALL_RESULT";
    public static final String EVENT_PACKAGE_UNINSTALL_RESULT = "PACKAGE_UNINSTALL_RESULT";
    public static final String EVENT_UI_INSTALL_RESULT = "UI_INSTALL_RESULT";
    public static final String EVENT_VCI_FW_UPGRADE = "VCI_FW_UPGRADE";//升级固件应用

    public static final String EVENT_VIN_SCAN_BEGIN = "VIN_SCAN_BEGIN";
    public static final String EVENT_VIN_SCAN_END = "VIN_SCAN_END";
    /**
     * VIN_SCAN_BEGIN_STATE starts with the text VIN_SCAN_BEGIN, so matching by prefix instead of
     * by whole value would mix the two codes.
     */
    public static final String EVENT_VIN_SCAN_BEGIN_STATE = "VIN_SCAN_BEGIN_STATE";

    public static final String EVENT_WECHAT_SHARE_RESULT = "WECHAT_SHARE_RESULT";

    public static final String EVENT_ECU_DATA_BACKUPS = "ECU_DATA_BACKUPS";
    public static final String EVENT_ECU_DATA_DEL_BACKUPS = "ECU_DATA_DEL_BACKUPS";
    public static final String EVENT_ECU_DATA_LIST_FILE = "ECU_DATA_LIST_FILE";
    public static final String EVENT_ECU_QC_DATA_LIST_FILE = "ECU_QC_DATA_LIST_FILE";
    public static final String EVENT_ECU_DATA_USER_SCORE = "ECU_DATA_USER_SCORE";
    /**
     * The value is spelled the same way as the constant name and as
     * JavascriptEvent.ECUDataUpdataResult, and it must stay exact wherever the code is compared.
     */
    public static final String EVENT_ECU_DATA_UPDATA_BACKUPS = "ECU_DATA_UPDATA_BACKUPS";//更新ECUData备份

    public static final String EVENT_REST_API_RESULT = "REST_API_RESULT";

    public static final String EVENT_SEND_MAIL_RESULT = "SEND_MAIL_RESULT";
    public static final String EVENT_UPLOAD_VIN_RESULT = "UPLOAD_VIN_RESULT";
    //车辆检测
    public static final String EVENT_VIN_DETAIL = "VIN_DETAIL";

    public static final String EVENT_APP_MESSAGE = "APP_MESSAGE";

    //维修数据下载进度
    public static final String EVENT_DOWNLOAD_PROGRESS_RESULT = "DOWNLOAD_PROGRESS_RESULT";

    //加装包安装进度
    public static final String EVENT_BATCH_INSTALL_STATE = "BATCH_INSTALL_STATE";

    //BT蓝牙
    public static final String EVENT_BLUETOOTH_FOR_NAME = "BLUETOOTH_FOR_NAME";

    public static final String EVENT_BLUETOOTH_DEVICE_BIND_RESULT = "BLUETOOTH_DEVICE_BIND_RESULT";

    //设置结果事件
    public static final String EVENT_X_SETTINGS_CHANGE = "EVENT_X_SETTINGS_CHANGE";
    /**
     * Both settings codes keep EVENT_ in their values.
     */
    public static final String EVENT_X_SETTINGS_FINISH = "EVENT_X_SETTINGS_FINISH";

    //更新本地版本状态
    public static final String EVENT_PREPARE_LOCAL_UI_PACKAGE_COMPLETED = "PREPARE_LOCAL_UI_PACKAGE_COMPLETED";
    public static final String EVENT_VIN_DATABASE_STATE = "VIN_DATABASE_STATE";

    //版本检查结果事件
    public static final String EVENT_VERSION_CHECK_RESULT = "VERSION_CHECK_RESULT";
    /**
     * Keeps the EVENT_ prefix in its value, unlike VERSION_CHECK_RESULT just above.
     */
    public static final String EVENT_VERSION_PDF_RESULT = "EVENT_VERSION_PDF_RESULT";

    //通知UI界面，新应用程序ＵＩ包已经准备好
    public static final String EVENT_NEW_APP_PREPARED = "NEW_APP_PREPARED";

    //升级状态事件
    public static final String EVENT_UPGRADE_STATE_CHANGE = "UPGRADE_STATE_CHANGE";

    //升级列表状态清单
    public static final String EVENT_UPGRADE_STATES_CHANGE = "UPGRADE_STATES_CHANGE";
    /**
     * UPGRADE_STATE_CHANGE and UPGRADE_STATES_CHANGE differ by one letter, so a typo in either
     * still gives a valid but different code.
     */
    public static final String EVENT_UPGRADE_LIST_PREPARED = "UPGRADE_LIST_PREPARED";

    //预留试用次数
    public static final String EVENT_RESERVED_TRYOUT_TIMES = "RESERVED_TRYOUT_TIMES";
    //车辆电压
    public static final String EVENT_VEHICLE_VOLTAGE = "VEHICLE_VOLTAGE";

    public static final String EVENT_STORAGE_OPERATION_RESULT = "STORAGE_OPERATION_RESULT";

    public static final String EVENT_DATA_STREAM_RECORDER_STATE = "DATA_STREAM_RECORDER_STATE";
    public static final String EVENT_DATA_STREAM_EXPORTER_STATE = "DATA_STREAM_EXPORTER_STATE";
    public static final String EVENT_DATA_STREAM_PLAYER_STATE = "DATA_STREAM_PLAYER_STATE";
    public static final String EVENT_PRINT_PDF_RESULT = "PRINT_PDF_RESULT";

    //加载维修数据结果
    public static final String EVENT_LOAD_DIAGNOSIS_PACKAGE_RESULT = "LOAD_DIAGNOSIS_PACKAGE_RESULT";
    //发送手机验证码结果
    public static final String EVENT_SEND_PHONE_VERIFY_CODE = "SEND_PHONE_VERIFY_CODE";
    //软键盘显示事件
    public static final String EVENT_SOFT_KEYBOARD_SHOW = "EVENT_SOFT_KEYBOARD_SHOW";

    //判断第三方APP是否安装
    public static final String EVENT_EXT_APP_MISSED = "EXT_APP_MISSED";

    //数据流播放进度
    public final static String EVENT_FLOW_MONITORING = "EVENT_FLOW_MONITORING";

    //去点击申请安全配置
    public final static String EVENT_CHANNEL_PROTOCOL = "EVENT_CHANNEL_PROTOCOL";

    //查询扫描码
    public static final String EVENT_BARCODE_RESULT = "BARCODE_RESULT";

    //查询定位
    public static final String EVENT_LOCATION_RESULT = "LOCATION_RESULT";


    //是否开启微信轮询
    public static final String EVENT_OPEN_WECHAT_STATE_RESULT = "OPEN_WECHAT_STATE_RESULT";

    //获取ADAS状态
    public static final String EVENT_GET_ADAS_STATUS = "EVENT_GET_ADAS_STATUS";
    //获取外部状态
    public static final String EVENT_GET_EXTERNAL_STATUS = "EVENT_GET_EXTERNAL_STATUS";

    /**
     * The value is the full constant name, prefix included.
     */
    public static final String EVENT_BPIC_FINISH = "EVENT_BPIC_FINISH";

    public static final String EVENT_ACTIVATECALL_BACK = "EVENT_ACTIVATECALL_BACK";

    //专家用户登录类型
    public static final String EVENT_EXPERT_LOGIN_TYPE = "EVENT_EXPERT_LOGIN_TYPE";

    //专家用户高级登录
    public static final String EVENT_USER_ADVANCED_LOGIN = "EVENT_USER_ADVANCED_LOGIN";
    //ADAS激活
    public static final String EVENT_ADAS_ACTIVATE = "EVENT_ADAS_ACTIVATE";
    //第三方激活状态码查询
    public final static String EVENT_GET_THIRD_ACTIVATE_STATUS = "EVENT_GET_THIRD_ACTIVATE_STATUS";
    //第三方激活
    public final static String EVENT_THIRD_ACTIVATE = "EVENT_THIRD_ACTIVATE";

    /**
     * Declared final static rather than static final; the modifier order makes no difference in
     * Java.
     */
    public final static String EVENT_VCI_INFO = "VCI_INFO";

    public final static String EVENT_ACCOUNT_ACTIVATE_RESULT = "ACCOUNT_ACTIVATE_RESULT";

    //private event 事件
    public static final String EVENT_DIAGNOSTIC_REPORT_SET = "DIAGNOSTIC_REPORT_SET";

    //产生诊断报告
    public static final String EVENT_DIAGNOSTIC_REPORT_GENERATED = "DIAGNOSTIC_REPORT_GENERATED";

    //private event 诊断报告数据操作完成
    public static final String EVENT_DIAGNOSTIC_REPORT_UPDATE_RESULT = "DIAGNOSTIC_REPORT_UPDATE_RESULT";

    //更新诊断报告
    public static final String EVENT_DIAGNOSTIC_SAVE_AUTOSCAN_REPORT_DETAIL = "DIAGNOSTIC_SAVE_AUTOSCAN_REPORT_DETAIL";

    //请求电脑路径
    public static final String EVENT_DIAGNOSTIC_PATH = "DIAGNOSTIC_PATH";

    //产生诊断报告详情
    public static final String EVENT_DIAGNOSTIC_REPORT_DETAIL = "DIAGNOSTIC_REPORT_DETAIL";
    //维保报告详情
    public static final String EVENT_MAINTAIN_DOC_DETAIL = "MAINTAIN_DOC_DETAIL";

    //.csv文件列表
    public static final String EVENT_CSV_FILE_LIST = "CSV_FILE_LIST";

    public static final String EVENT_DOMESTIC_VERIFY_ACTIVATION = "DOMESTIC_VERIFY_ACTIVATION";

    //Feedback事件
    public static final String EVENT_FEED_BACK_IMG_LIST_MIDDLE = "FEED_BACK_IMG_LIST_MIDDLE";
    public static final String EVENT_FEED_BACK_COMMIT = "FEED_BACK_COMMIT";
    /**
     * FEED_BACK_IMG_LIST is a prefix of FEED_BACK_IMG_LIST_MIDDLE, so only whole-value matching
     * keeps these two events apart.
     */
    public static final String EVENT_FEED_BACK_IMG_LIST = "FEED_BACK_IMG_LIST";

    //第三方事件
    public static final String EVENT_IBM_BIND = "EVENT_IBM_BIND";
    //第三方事件
    public static final String EVENT_BOCSH_VDI_BIND = "EVENT_BOCSH_VDI_BIND";


    /**
     * The value drops the EVENT_ prefix, as most codes here do.
     */
    public static final String EVENT_IS_SUPPORTED_FUNCTION_OR_NOT = "IS_SUPPORTED_FUNCTION_OR_NOT";

    //其他
    public static final String EVENT_SEND_DATA = "SEND_DATA";
    public static final String EVENT_LOCAL_TP_MODEL_INFO = "LOCAL_TP_MODEL_INFO";

    public static final String EVENT_LOCAL_PACKAGE_COPY = "LOCAL_PACKAGE_COPY";//拷贝本地升级包
    public static final String EVENT_LOCAL_PACKAGE_NUM = "LOCAL_PACKAGE_NUM";//本地升级包数量

    /**
     * The value keeps the EVENT_ prefix, unlike its neighbours.
     */
    public static final String EVENT_TOPOLOGY_FIG_FAULT_CODE = "EVENT_TOPOLOGY_FIG_FAULT_CODE";//拓扑图故障码

    public static final String EVENT_REQUEST_PERMISSIONS_RESULT_COMPLETED = "REQUEST_PERMISSIONS_RESULT_COMPLETED";

    public static final String EVENT_GET_AREA_ALLOWINFO = "EVENT_GET_AREA_ALLOWINFO";
    /**
     * The only constant here without the EVENT_ prefix in its name; its value still follows the
     * same upper-case form.
     */
    public static final String AUTO_PARTS_MATERIAL_CODE_LIST = "AUTO_PARTS_MATERIAL_CODE_LIST";//配件降码列表
}
