/*
 * Describes an event sent to the JavaScript side as a code, a payload and a source, together with
 * the payload types that travel in data. Every setter returns the same instance, so an event can
 * be built in one chained expression. setCodeAndFrom fills both code and from with one value.
 * toStringJson builds the JSON text by hand: it quotes code and from but inserts a String data
 * unquoted, so data must already be JSON text. toString instead serializes the whole object
 * through fastjson. The nested classes are public-field holders, most reporting an operation code
 * or state with an error code and text, and VinVehicleInfo renders its own JSON.
 */
package com.peldatix;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.datastreamplay.DataStreamPlayerNotification;
import com.draronex.appcore.ecudata.EcuDataLocalModel;
import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.dcloud.models.UserScoreResult;
import com.draronex.diagnostic.fs.manager.iNode;
import com.draronex.settings.UserProfile;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/*
    分发的事件定义
 */
public class JavascriptEvent<DType> implements Serializable {
    //事件类型
    private String code;

    //事件对应的数据
    private DType data;

    //事件来源
    private String from;

    public String getCode() {
        return code;
    }

    public JavascriptEvent<DType> setCode(String code) {
        this.code = code;
        return this;
    }


    /**
     * Copies code into from at call time only, so a later setCode changes code while from keeps
     * the earlier value.
     */
    public JavascriptEvent<DType> setCodeAndFrom(String code) {
        this.code = code;
        from = this.code;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public JavascriptEvent<DType> setFrom(String from) {
        this.from = from;
        return this;
    }

    public DType getData() {
        return data;
    }

    public JavascriptEvent<DType> setData(DType data) {
        this.data = data;
        return this;
    }

    /**
     * checkParam(code) and checkParam(from) resolve to the String overload because it is more
     * specific, while checkParam(data) takes the DType one. Example: code LOGIN_RESULT, data
     * {"ok":true} and from null give {"code":"LOGIN_RESULT","data":{"ok":true},"from":""}.
     */
    public String toStringJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"code\"").append(":").append(checkParam(code)).append(",");
        sb.append("\"data\"").append(":").append(checkParam(data)).append(",");
        sb.append("\"from\"").append(":").append(checkParam(from));
        sb.append("}");
        String result = sb.toString();
        sb.setLength(0);
        return  result;
    }

    //关键词参数
    private String checkParam(DType val) {
        if (val == null) {
            return "null";
        }
        // The cast only succeeds when data is a String; any other DType throws ClassCastException
        // here. Null and empty data both give JSON null.
        String value = (String) val;
        return TextUtils.isEmpty(value) ? "null" : value;
    }

    //关键词参数
    private String checkParam(String val) {
        // Null and empty both become an empty JSON string "" rather than JSON null, unlike the
        // data overload above.
        return TextUtils.isEmpty(val) ? "\"\"" : "\"" + val + "\"";
    }

    @Override
    public String toString() {
       // fastjson reads the getters getCode, getData and getFrom, so data is serialized as a value
       // instead of being inserted raw. By default it leaves out fields that are null, while
       // toStringJson always writes all three keys.
       return  JSON.toJSONString(this);
    }

    /**
     * Which fields carry meaning depends on state, as the field comments say. For example,
     * currentSize 512 with totalSize 2048 reports a quarter done while state is PROGRESS, and the
     * three task counters matter only once state is TASK_END.
     */
    public static class UserDownloadState implements Serializable {
        //开始
        public static final String STATE_START = "START";
        //下载进度
        public static final String STATE_PROGRESS = "PROGRESS";
        //下载完成
        public static final String STATE_COMPLETED = "COMPLETED";
        //任务完成
        public static final String STATE_TASK_END = "TASK_END";
        //当前状态
        public String state;
        //下载地址(STATE_PROGRESS && STATE_COMPLETED 时有效 )
        public String url;
        //下载文件目标路径(STATE_PROGRESS && STATE_COMPLETED 时有效 )
        public String targetFile;
        //进度(当前获取到文件大小) STATE_PROGRESS 时有效
        public long currentSize;
        //进度(文件总大小) STATE_PROGRESS 时有效
        public long totalSize;
        //下载成功任务数 STATE_TASK_END 时有效
        public int successNum;
        //下载失败任务数 STATE_TASK_END 时有效
        public int failedNum;
        //取消任务数 STATE_TASK_END 时有效
        public int canceledNum;

        //错误标记 STATE_TASK_END 时有效
        public boolean hasError;
        //是否被取消
        public boolean canceled;

        //错误码
        public int errorCode;

        //错误原因
        public String errorText;
    }

    /**
     * 打印PDF结果
     */
    public static class PrintPdfState implements Serializable {
        public boolean state;   //打印结果，false 打印失败
        public String filePath; //打印文件路径
    }

    /**
     * VIN码数据库操作结果
     */
    public static class VINDatabaseState implements Serializable {
        /** 本地检查 */
        public static final String OPERATION_LOCAL_CHECK = "LOCAL_CHECK";
        /** 远端检查 */
        public static final String OPERATION_REMOTE_CHECK = "REMOTE_CHECK";
        /** 下载 */
        public static final String OPERATION_DOWNLOAD = "DOWNLOAD";
        /** 安装 */
        public static final String OPERATION_INSTALL = "INSTALL";
        /** 卸载 */
        public static final String OPERATION_UNINSTALL = "UNINSTALL";

        /** 状态开始 */
        public static final String OPERATION_STATE_BEGIN = "BEGIN";
        /** 状态结束 */
        public static final String OPERATION_STATE_END = "END";

        /**
         * 操作状态
         * @see #OPERATION_STATE_END
         * @see #OPERATION_STATE_BEGIN
         */
        public String optStat;

        /**
         * 操作命令
         * @see #OPERATION_LOCAL_CHECK
         * @see #OPERATION_REMOTE_CHECK
         * @see #OPERATION_DOWNLOAD
         * @see #OPERATION_INSTALL
         * @see #OPERATION_UNINSTALL
         */
        public String optCode;

        //操作是否成功
        public boolean state;

        /**
         * 下载进度(初始化默认是 null)
         * @see DownloadProgressResult#currentSize
         */
        public DownloadProgressResult downloadState;
    }

    /**
     * optCode holds one of the four OPERATION_ constants below, and state tells whether it
     * succeeded. fromPath and toPath name the operands, and list carries the resulting nodes as an
     * iNode array.
     */
    public static class StorageOperationResult implements Serializable {
        public static final String OPERATION_DEL_NODE = "DEL_NODE";
        public static final String OPERATION_LIST_NODE = "LIST_NODE";
        public static final String OPERATION_ADD_NODE = "ADD_NODE";
        public static final String OPERATION_COPY_NODE = "COPY_NODE";

        //操作命令
        public String optCode;
        //操作结果
        public boolean state;

        /** 操作的源路径/视图 */
        public String fromPath;
        /** 操作的目标路径 */
        public String toPath;

        //数据
        public iNode[] list;
    }

    /**
     * 数据流记录仪操作结果
     */
    public static class DataStreamRecorderState implements Serializable {
        /**
         * The recorder, exporter and player classes each define START and STOP with the same text.
         * An optCode value alone therefore does not show which component it came from; the event
         * code does.
         */
        public static final String OPERATION_START = "START";
        public static final String OPERATION_STOP = "STOP";
        //操作命令
        public String optCode;
        //命令执行结果
        public boolean state;
    }

    /**
     * 数据流输出操作结果
     */
    public static class DataStreamExporterState implements Serializable {
        public static final String OPERATION_START = "START";
        public static final String OPERATION_STOP = "STOP";
        //操作命令
        public String optCode;
        //命令执行结果
        public boolean state;

        //导出路径
        public String exportPath;
        //导出文件路径
        public String exportFilePath;
    }

    /**
     * 数据流播放操作结果
     */
    public static class DataStreamPlayerState implements Serializable {
        public static final String OPERATION_START = "START";
        public static final String OPERATION_STOP = "STOP";
        public static final String OPERATION_PAUSE = "PAUSE";
        public static final String OPERATION_RESUME = "RESUME";

        /**
         * FRAME has no paired counterpart, unlike the four control operations above it.
         * notification holds the player data sent with a state.
         */
        public static final String OPERATION_FRAME = "FRAME";
        //操作命令
        public String optCode;
        //命令执行结果
        public boolean state;

        //播放通知数据
        public DataStreamPlayerNotification notification;
    }

    /**
     * errorCode is a boxed Integer, so it can be null when unset, unlike the int error codes used
     * by the other result classes here.
     */
    public static class PackageInstallResult implements Serializable {
        public Integer errorCode;
        public String errorText;
        public String path;
        //安装是否成功
        public boolean success;
    }

    /**
     * currentSize and totalSize are boxed Longs that may be null, while progress is a plain int
     * that defaults to 0. VINDatabaseState.downloadState reuses this type.
     */
    public static class DownloadProgressResult implements Serializable {
        public String url;
        public Long currentSize;
        public Long totalSize;
        public int progress;
        public String owner;
    }

    public static class SelfTestItemResult implements Serializable {
        //自检项
        public int item;
        //自检结果(true 成功)
        public boolean state;
    }

    public static class VinVehicleInfo implements Serializable {
        //识别的VIN码
        public String vin;
        //该VIN关联的套餐
        public List<VinVehicleInfoItem> items;
        //结果：非 0 表示识别VIN失败
        public int errorCode;

        /**
         * One package linked to a VIN. toString writes it as a JSON object with isNegation as a
         * bare number and the three strings quoted.
         */
        public static class VinVehicleInfoItem implements Serializable {
            //套餐编码
            public String packageCode;
            //名称
            public String vehicleName;
            public String category;
            public int isNegation;

            @Override
            public String toString() {
                // Locale.ENGLISH keeps %d in ASCII digits on any device locale. A null string
                // field comes out through %s as the quoted word "null", not as JSON null.
                return String.format(Locale.ENGLISH, "{\"packageCode\":\"%s\",\"vehicleName\":\"%s\",\"category\":\"%s\", \"isNegation\":%d}",
                        packageCode, vehicleName, category, isNegation);
            }

            /**
             * Example: two items give [{...},{...}], a null list gives the bare token null, and an
             * empty list gives [].
             */
            public static String toJsonArrayString(List<VinVehicleInfoItem> itemList) {
                if (itemList == null) {
                    return "null";
                }

                if (itemList.size() == 0) {
                    return "[]";
                }

                String result = "[";
                Iterator<VinVehicleInfoItem> iterator = itemList.iterator();
                while (iterator.hasNext()) {
                    VinVehicleInfoItem item = iterator.next();
                    result += item.toString() + ",";
                }

                // The list is non-empty here, so the loop always left a trailing comma, and this
                // cuts it off the last item.
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }

                result += "]";
                return result;
            }
        }

        @Override
        public String toString() {
            // items is inserted unquoted because toJsonArrayString already returns JSON text, or
            // the bare token null for a null list.
            return String.format(Locale.ENGLISH, "{\"vin\":\"%s\",\"items\":%s}",
                    vin, VinVehicleInfoItem.toJsonArrayString(items));
        }
    }

    /**
     * The classes from here through ECUDataUserScoreResult extend existing models and only add
     * error fields, so one object carries both the model data and the error.
     */
    public static class EcuDataLocalResult extends EcuDataLocalModel {
        //错误码(0 -- 成功 ; 其它失败)
        public int errorCode;
        //错误原因
        public String errorText;
    }

    public static class ECUDataListFileResult extends ListFileResult {
        //错误码(0 -- 成功 ; 其它失败)
        public int errorCode;
        //错误原因
        public String errorText;
    }

    public static class ECUQCDataListFileResult extends ECUDataListResult {
        //错误码(0 -- 成功 ; 其它失败)
        public int errorCode;
        //错误原因
        public String errorText;
    }

    /**
     * Adds only errorCode, with no error text, unlike its neighbours.
     */
    public static class BluetoothDeviceScanResult extends UserProfile.FavouriteBluetoothDevice {
        public int errorCode;
    }

    public static class ECUDataUserScoreResult extends UserScoreResult{
        public int errorCode;
        public String errorText;
    }

    public static class ECUDataUpdataResult implements Serializable{
        public int errorCode;
        public String errorText;
        //数据Json字符串
        public String data;
    }

    public static class RestApiResult implements Serializable {
        public String url;
        public int errorCode;
        public String errorText;
        public String data;
    }

    public static class SendMailResult implements Serializable {
        public boolean state;//发送结果

        //错误码
        public int errorCode;

        //错误原因
        public String errorText;
    }

    /**
     * Adds no fields of its own; Serializable is already inherited from SendMailResult.
     */
    public static class UploadVinResult extends SendMailResult implements Serializable {
    }

    public static class ExternalApp implements Serializable {
        public String packageName;
        public String url;
        public String appId;
    }

    public static class ApplicationMessage implements Serializable {
        public static final String MESSAGE_TYPE_TOAST   = "TOAST";    //toast 消息
        public static final String MESSAGE_TYPE_EXITING = "EXITING";  //退出应用

        //消息类型
        public String msgType;

        //文本消息(TOAST 消息)
        public String toastText;
    }

    /**
     * UpdateResult and ActivateResult hold the same two fields under different type names, so a
     * receiver tells them apart by event code.
     */
    public static class UpdateResult implements Serializable {
        //错误码(0 -- 成功 ; 其它失败)
        public int errorCode;
        //错误原因
        public String errorText;
    }

    public static class ActivateResult implements Serializable {
        //错误码(0 -- 成功 ; 其它失败)
        public int errorCode;
        //错误原因
        public String errorText;
    }
}
