/*
 * Sets up process-wide state once at startup, before any activity is created. It loads the saved
 * landscape flag and installs a lifecycle callback that fixes each new activity's orientation. It
 * then publishes the singleton and creates the shared Bluetooth receiver. Of the callback methods,
 * only onActivityCreated acts; the rest are empty.
 */
package com.jalnevo.swiper1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.symevan.spp.BTReceiver;

import app.util.ScreenUtils;

import app.SwiperAppUtils;
import app.PreferenceStore;

public class MyApplication extends MultiDexApplication {
    public static MyApplication instance;
    public PreferenceStore preferenceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceManager = new PreferenceStore(MyApplication.this);
        // Read once here into a static flag that the callback below consults, so a later change to
        // the preference alone does not reach it. With no saved value the flag is false, and every
        // activity then starts in portrait.
        SwiperAppUtils.isLandscape = preferenceManager.getbooleanFromPreference("TABORIENTATION", false);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // When isRecordingVideo is set, no orientation is requested here. Otherwise
                // phones with the flag set get landscape, and tablets or phones without the flag
                // get portrait.
                if (!SwiperAppUtils.isRecordingVideo) {
                        if (!ScreenUtils.isTablet(activity) && SwiperAppUtils.isLandscape)
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        else
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Must come before the receiver creation below, which gets its context through getInstance
        // and would otherwise receive null.
        instance = this;
        getSharedPreferences("symeVanApp", 0);
        MenuSettingsDeviceManage.btReceiver = new BTReceiver(MyApplication.getInstance());
        MenuSettingsDeviceManage.btReceiver.setNeedsPin(true);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

}
