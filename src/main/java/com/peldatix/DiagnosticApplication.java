/*
 * Builds the shared ApplicationEnvironment at process start and keeps ActivityManager in step with
 * activity lifecycles. onCreate sets up logging, multidex, lifecycle tracking, ContextHolder and
 * the environment, in that order. getEnvironment and getEnvironmentBuilder return null until
 * onCreate has run. releaseResource stops the builder's network watch and is called from
 * onTerminate.
 */
package com.peldatix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.draronex.diagnostic.fwcom.ActivityManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.legacycore.PrintLogUtils;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.ApplicationEnvironmentBuilder;

import org.apache.cordova.CallbackContext;

public class DiagnosticApplication extends Application {
    private ApplicationEnvironment environment;
    private ApplicationEnvironmentBuilder environmentBuilder;
    /**
     * It is static and public, so any code in the process can read or replace it; nothing in this
     * class assigns it.
     */
    public static CallbackContext callbackContext;

    public ApplicationEnvironment getEnvironment() {
        return this.environment;
    }

    public ApplicationEnvironmentBuilder getEnvironmentBuilder() {
        return this.environmentBuilder;
    }

    boolean isActivityPaused = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void onCreate() {
        super.onCreate();
        // isLoggable returns BuildConfig.DEBUG for every priority and tag, so Logger output is all
        // on or all off; with DEBUG false nothing is printed.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return BuildConfig.DEBUG;
            }
        });
        MultiDex.install(this);
        registerActivity();
        ContextHolder.init(this);
        // The builder is kept in a field because releaseResource later needs it to stop network
        // watching.
        environmentBuilder = new ApplicationEnvironmentBuilder(this.getApplicationContext());
        environment = environmentBuilder.buildEnvironment();
        // The environment must exist before the thread below starts, since that thread reads it.
        environment.setDebug(BuildConfig.DEBUG);

        // The model profile query runs off the main thread and its return value is discarded, so
        // only its side effects matter.
        Thread thread = new Thread(() -> {
            environment.getSettings().getModelProfile().getSupportUMengSDK();
        });
        thread.start();
    }

    public void onTerminate() {
        releaseResource();
        super.onTerminate();
    }

    public void releaseResource() {
        // The null check covers a call made before onCreate has created the builder.
        if(environmentBuilder!=null) {
            environmentBuilder.stopWatchNetworkState();
        }
    }

    private void registerActivity(){
        // ActivityManager's list follows the framework callbacks: an activity is added on create,
        // made current on resume and removed on destroy. Every log line is gated on
        // PrintLogUtils.isPrint.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.i("Lifecycle", "-----on activity created: " + activity.getClass().getSimpleName() + ", " + activity);
                }
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.i("Lifecycle", "-----on activity started: " + activity.getClass().getSimpleName() + ", " + activity);
                }

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.i("Lifecycle", "-----on activity resumed: " + activity.getClass().getSimpleName() + ", " + activity);
                    // The activity list is dumped only when printing is enabled, and before the
                    // resumed activity is made current.
                    ActivityManager.getInstance().showActivities();
                }
                ActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.e("Lifecycle", "-----on activity paused: " + activity.getClass().getSimpleName() + ", " + activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.e("Lifecycle", "-----on activity stopped: " + activity.getClass().getSimpleName() + ", " + activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.w("Lifecycle", "-----on activity save instance state: " + activity.getClass().getSimpleName() + ", " + activity);
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (PrintLogUtils.getInstance().isPrint()) {
                    Log.e("Lifecycle", "-----on activity destroyed: " + activity.getClass().getSimpleName() + ", " + activity);
                }
                ActivityManager.getInstance().removeActivity(activity);
            }
        });
    }
}
