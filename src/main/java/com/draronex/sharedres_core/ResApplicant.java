/*
 * Client of a shared-resource service reached through Android service binding. bind() binds to the
 * holder package by action, and once ServiceConnector reports the connection the client registers
 * under its id with a ResApplicantProxy; only then is it marked connected, so resource calls reach
 * the server. Connection, disconnection, death and server events are passed on to every added
 * listener. If binding fails in an app that is not the holder, the client enters dummy mode: it
 * records locks locally, waits for a service-start broadcast, rebinds from a background thread and
 * replays the recorded locks once connected.
 */
package com.draronex.sharedres_core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述：资源使用请求客户端。
 */
public class ResApplicant implements IResApplicantEventHandler{

    private final static String TAG = "ResApplicant";

    private Context context;
    private IResServer service;
    private List<IResApplicantEventHandler> callbacks;
    /**
     * Set only from the registration result in onResServiceConnected and cleared in
     * onResServiceDisconnected; each resource call checks it before using service.
     */
    private AtomicBoolean isConnected;
    private ResApplicantProxy proxy;
    private ServiceConnector connector;
    private String serviceAction, id;
    private String serviceHolderPackageName;
    private boolean isServiceHolder;
    private boolean isInDummyMode;
    private ResServiceStartReceiver  serviceStartReceiver;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Types locked while waiting in dummy mode; null until the first enterDummyMode.
     */
    private List<Integer> holdedResIds;

    public ResApplicant(Context cxt){
        context = cxt;
        callbacks = new CopyOnWriteArrayList<IResApplicantEventHandler>();
        serviceAction = "com.draronex.service.SHARED_RES";
        isConnected = new AtomicBoolean(false);
        proxy = new ResApplicantProxy(this);
        connector = new ServiceConnector(this);
        // An appId meta-data value above 0 gives the same id on every run; if it is missing,
        // unparsable or 0, each instance gets a new random UUID.
        long configId = getClientId(context);
        if (configId > 0) {
            id = String.valueOf(configId);
        } else {
            id = UUID.randomUUID().toString();
        }
        checkServiceHolder();

    }

    /**
     * With server-package meta-data the app binds to that package and is not the holder; without
     * it, it binds to its own package and counts as the holder, which keeps bind() from entering
     * dummy mode.
     */
    private void checkServiceHolder(){

        String packageName = getServiceAppPackageName(context);
        if(!TextUtils.isEmpty(packageName)){
            isServiceHolder = false;
        }
        else{
            isServiceHolder = true;
            packageName = getPackageName(context);
        }

        serviceHolderPackageName = packageName;
    }

    /**
     * 添加事件监听器，该回调函数必须是对象。
     * @param eventHandler 事件回调
     */
    public void addEventListener(IResApplicantEventHandler eventHandler){

        // The lock makes the contains check and the add one step, so a handler is never added
        // twice; null is ignored.
        synchronized (callbacks){
            if(eventHandler != null && !callbacks.contains(eventHandler)){
                callbacks.add(eventHandler);
            }
        }
    }

    /**
     * 移除事件监听器。
     * @param eventHandler 事件回调
     */
    public void removeEventListener(IResApplicantEventHandler eventHandler){

        synchronized (callbacks){
            if(eventHandler != null && callbacks.contains(eventHandler)){
                callbacks.remove(eventHandler);
            }
        }
    }
    /**
     * Iterates over a copy-on-write snapshot, so listeners can be added or removed during
     * dispatch; an exception from one listener is dropped and the rest are still called, as in the
     * three trigger methods below.
     */
    private void triggerResServerEvent(String eventFrom, int type, int event, String extra){

        for(IResApplicantEventHandler eventHandler: callbacks){
            try{
                eventHandler.onResServerEvent(eventFrom, type, event,extra);
            }
            catch (Exception ex){
                continue;
            }
        }
    }

    private void triggerResServiceConnected(IResServer service){

        for(IResApplicantEventHandler eventHandler: callbacks){
            try{
                eventHandler.onResServiceConnected(service);
            }
            catch (Exception ex){
                continue;
            }
        }
    }

    private void triggerResServiceDeath(ComponentName componentName){

        for(IResApplicantEventHandler eventHandler: callbacks){
            try{
                eventHandler.onResServiceDeath(componentName);
            }
            catch (Exception ex){
                continue;
            }
        }
    }

    private void triggerResServiceDisconnected(ComponentName componentName){

        for(IResApplicantEventHandler eventHandler: callbacks){
            try{
                eventHandler.onResServiceDisconnected(componentName);
            }
            catch (Exception ex){
                continue;
            }
        }
    }

    /**
     * 连接服务端。
     * @return 是否连接成功。
     */
    public boolean bind(){

        if(isConnected.get()){
            return true;
        }

        // True only means bindService accepted the request; isConnected turns true later, when
        // onResServiceConnected registers with the server.
        boolean result = doBind();
        // Dummy mode is entered once; a failed rebind from the dummy-mode thread keeps the current
        // mode.
        if(!result && !isServiceHolder && !isInDummyMode){
            enterDummyMode();
        }

        return result;
    }

    /**
     * 断开与服务端的连接。
     */
    public void unbind(){

        if(isConnected.get()){
            try {
                if (service != null) {
                    service.unregisterApplicant(id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Takes the same path as a lost connection: service is cleared, the binding released
            // and listeners told, with a null component name.
            onResServiceDisconnected(null);
        }
        else{
            // A bind still waiting for its connection is released, so it never connects.
            doUnbind();
        }

        // Leaving dummy mode also discards any locks recorded while waiting.
        if(isInDummyMode){
            exitDummyMode();
        }
    }

    /**
     * 注册资源。
     * @param type 资源类型。
     * @param count 资源数量。
     * @return 操作结果。
     */
    public int registerResource(int type, int count){

        // 2 means not connected, 3 a failed remote call; otherwise the server's own result is
        // returned.
        if(!isConnected.get()){
            return 2;
        }

        try {
            return service.registerResource(id, type, count);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 3;
    }

    /**
     * 注销向服务端注册的类型为type的资源。
     * @param type 资源类型。
     * @return 操作结果。
     */
    public int unregisterResource(int type){

        if(!isConnected.get()){
            return 4;
        }

        try {
            return service.unregisterResource(id, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 5;
    }

    /**
     * 向服务端申请使用资源type。
     * @param type 资源类型。
     * @param timeout 申请超时时间，毫秒。
     * @return 申请结果。
     */
    public int lockResource(int type, long timeout){

        // While waiting in dummy mode the type is recorded once, to be registered and locked after
        // connecting; 3 is still returned, since nothing is held yet.
        if(!isConnected.get()){
            if(isInDummyMode){
                synchronized (holdedResIds){
                    if(!holdedResIds.contains(type)){
                        holdedResIds.add(type);
                    }
                }
            }

            return 3;
        }

        try {
            return service.lockResource(id, type, timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 4;
    }

    /**
     * 对已锁定的资源type进行解锁。
     * @param type 资源类型。
     * @return 操作结果。
     */
    public int unlockResource(int type){


        // In dummy mode a recorded lock is just forgotten; remove(Integer.valueOf) removes the
        // value, not an index.
        if(!isConnected.get()){

            if(isInDummyMode){
                synchronized (holdedResIds){
                    if(holdedResIds.contains(type)){
                        holdedResIds.remove(Integer.valueOf(type));
                    }
                }
            }

            return 1;
        }

        // 0 once the remote call returns, 2 if it throws.
        try {
            service.unlockResource(id, type);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 2;


    }

    /**
     * 发送自定义事件。
     * @param type 资源类型。
     * @param event 事件。
     * @param extra 事件附加字符串参数。
     * @return 操作结果。
     */
    public int broadcastEvent(int type, int event, String extra){

        if(!isConnected.get()){
            return 1;
        }

        try {
            service.broadcastEvent(id, type, event, extra);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public void onResServerEvent(String eventFrom, int type, int event, String extra) throws RemoteException {
        triggerResServerEvent(eventFrom, type, event, extra);
    }

    @Override
    public void onResServiceConnected(IResServer service) {

        this.service = service;

        boolean registerOk = false;
        try {
            // The server is given the proxy, through which its events come back into
            // onResServerEvent.
            registerOk = service.registerApplicant(id, proxy);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // If registration is refused or fails, the client stays disconnected, the binding is
        // released and listeners hear of no connection.
        isConnected.set(registerOk);

        if(!registerOk){
            doUnbind();
        }
        else{

            // isConnected is already true, so the replayed calls reach the server: for example,
            // types 2021 and 2022 recorded while waiting are each registered with count 1 and
            // locked with a 60000 ms timeout, in recorded order.
            if(isInDummyMode){

                synchronized (holdedResIds) {

                    for(int res : holdedResIds){
                        registerResource(res, 1);
                        lockResource(res, 60000);
                        Log.d(TAG, "register and lock res "+res+" which locked in dummy mode.");
                    }

                    holdedResIds.clear();
                }

                exitDummyMode();
            }

            triggerResServiceConnected(this.service);
        }
    }

    @Override
    public void onResServiceDeath(ComponentName componentName) {
        triggerResServiceDeath(componentName);
    }

    @Override
    public void onResServiceDisconnected(ComponentName componentName) {

        // The binding is released even after a service death, so a later bind() starts a fresh
        // one.
        service = null;
        doUnbind();

        // Listeners hear of a disconnect only if the client was registered, so a repeated call
        // notifies no one.
        if(isConnected.get()){
            isConnected.set(false);
            triggerResServiceDisconnected(componentName);
        }
    }

    private boolean doBind(){

        // ACTION_VIEW is replaced by serviceAction when that is non-empty; setting the package
        // makes the intent explicit to the holder.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(!TextUtils.isEmpty(serviceAction)){
            intent.setAction(serviceAction);
        }

        intent.setPackage(serviceHolderPackageName);
        boolean bindok = false;
        try {

            // On a false result the connector is still unbound to release the request; an
            // exception, such as a refused binding, is printed and reported as false.
            bindok = context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
            if(!bindok){
                doUnbind();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return bindok;
    }

    private void doUnbind(){

        // unbindService throws IllegalArgumentException for a connector that is not bound; it is
        // only printed, so callers need not track whether a binding exists.
        try {
            context.unbindService(connector);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // 服务未启动时记录锁定的资源，收到服务启动广播后重新连接
    private void enterDummyMode(){
        if(holdedResIds == null){
            holdedResIds = new ArrayList<Integer>();
        }

        isInDummyMode = true;
        registerReceiver();

        // A new thread is started on each entry; its handler runs bind() when the start broadcast
        // arrives.
        handlerThread = new HandlerThread("$raht");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()){

            @Override
            public void handleMessage(Message message){
                // Checked again because dummy mode may have ended between the broadcast and this
                // message.
                if(isInDummyMode){
                    bind();
                }
            }
        };

        Log.d(TAG, "enter dummy mode.");
    }

    private void exitDummyMode(){

        holdedResIds.clear();
        isInDummyMode = false;
        unregisterReceiver();
        // quitSafely lets messages already due run before the thread stops.
        handlerThread.quitSafely();

        Log.d(TAG, "exit dummy mode.");

    }

    class ResServiceStartReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context c, Intent i){

            Log.d(TAG, "shared-res service start now.");

            // The broadcast arrives on the main thread, and the rebind is handed to the dummy-mode
            // thread; a broadcast after exit is ignored.
            if(isInDummyMode){
                handler.sendEmptyMessage(0);
            }

        }
    }


    private void registerReceiver() {
        serviceStartReceiver = new ResServiceStartReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sharedres.service.start.ACTION");
        context.registerReceiver(serviceStartReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(serviceStartReceiver);
    }

    /**
     * A missing key turns into the text "null", whose parse throws, and missing meta-data throws
     * too; both are caught and 0 is returned.
     */
    public static long getClientId(Context context) {
        long appId = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get("appId");
            String valueStr = String.valueOf(value);
            if (valueStr != null && !TextUtils.isEmpty(valueStr)) {
                appId = Long.valueOf(valueStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    public static String getClientNotifyAction(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get("notifyAction");
            return String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the key is absent or the lookup throws, which makes checkServiceHolder
     * treat this app as the holder.
     */
    public static String getServiceAppPackageName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get("sharedres.server.packagename");
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

}
