/* Stand-in for the IntelliJ platform's AppExecutorUtil. */
package com.intellij.util.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppExecutorUtil {
    /**
     * Runs tasks on one thread, not IntelliJ's pool.
     */
    private static final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "AppScheduledExecutor");
        t.setDaemon(true);
        return t;
    });

    public static ScheduledExecutorService getAppScheduledExecutorService() {
        return scheduled;
    }
}
