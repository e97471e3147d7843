package com.draronex.diagnostic.dpack.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.draronex.diagnostic.dpack.cache.sqlite.SqlitePackageCache;
import com.draronex.diagnostic.fwcom.io.FileUtils;

/**
 * Package cache that, when the given storage file exists, serves that file's data at once and then
 * moves it into SQLite storage on a background thread. Otherwise it falls back to plain SQLite
 * init.
 */
public class CompatablePackageCache extends SqlitePackageCache {

    private final static String TAG = "CompatablePackageCache";

    private String storageFileFullPath;
    private HandlerThread handlerThread;
    private UpgradeHandler handler;

    public String getStorageFileFullPath() {
        return storageFileFullPath;
    }

    private Context context;
    public CompatablePackageCache(String databaseFileFullPath, Context context){
        super(context);
        storageFileFullPath = databaseFileFullPath;
        this.context = context;
    }

    @Override
    public boolean init(){
        FilePackageCache filePackageCache = null;
        // Read under the storage lock, so a change being kept (which ends the move) is not missed.
        synchronized (SqlitePackageCache.class) {
            if (FileUtils.fileExists(storageFileFullPath)) {
                filePackageCache = new FilePackageCache(storageFileFullPath);
                filePackageCache.init();
            }
        }
        if(filePackageCache != null){

            // The file-backed database is adopted first, so reads work before the background save
            // finishes.
            setDatabase(filePackageCache.getDatabase());

            if(handlerThread == null){
                handlerThread = new HandlerThread("packdbugd$1");
                handlerThread.start();
                handler = new UpgradeHandler(handlerThread.getLooper());
            }

            // The handler never reads the message code. Any message runs one upgrade and then
            // stops the thread.
            handler.sendEmptyMessage(1987);
            return true;
        }
        else{
            return super.init();
        }
    }

    /**
     * Keeps a change in SQLite.
     */
    @Override
    protected boolean keep() {
        synchronized (SqlitePackageCache.class) {
            if (!save()) {
                return false;
            }
            // the database now holds everything the file held: the move is done
            if (FileUtils.fileExists(storageFileFullPath)) {
                moved();
            }
            return true;
        }
    }

    class UpgradeHandler extends Handler{

        public UpgradeHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message message){
            Log.d(TAG, "start to upgrade package cache database.");
            long start = System.currentTimeMillis();
            doUpgradeInThreadContext();
            long end = System.currentTimeMillis();
            Log.d(TAG, "upgrade package cache database end (spend time "+(end-start)+"ms).");

            // The thread and handler are cleared after one run, so a later init with the file
            // present starts a fresh thread.
            handlerThread.quit();
            handlerThread = null;
            handler = null;

        }
    }

    private void doUpgradeInThreadContext(){

        // Holding the database lock keeps other users out while save() runs. A file already
        // moved (by a kept change) is not moved again, which would put back what it held then.
        synchronized (getDatabaseLock()) {
            synchronized (SqlitePackageCache.class) {
                if (FileUtils.fileExists(storageFileFullPath) && save()) {
                    moved();
                }
            }
        }
    }

    /**
     * The flag is created and the source deleted only after a successful save, so a failed save
     * keeps the file for the next init. Example: "cache.json" gives "cache.flag".
     */
    private void moved() {
        FileUtils.createFile(storageFileFullPath.replace(".json", ".flag"));
        FileUtils.deleteFile(storageFileFullPath);
    }
}
