/* Stand-in for the IntelliJ platform's Logger, over java.util.logging. */
package com.intellij.openapi.diagnostic;

/**
 * No logging methods here, unlike IntelliJ's Logger.
 */
public class Logger {
    private final java.util.logging.Logger log;

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }
}
