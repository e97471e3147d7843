/*
 * Holds the set of sibling product process names and kills those running in the background. The
 * names sit in a static list filled once when the class loads. getInstance hands out a lazily
 * created singleton, but every instance reads and changes that same static list. closeOtherProcess
 * walks the running processes; for each listed one not in the foreground, it asks ActivityManager
 * to stop it and then kills its pid.
 */
package com.peldatix;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ProductConfigList {

    public static final String DIAGNOSISID = "com.peldatix";
    public static final String OVERSEAID = "com.oversea.diagnosis";
    public static final String E2ID = "com.peldatix.E2";
    public static final String ECUFLASHID = "com.peldatix.ECUFLASH";
    public static final String SCANTECHID = "com.ralmezo.Scantech";

    public static final String i80PROID = "com.ralmezo.i80PRO";
    public static final String KT800DLITEID = "com.ralmezo.KT800DLITE";

    public static final String A30UKID = "com.ralmezo.A30UK";
    public static final String D7ID = "com.ralmezo.D7";
    public static final String H6ID = "com.ralmezo.H6";
    public static final String H6PROID = "com.ralmezo.H6PRO";
    public static final String H6DID = "com.ralmezo.H6D";
    public static final String H6DPROID = "com.ralmezo.H6DPRO";
    public static final String H6DPHONEID = "com.ralmezo.H6DPHONE";
    public static final String H6PROMasterID = "com.ralmezo.H6PROMaster";


    /**
     * Same value as DIAGNOSISID, so the list holds this name twice; contains is unaffected.
     */
    public static final String PS80PROID = "com.peldatix";


    public static final String ASD60ID = "com.ralmezo.ASD60";

    private static ProductConfigList productConfigList = null ;

    // process names of the products that may be closed
    private static final List<String> productConfigLists = new ArrayList<>();
    static {
        productConfigLists.add(A30UKID) ;

        productConfigLists.add(D7ID) ;
        productConfigLists.add(H6ID) ;

        productConfigLists.add(OVERSEAID) ;
        productConfigLists.add(SCANTECHID) ;

        productConfigLists.add(H6DID);
        productConfigLists.add(H6DPROID);
        productConfigLists.add(H6PROID);
        productConfigLists.add(H6PROMasterID);
        productConfigLists.add(H6DPHONEID);

        productConfigLists.add(DIAGNOSISID) ;
        productConfigLists.add(PS80PROID) ;
        productConfigLists.add(i80PROID);
        productConfigLists.add(ASD60ID);
        productConfigLists.add(ECUFLASHID);

        productConfigLists.add(KT800DLITEID);

        productConfigLists.add(E2ID);
    }

    public static ProductConfigList getInstance(){
        if(productConfigList == null){
            synchronized (ProductConfigList.class){
                if(productConfigList == null){
                    productConfigList = new ProductConfigList();
                }
            }
        }
        return productConfigList ;
    }

    /**
     * Returns the live static list itself, so adding or removing through it, like reset, changes
     * what closeOtherProcess matches for the whole process.
     */
    public List<String> getProductConfigList(){
        return productConfigLists ;
    }

    public boolean isExistsProcess(String processName ){
        return productConfigLists.contains(processName);
    }

    /**
     * Clears the shared list, after which isExistsProcess is false for every name and
     * closeOtherProcess kills nothing until entries are added again.
     */
    public void reset(){
        productConfigLists.clear();
    }

    public void closeOtherProcess(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){

            // Only IMPORTANCE_FOREGROUND exactly counts as running; a visible or service process
            // is treated as background and can be killed.
            boolean isForeground =  appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

            Log.i("closeOtherProcess", ">>>>>>"+appProcess.processName+",pid:"+appProcess.pid +" is runing :"+ isForeground);

            if(!isForeground&&getInstance().isExistsProcess(appProcess.processName)){
                // Each kill sits in its own try, so a failure of killBackgroundProcesses still
                // lets killProcess run.
                try{
                    am.killBackgroundProcesses(appProcess.processName);
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    android.os.Process.killProcess(appProcess.pid);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
