/*
 * Sets up one background looper thread and a main-thread handler, then sends runnables to either
 * one. The first post starts everything, because every post method calls ensureInit first. init
 * clamps the pool size to the range 1 to 6. cancel must come after initialization, since it uses
 * the helper and both handlers without calling ensureInit.
 */
package com.pelvefen.document.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

public class AppInitializer {
    private static AsyncHelper helper;
    private static HandlerThread workerThread;
    private static int poolSize = 1;

    private static Handler workerHandler;
    private static Handler mainHandler;
    private static MessageQueue mainQueue;

    public static synchronized void init() {
        // One core below the processor count, kept within 1 to 6: 8 processors give 7, clamped to
        // 6; a single processor gives 0, raised to 1.
        poolSize = Runtime.getRuntime().availableProcessors() - 1;
        if (poolSize < 1)
            poolSize = 1;

        if (poolSize > 6)
            poolSize = 6;

        helper = new DefaultHelper();
        workerThread = new HandlerThread("gostore-single-async-thread");
        // The thread must be started before getLooper(), which blocks until the thread has made
        // its looper.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // myQueue() returns the calling thread's queue, so it is taken only when init() runs on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            mainQueue = Looper.myQueue();
    }

    /**
     * Synchronized like init, so two threads racing on the first post create only one worker
     * thread. mainQueue is not checked, so a first call from a background thread leaves it null
     * for good.
     */
    public static synchronized void ensureInit() {
        if (helper == null || workerThread == null
                || workerHandler == null || mainHandler == null)
            init();
    }

    /**
     * Runnables still waiting on any of the three paths are dropped; one that is already running
     * is not interrupted.
     */
    public static void cancel(Runnable runnable) {
        helper.cancel(runnable);
        workerHandler.removeCallbacks(runnable);
        mainHandler.removeCallbacks(runnable);
    }

    public static void postToWorker(Runnable runnable) {
        ensureInit();
        workerHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        ensureInit();
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long msDelay) {
        ensureInit();
        mainHandler.postDelayed(runnable, msDelay);
    }

    private static class DefaultHelper extends AsyncHelper {

    }

    static final class IdleTask implements MessageQueue.IdleHandler {
        Runnable task;

        @Override
        public boolean queueIdle() {
            task.run();
            // Returning false removes this idle handler after a single run.
            return false;
        }
    }
}
