/*
 * Runs runnables on a ThreadPoolExecutor whose own queue holds at most 16 runnables when it is a
 * linked queue. Runnables the pool rejects go to an unbounded pending queue instead of being lost.
 * The first instance creates a shared single-thread scheduler that runs CleanupTask every 1500 ms.
 * Each run walks the static executors map and resubmits one pending runnable per executor. remove
 * takes a runnable out of both the pending queue and the pool's queue.
 */
package com.pelvefen.document.async;

import android.os.Process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes tasks/runnables on different threads
 */
public class TaskExecutor {

    /**
     * maps a name to a executor
     */
    private static HashMap<String, TaskExecutor> executors = new HashMap<>();

    /**
     * thread constants
     */
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    /**
     * cleaner helper fields
     */
    private static ScheduledExecutorService cleaner = null;
    private static byte[] cleanerLock = new byte[0];

    /**
     * cleanup task
     */
    private static CleanupTask cleanupTask = null;
    /**
     * Guards the one-time creation of the shared cleanup task and scheduler across all instances.
     */
    private static byte[] cleanupLock = new byte[0];

    /**
     * the thread pool
     */
    private ThreadPoolExecutor pool = null;

    /**
     * the queue for cached runnables
     */
    private Queue<Runnable> pendingTasks;

    /**
     * handles rejection
     */
    private RejectedExecutionHandler rejectionHandler = null;
    /**
     * Makes the rejection offer, the drain's poll-then-execute and removal exclusive per instance.
     * Because synchronized is reentrant, a rejection raised inside drainPending can re-offer on
     * the same thread without deadlock.
     */
    private Object pendingLock = new Object();

    /**
     * The thread pool callback interface.
     */
    public interface PoolCallbacks {

        /**
         * called before a runnable is executed
         *
         * @param t thread
         * @param r runnable
         */
        void beforeExecute(Thread t, Runnable r);

        /**
         * called after a runnable has been executed
         *
         * @param r the runnable
         * @param t the throwable thrown by the runnable, if any
         */
        void afterExecute(Runnable r, Throwable t);

    }

    /**
     * cleanup task drains pending runnables of all executors
     */
    private static class CleanupTask implements Runnable {

        @Override
        public void run() {
            // Only one runnable per executor moves per run, so a backlog drains slowly: 30 pending
            // runnables take about 45 seconds. The priority call lowers the scheduler thread
            // itself.
            synchronized (TaskExecutor.executors) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                for (Iterator<TaskExecutor> iterator = TaskExecutor.executors.values().iterator(); iterator.hasNext(); ) {
                    TaskExecutor executor = iterator.next();
                    executor.drainPending();
                }
            }
        }
    }

    private TaskExecutor() {
        // Four core and four maximum threads with zero keep-alive, so the pool never grows past 4.
        // With 4 busy threads and 16 queued runnables, the 21st concurrent runnable goes to the
        // pending queue.
        this(4, 4, 0L, keepAliveUnit, false, null);
    }

    private TaskExecutor(
            final int coreThreads,
            final int maxThreads,
            final long taskTimeout,
            final TimeUnit timeoutUnit,
            final boolean usePriorityQueue,
            final PoolCallbacks callbacks) {

        pendingTasks = new ConcurrentLinkedQueue<Runnable>();

        synchronized (cleanupLock) {
            // Only the first constructor creates the scheduler. Its zero initial delay makes the
            // first cleanup run right away.
            if (cleanupTask == null) {
                cleanupTask = new CleanupTask();
                cleaner = Executors.newSingleThreadScheduledExecutor();
                cleaner.scheduleAtFixedRate(cleanupTask, 0, 1500, TimeUnit.MILLISECONDS);
            }
        }

        // Must run before the pool is built, because the handler is passed into its constructor.
        initRejectionHandler();
        BlockingQueue<Runnable> queue;
        // For PriorityBlockingQueue, 16 is only the initial capacity: the queue is unbounded, and
        // the runnables it holds must be Comparable. LinkedBlockingQueue(16) is a real bound.
        if (usePriorityQueue)
            queue = new PriorityBlockingQueue<Runnable>(16);
        else
            queue = new LinkedBlockingQueue<Runnable>(16);

        if (callbacks == null) {
            pool = new ThreadPoolExecutor(
                    coreThreads,
                    maxThreads,
                    taskTimeout,
                    timeoutUnit,
                    queue,
                    rejectionHandler);
        } else {
            // Anonymous subclass that forwards the pool's before and after hooks to the given
            // callbacks.
            pool = new ThreadPoolExecutor(
                    coreThreads,
                    maxThreads,
                    taskTimeout,
                    timeoutUnit,
                    queue,
                    rejectionHandler) {
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    callbacks.beforeExecute(t, r);
                }

                @Override
                protected void afterExecute(Runnable runnable, Throwable throwable) {
                    callbacks.afterExecute(runnable, throwable);
                }
            };
        }

    }

    /**
     * executes the next pending runnable, if any
     */
    private void drainPending() {
        synchronized (pendingLock) {
            if (!hasPending())
                return;

            Runnable runnable = pendingTasks.poll();
            // Resubmitting can be rejected again, which puts the runnable back at the tail of the
            // pending queue.
            if (runnable != null)
                execute(runnable);
        }
    }

    /**
     * creates the handler that queues rejected runnables
     */
    private void initRejectionHandler() {
        rejectionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable rejected, ThreadPoolExecutor executor) {
                synchronized (pendingLock) {
                    // The queue is unbounded, so rejected runnables are kept rather than
                    // discarded.
                    pendingTasks.offer(rejected);
                }
            }
        };
    }

    public boolean hasPending() {
        // Not synchronized, so the answer can be stale by the time the caller acts on it.
        return !pendingTasks.isEmpty();
    }

    public void execute(Runnable r) {
        if (r != null)
            pool.execute(r);
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            synchronized (pendingLock) {
                // Only the first matching entry is removed, so a runnable rejected twice leaves a
                // copy behind.
                if (pendingTasks.contains(runnable))
                    pendingTasks.remove(runnable);
            }

            // Matches the same object passed to execute; a runnable already running is not
            // stopped.
            pool.remove(runnable);
        }
    }

}
