package com.galrorix.and.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.and.galrorix.R;
import com.galrorix.and.hockeyapp.BBCrashManagerListener;
import com.galrorix.and.util.TaskManager;

import net.hockeyapp.android.CrashManager;

/**
 * Base class for the launch screen. It waits for all registered tasks, including a minimum loading delay, before
 * calling {@link #onAllTasksComplete()}.
 */
public abstract class BaseLaunchActivity extends Activity {

    private final String TASK_MIN_LOADING_DELAY = "com.galrorix.and.TASK_MIN_LOADING_DELAY";
    /**
     * Default minimum time in milliseconds the launch screen is shown
     */
    private final int DEFAULT_MIN_LOADING_DELAY = 1500;
    public TaskManager mTaskManager;
    private final Handler mHandler = new Handler();
    /** minimum time in milliseconds before the launch tasks can complete */
    private int mMinLoadingDelay = DEFAULT_MIN_LOADING_DELAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** check or register for crashes */
        if (this.getResources().getBoolean(R.bool.hockey_report_crashes)) {
            CrashManager.register(this, this.getString(R.string.hockey_app_id), new BBCrashManagerListener());
        }

        /** calls onAllTasksComplete() once every registered task is done, unless the activity is finishing */
        mTaskManager = new TaskManager() {
            @Override
            public void onSingleTaskComplete(String task) {
            }

            @Override
            public void onAllTasksComplete() {
                // A finishing activity skips the callback, so no navigation starts from a screen
                // that is already closing.
                if (!BaseLaunchActivity.this.isFinishing()) {
                    BaseLaunchActivity.this.onAllTasksComplete();
                }
            }
        };
        // The minimum delay is registered as one more task. Because of this, onAllTasksComplete
        // cannot fire until the delay has passed, even when every other task finishes sooner.
        mTaskManager.registerTask(TASK_MIN_LOADING_DELAY);

        // The delay is posted after doCreate, so a delay that the sub class sets there applies.
        doCreate(savedInstanceState);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTaskManager.setTaskComplete(TASK_MIN_LOADING_DELAY);
            }
        }, mMinLoadingDelay);
    }

    /**
     * Abstract 'onCreate' method that handles view configuration and initial setup of the sub class. It is called at
     * the end of {@link #onCreate(Bundle)}, before the minimum loading delay is posted.
     */

    protected abstract void doCreate(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();

        if (this.getResources().getBoolean(R.bool.hockey_report_crashes)) {
            CrashManager.register(this, this.getString(R.string.hockey_app_id), new BBCrashManagerListener());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops the delay runnable from marking its task complete after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the mimimum length of time we allow the launch activity is visible to immediate loading
     *
     * @param delay the minimum delay in milliseconds before {@link #onAllTasksComplete()} can occur.
     */
    public void setMinLoadingDelay(int delay) {
        mMinLoadingDelay = delay;
    }

    public void onSingleTaskComplete(String task) {
    }

    public abstract void onAllTasksComplete();
}
