package com.melrerel.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Counts the app's started activities to tell whether the app is in the foreground. An activity
 * that is only recreated for a configuration change does not end the foreground time.
 */
public class ApplicationLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;
    private boolean changingConfigurations;
    private long foregroundSince;
    private Listener listener;

    /**
     * Registers at once. A listener set after the first start misses that foreground.
     */
    public ApplicationLifecycleTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so the test sees the count before this start and only the first started
        // activity counts. After a configuration change, foregroundSince is kept and the
        // foreground time runs on across the recreation.
        if (startedActivities++ == 0 && !changingConfigurations) {
            foregroundSince = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onForeground();
            }
        }
        // Any start ends the configuration change, so a later real first start is reported again.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // True only while the activity is being recreated. In that case the count may reach 0
        // without a background, and the matching start reports no new foreground.
        changingConfigurations = activity.isChangingConfigurations();
        if (--startedActivities == 0 && !changingConfigurations && listener != null) {
            listener.onBackground(SystemClock.elapsedRealtime() - foregroundSince);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    interface Listener {
        void onForeground();

        /**
         * @param foregroundMillis how long the app was in the foreground
         */
        void onBackground(long foregroundMillis);
    }
}
