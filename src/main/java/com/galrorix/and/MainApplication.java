/*
 * Runs the once-per-process setup when the app's process starts, before any of its activities. On
 * Android 8.0 (API 26) and later it registers a high-importance channel for the cook timer. It
 * then fills the typeface map, registers two analytics implementations on the shared analytics
 * singleton and creates Branch's automatic instance.
 */
package com.galrorix.and;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.and.galrorix.R;
import com.galrorix.and.analytics.OmahaFirebaseAnalytics;
import com.galrorix.and.analytics.OmahaLeanplumAnalytics;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.util.TypefaceUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.referral.Branch;

/**
 * What the app needs done once per process: the timer notification channel, the typefaces, the
 * analytics implementations and the Branch instance.
 */
public class MainApplication extends Application {

    /**
     * The channel is registered under this id, so notifications meant for it must be built with
     * the same value.
     */
    public static final String STEAK_TIMER_NOTIFICATION_CHANNEL_ID = "com.galrorix.and.MainApplication.STEAK_TIMER_NOTIFICATION_CHANNEL_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel exists only from API 26, so older versions skip this block; it runs
        // on every process start, and creating a channel whose id already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(STEAK_TIMER_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.cook_timer), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        TypefaceUtils.initializeTypefaceMap(this);

        // Both implementations go to the same singleton that screens call trackPageView on,
        // Firebase's first and Leanplum's second.
        BaseOmahaAnalytics.getInstance().registerImplementation(this, new OmahaFirebaseAnalytics(FirebaseAnalytics.getInstance(this)));
        BaseOmahaAnalytics.getInstance().registerImplementation(this, new OmahaLeanplumAnalytics());

        Branch.getAutoInstance(this);
    }
}
