/*
 * Describes the login reply: account status codes, account and contact details, the devices bound
 * to the account, and the service set with its trial period. Nested types hold each device and
 * each service set instance. isAuthorizationExpires works out expiry from this data alone, with no
 * network call, by comparing the hours between ServiceSet.RegTime and LastLogin against TrialDays.
 */
package com.draronex.dcloud.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录接口，返回结果实体
 *
 */
public class LoginServiceResult extends PadCloudWebServiceResult implements Serializable {

    // -----------------------------------帐号有效性检查------------------------------------
    /// <summary>
    /// 帐号状态：正常
    /// </summary>
    public static final int LOGIN_STATUS_NORMAL = 0;
    /// <summary>
    /// 帐号状态：账户未激活
    /// </summary>
    public static final int LOGIN_STATUS_ACCOUNT_NOT_ACTIVATED = 1;
    /// <summary>
    /// 帐号状态：密码不匹配
    /// </summary>
    public static final int LOGIN_STATUS_ACCOUNT_NOT_MATCHED = 2;
    /// <summary>
    /// 帐号状态：账户异常
    /// </summary>
    public static final int LOGIN_STATUS_ACCOUNT_EXCEPTION = 3;
    /// <summary>
    /// 帐号状态：未知异常
    /// </summary>
    public static final int LOGIN_STATUS_UNKNOWN_EXCEPTION = 4;

    /**
     * 更新地址。
     */
    public String ServerCode;

    /**
     * 升级服务器地址。
     */
    public String UpgradeServer;

    /**
     * 产品文化信息。
     */
    public String ProductCultureInfo;

    /// <summary>
    /// 登录状态
    /// </summary>
    public int Status;
    /**
     * 设备序列号
     */
    public String SerialNo;

    /**
     * 设备所有下载信息
     */
    public Device[] AllDevices;

    /**
     * 设备型号信息
     */
    public static class Device {
        public Boolean PCTool;

        /**
         * 激活时间。
         */
        public Date ActiveTime;

        public String SerialNo;

        /**
         * 产品时间。
         */
        public Date ProductTime;

        /**
         * 产品编号
         */
        public String PID;

        /**
         * 特殊编码。
         */
        public String Characters;

        /**
         * 设备序列号
         */
        public String DeviceId;

        public String ActiveCode;

        /**
         * 工具类型。
         * "CRP129IPAD","CRP129IPADIO","CRP129LE","CRP129E","CRP129F","PK3","PK5","PK6","CRP129","UIA","CABTYPEC","APP"
         */
        public String DeviceType;

        /**
         * 设备名称（个人创建的名称）
         */
        public String DeviceName;

        /**
         * 所属组织ID
         */
        public String OrgID;

        /**
         * 工具软件版本号
         */
        public String AppVersion;

        /**
         * 工具OS版本号
         */
        public String OSVersion;

        /**
         * 帐号ID。
         */
        public String AccountName;

        /**
         * 是否使用服务期。
         */
        public Boolean ServiceSet;
    }

    // <userAccount>.<Ticket>.<productID>.<Timestamp>.<supportedSNID>.<UserRight>.<country>.<UserClass>.<商家代码>.<附加信息1>.<附加信息N>
    public String AccountName;

    /**
     * 单位：毫秒
     */
    public long Timestamp;

    /// <summary>
    /// 服务集合。
    /// </summary>
    public DevSvcSetConfig ServiceSet;
    public String Email;
    public Boolean EmailValid;
    public String Phone;
    public Boolean PhoneValid;
    /// <summary>
    /// 昵称
    /// </summary>
    public String NickName;
    /// <summary>
    /// 创建日期
    /// </summary>
    public Date CreateTime;
    /// <summary>
    /// 最后登录时间
    /// </summary>
    public Date LastLogin;
    /// <summary>
    /// 最后锁定（冻结）
    /// </summary>
    public Date LastLock;
    /// <summary>
    /// 公告信息。
    /// </summary>
    public Boolean HasNotice;
    /// <summary>
    /// 公告类型。
    /// </summary>
    public String NoticeTitle;
    /// <summary>
    /// 公告内容。对应的所有语言。
    /// </summary>
    public String[] NoticeContent;

    /**
     * 工具激活服务集合配置。
     */
    public static class DevSvcSetConfig implements Serializable {

        public String DevID;
        public Date RegTime;
        public Integer TrialDays;
        public ServiceSetInstance[] SvcSets;
        /**
         * Stays -1 unless the payload supplies a value, so -1 means the payload gave none.
         */
        public long ExpireDate = -1L;
    }

    /**
     * 工具激活服务集合实例。
     */
    public static class ServiceSetInstance implements Serializable {

        public String Name;

        public Date ActiveTime;
        public Date Deadline;

        public Boolean HaveZone;
        public String[] Zones;
        public Boolean IsZonesExcept;
        public Boolean HaveVehSoft;
        public String[] VehSofts;
        public Boolean IsVehSoftsExcept;

        public Boolean HaveSFunc;
        public String[] SFuncs;
        public Boolean IsSFuncsExcept;

        public Boolean HaveOBDII;
    }

    /**
     * Both flags keep fastjson from writing or reading this getter as an authorizationExpires
     * property, so it never travels with the JSON.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isAuthorizationExpires() {
        // With no service set there is nothing to expire, so the account counts as still
        // authorized.
        if (ServiceSet == null) {
            return false;
        }

        // A missing or non-positive registration time, or a non-positive Timestamp, is treated as
        // expired rather than guessed.
        if (ServiceSet.RegTime == null || ServiceSet.RegTime.getTime() <= 0 || Timestamp <= 0) {
            return true;
        }

        // Without a last login time there is no point to measure to, so this case also counts as
        // expired.
        if (LastLogin == null || LastLogin.getTime() <= 0) {
            return true;
        }

        // LastLogin, not the current clock, is the moment that elapsed time is measured to.
        long availableTime = LastLogin.getTime();
        long regTime = ServiceSet.RegTime.getTime();
        // Widened to long so trial * 24 and the hour count share one type.
        long trial = ServiceSet.TrialDays;

        // Hours left equal the trial hours minus the whole hours since registration, and the
        // division truncates. Example: TrialDays 7 with LastLogin 200.5 hours after RegTime gives
        // 168 - 200 = -32.
        long lastHour = ((trial * 24) - ((availableTime - regTime) / (60 * 60 * 1000)));
        // 免费试用的一个月
        if (lastHour <= 0 && trial != 30) {
            return true;
        }

        return false;
    }
}
