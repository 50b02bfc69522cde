/* Stand-in for the IntelliJ platform's ProcessHandler: the started process. */
package com.intellij.execution.process;

public class ProcessHandler {
    private final Process process;

    public ProcessHandler(Process process) {
        this.process = process;
    }
}
