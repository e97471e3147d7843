/*
 * Collects crash-reporting settings through chainable setters, with defaults set in the
 * constructor, and applies them to the CrashReport SDK in initialize. initialize builds a
 * UserStrategy from the channel, report delay and current process, pushes any stored user data and
 * the debug flag, and then starts crash reporting. Settings changed after initialize are not
 * applied by this class. It also wraps the SDK's test crashes and reads a process name from /proc.
 */
package com.draronex.bugm;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class BuglyApplication {

    private Context context;
    private String appId;
    private boolean isDebug;
    private String channel;
    private long startDelay;
    private HashMap<String, String> userData;

    /**
     * 创建 Bugly 管理对象
     * @param context 上下文对象
     * @param appId Bugly 应用程序的ID
     */
    public BuglyApplication(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // A null or empty appId falls back to a placeholder string.
        if(TextUtils.isEmpty(appId)) {
            this.appId = "YOUR_BUGLY_APP_ID";
        }
        isDebug = false;
        channel = "Master";
        // Default report delay is 10 seconds, expressed in milliseconds: 10 × 1000 = 10000.
        startDelay = 10L * 1000;
        userData = new HashMap<String, String>();
    }

    /**
     * 加载到Bugly平台
     */
    public void initialize() {
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        if(!TextUtils.isEmpty(channel)) {
            strategy.setAppChannel(channel); //设置渠道
        }
        strategy.setAppReportDelay(startDelay); //设置上报延迟
        // Uploading is enabled only when the current process name equals the package name, which
        // is the main process. It is also enabled when the name could not be read and is null.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // User data is pushed before initCrashReport, so the stored entries are registered ahead
        // of initialization.
        if(userData != null && userData.size() > 0) {
            Iterator<String> keys = userData.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                CrashReport.putUserData(context, key, userData.get(key));
            }
        }
        CrashReport.setIsDevelopmentDevice(context, isDebug); //设置是否为开发设备
        // Initialization comes last so the strategy and development flag set above are already in
        // place.
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
    }
    /**
     * 设置 AppID
     * @param appId 应用程序的ID
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication setAppID(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * 设置是否为 Debug 模式
     * @param isDebug true-调试模式，false-正式版本
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication isDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    /**
     * 设置版本渠道定义
     * @param channel 渠道版本字符串
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * 设置应用上报延迟启动时间
     * @param startDelay 启动延迟的毫秒时间
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    /**
     * 设置离线日志场景标签
     * @param tag 标签的标识
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication setSceneTag(int tag) {
        CrashReport.setUserSceneTag(context, tag);
        return this;
    }

    /**
     * 设置离线日志标签为自动生成
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication setSceneTagAuto() {
        CrashReport.setUserSceneTag(context, 144687);
        return this;
    }

    /**
     * 添加用户自定义数据,最好用英文，数量只能为10个，多余的会过滤掉
     * @param key 关键字
     * @param value 值
     * @return BuglyApplication 当前实例
     */
    public BuglyApplication upsertUserData(String key, String value) {
        // The key is upper-cased first, so "user" and "USER" map to the same entry.
        key = key.toUpperCase();
        if(!TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value)) {
            // The size check caps the map at 10 keys. With 9 keys a new one is still added,
            // reaching 10. With 10 keys a new key is dropped, but an existing key is still
            // overwritten.
            if(userData.size() <= 9 || userData.containsKey(key)) {
                userData.put(key, value);
            }
        }
        return this;
    }

    //region ======================  崩溃测试 =========================

    /**
     * 测试模拟Java层面崩溃，这个只是为了测试Bugly可以正常监控崩溃
     */
    public void triggerJavaCrash() {
        CrashReport.testJavaCrash();
    }

    /**
     * 测试模拟C++层面崩溃，这个只是为了测试Bugly可以正常捕获C++层面异常
     */
    public void triggerNativeCrash() {
        CrashReport.testNativeCrash();
    }

    /**
     * 测试模拟ANR的异常，这个只是为了测试Bugly可以正常捕获ANR异常
     */
    public void triggerANRCrash() {
        CrashReport.testANRCrash();
    }

    //endregion

    /**
     * 读取进程的名称
     * @param pid 进程的ID
     * @return 返回进程名称
     */
    @SuppressWarnings("ConstantConditions")
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline ends with NUL bytes, and String.trim strips characters up to U+0020, NUL
                // included, so only the bare name remains.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
