/*
 * Wraps HostapdService in one shared object for a virtual hotspot link and registers itself as
 * that service's result listener. openVirtualWiFi blocks the caller on ThreadWaitUtils until
 * onHostConnected, onBindSucceed or onError calls Notify. A serial number read from a local file
 * decides whether sendSN must run. Bind outcomes go to IVDIBindResult, lost links to
 * ISocketConnectState, and sendBroadcast queries BroadcastClient for an IP.
 */
package com.draronex.diagnostic.fwcom.socket;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ThreadWaitUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SocketService implements HostapdService.IHostapdResult {
    private static String TAG = "SocketService";
    private BroadcastClient broadcastClient = null;
    private BroadcastResponse response = null;
    private HostapdService hostapdService = null;
    private ISocketConnectState connectState;
    private IVDIBindResult bindResult;
    private static SocketService service = null;
    private String serialNo;

    /**
     * Handing this object to setHostapdResult is how the callback methods below get called.
     */
    private SocketService() {
        broadcastClient = new BroadcastClient();
        hostapdService = HostapdService.getInstance();
        hostapdService.setHostapdResult(this);
    }

    public void setConnectState(ISocketConnectState connectState) {
        this.connectState = connectState;
    }

    public void bindSerialNo(String serialNo) {
        hostapdService.setSerialNo(serialNo);
    }

    public static SocketService getInstance() {
        if (service == null) {
            synchronized (SocketService.class) {
                if (service == null) {
                    service = new SocketService();
                }
            }
        }
        return service;
    }

    /**
     * Counts every interface the system lists; a SocketException yields 0, which openVirtualWiFi
     * treats as unsupported.
     */
    public int getNetworkInterfaces() {
        try {
            return Collections.list(NetworkInterface.getNetworkInterfaces()).size();
        } catch (SocketException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void doConnect() {
        if (!hostapdService.Connected())
            hostapdService.start();
    }

    public void setVDIBindResult(IVDIBindResult result) {
        this.bindResult = result;
    }

    /**
     * Returns whether the host link is up once the wait ends, not whether binding worked; the bind
     * outcome reaches result. Example: the link is up and the local serial equals the service's,
     * so nothing is sent and true returns at once.
     */
    public boolean openVirtualWiFi(IVDIBindResult result) {
        if (getNetworkInterfaces() <= 1) {
            Log.d(TAG, "当前设备不支持打开虚拟热点...");
            return false;
        }
        bindResult = result;
        if (!hostapdService.Connected()) {
            hostapdService.start();
            // Blocks until onHostConnected finds a matching serial or onBindSucceed or onError
            // calls Notify.
            ThreadWaitUtils.getInstance().Wait();
        } else {
            String sn = BocshFileUtils.readLocalSerialNo();
            // An empty local serial, or one that differs from the service's, triggers sendSN, and
            // the thread waits for the bind callback.
            if (TextUtils.isEmpty(sn) || !sn.equals(hostapdService.getSerialNo())) {
                hostapdService.sendSN();
                ThreadWaitUtils.getInstance().Wait();
            }
        }
        return hostapdService.Connected();
    }

    public String getSerialNo() {
        if (hostapdService.Connected())
            return hostapdService.getSerialNo();
        else
            return null;
    }

    public void closeVirtualWiFi() {
        if (hostapdService.Connected())
            hostapdService.unbind();
    }

    public void closeSocket() {
        if (hostapdService.Connected())
            hostapdService.close();
    }

    @Override
    public void onHostConnected() {
        Log.d(TAG, "连接本地服务成功...");
        String sn = BocshFileUtils.readLocalSerialNo();
        if (!TextUtils.isEmpty(sn) && sn.equals(hostapdService.getSerialNo())) {
            ThreadWaitUtils.getInstance().Notify();
        } else {
            hostapdService.sendSN();
        }
    }

    @Override
    public void onBindSucceed() {
        Log.d(TAG, "绑定成功！！！...");
        // Notify comes before the listener, so the blocked openVirtualWiFi caller is freed even if
        // the listener is slow or throws.
        ThreadWaitUtils.getInstance().Notify();
        if (bindResult != null) bindResult.onBindResult(true);
    }

    @Override
    public void onError() {
        Log.d(TAG, "绑定错误!!!");
        ThreadWaitUtils.getInstance().Notify();
        if (bindResult != null) bindResult.onBindResult(false);
    }

    /**
     * Like onDisconnect, this reports false; nothing here ever reports true to connectState.
     */
    @Override
    public void onUnConnected() {
        if (connectState != null) {
            connectState.onConnectState(false);
        }
    }

    @Override
    public void onDisconnect() {
        if (connectState != null) {
            connectState.onConnectState(false);
        }
    }

    /**
     * Keeps the reply in response and returns it even when it is null or has no IP, so callers
     * must check getIp().
     */
    public BroadcastResponse sendBroadcast() {
        Log.e(TAG, "开始发送广播...");
        response = broadcastClient.sendBroadcast();
        if (response != null && !TextUtils.isEmpty(response.getIp())) {
            Log.d(TAG, "获取ip地址成功:" + response.getIp());
        } else {
            Log.e(TAG, "获取ip地址失败通讯失败");
        }
        return response;
    }
}
