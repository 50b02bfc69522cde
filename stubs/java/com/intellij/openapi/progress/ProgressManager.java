/* Stand-in for the IntelliJ platform's ProgressManager: a task runs on the calling thread, as a modal task blocks the IDE. */
package com.intellij.openapi.progress;

import java.util.concurrent.atomic.AtomicInteger;

import standin.host.HostLog;

public class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    private final AtomicInteger running = new AtomicInteger();

    public static ProgressManager getInstance() {
        return instance;
    }

    public void run(Task task) {
        HostLog.record("Task", task.getTitle());
        running.incrementAndGet();
        try {
            task.run(new ProgressIndicator());
        } finally {
            running.decrementAndGet();
        }
    }

    public boolean hasProgressIndicator() {
        return running.get() > 0;
    }

    public boolean hasUnsafeProgressIndicator() {
        return false;
    }

    public boolean hasModalProgressIndicator() {
        return running.get() > 0;
    }
}
