package com.pelvefen.document.async;

public abstract class AsyncHelper {

    protected TaskExecutor executor;
    private byte[] lock;

    public AsyncHelper() {
        lock = new byte[0];
    }

    /**
     * calls the executors remove method
     *
     * @param runnable the runnable
     */
    public void cancel(Runnable runnable) {
        // Does nothing when no executor is set.
        if (executor != null)
            executor.remove(runnable);
    }
}
