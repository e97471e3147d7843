package com.draronex.diagnostic.fwcom.net;

/**
 * Des:超时时间类型
 *
 */

public enum TimeoutType {
    // 定义不同的超时时间类型，每种类型对应一个秒数和描述
    T3S(3,"T3S"), //3秒
    T5S(5,"T5S"), //5秒
    T10S(10,"T10S"), //10秒
    T20S(20,"T20S"), //20秒
    T30S(30,"T30S"), //30秒
    T60S(60,"T60S"), //1分钟
    T90S(90,"T90S"); //90秒

    // 定义超时时间和类型的描述字符串
    public int timeout;
    /**
     * Key of OkHttpHelper's client cache, so it must stay unique for each constant.
     */
    public String type;

    // 构造函数，用于创建枚举值时初始化超时时间和类型
    TimeoutType(int timeout, String type) {
        this.timeout = timeout;
        this.type = type;
    }
}
