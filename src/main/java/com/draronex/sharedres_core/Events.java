/*
 * Event codes: built-in events are 100 and 101, and user-defined events are numbered from 1000.
 */
package com.draronex.sharedres_core;

/**
 * 描述：事件常量
 */
public final class Events {

    public static final int EVENT_USER_BASE = 1000; // 用户自定义事件使用基数

    public static final int EVENT_SERVICE_DESTROY = 100;    // 服务销毁时发出的事件

    public static final int EVENT_RESOURCE_UNLOCKED = 101;   // 资源解锁后发出的事件
}
