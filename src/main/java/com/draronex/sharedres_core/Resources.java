/*
 * Resource type IDs: built-in types use 2021 to 2023, and user-defined types start at 3000.
 */
package com.draronex.sharedres_core;

/**
 * 描述：资源常量。
 */
public final class Resources {

    public static final int RESOURCE_USER_BASE = 3000; // 资源ID起始值

    public static final int RESOURCE_BLUETOOTH = 2021; // 蓝牙资源ID

    public static final int RESOURCE_NETWORK = 2022; // 网络资源ID

    public static final int RESOURCE_PLACEHOLDER = 2023; // 版本占位类型，本身不是资源。
}
