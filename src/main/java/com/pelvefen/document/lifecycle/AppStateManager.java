/*
 * Tracks whether the app is in the foreground by counting resumed activities through lifecycle
 * callbacks. A resume adds one, a pause subtracts one, and a stop only reads the count. When a
 * stop sees zero, the app has moved to the back. Example: A resumes (1, logs front), A pauses (0),
 * B resumes (1, no log), A stops (1, nothing). Pressing home then pauses B (0), and B's stop reads
 * 0, which logs back.
 */
package com.pelvefen.document.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvefen.document.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppStateManager {
    /**
     * Flag that keeps the front log to once per foreground period.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    private int activityCount;

    public AppStateManager(Application application) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                updateCount(1);
                if (!started.get()) {
                    started.set(true);
                    logMoveToFront();
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // 2 means decrement; the count is kept balanced by the matching resume.
                updateCount(2);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // 0 only reads the count, since the pause before this stop has already decremented
                // it.
                int count = updateCount(0);
                if (count == 0) {
                    started.set(false);
                    logMoveToBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * Static, so every instance shares one lock even though each has its own count.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();
    private static final Lock writeLock = lock.writeLock();

    // 1 increments, 2 decrements, anything else only reads the count
    private int updateCount(int increaseType) {
        writeLock.lock();
        if (increaseType == 1) {
            activityCount++;
        } else if (increaseType == 2) {
            activityCount--;
        }

        // Keeps the count at zero or above if a pause arrives without an earlier resume.
        if (activityCount < 0) {
            activityCount = 0;
        }
        try {
            return activityCount;
        } finally {
            writeLock.unlock();
        }
    }


    private void logMoveToBack() {
        Logger.info("AppStateManager", "move to back");
    }


    private void logMoveToFront() {
        Logger.info("AppStateManager", "move to front");
    }

}
