package com.pelvefen.document.async;

import android.os.MessageQueue;

final class AsyncScheduler$1 implements MessageQueue.IdleHandler {
    Runnable task;

    @Override
    public boolean queueIdle() {
        task.run();
        // Returning false removes this handler after its first idle pass, so task runs once per
        // registration.
        return false;
    }
}
