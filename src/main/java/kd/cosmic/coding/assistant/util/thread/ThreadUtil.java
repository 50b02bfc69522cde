/*
 * Runs a task on a new daemon thread, which does not block JVM exit.
 */
package kd.cosmic.coding.assistant.util.thread;

public class ThreadUtil {
    public static void runDaemon(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.setDaemon(true);
        t.start();
    }
}
