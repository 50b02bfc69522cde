/* Stand-in for the IntelliJ platform's ProcessHandler: the started process. */
package com.intellij.execution.process;

public class ProcessHandler {
    private final Process process;

    public ProcessHandler(Process process) {
        this.process = process;
    }

    public Process getProcess() {
        return process;
    }

    public void destroyProcess() {
        process.destroy();
    }
}
