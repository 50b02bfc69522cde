/* Stand-in for the IntelliJ platform's ExecutionEnvironment: one run of a configuration in a project. */
package com.intellij.execution.runners;

import com.intellij.openapi.project.Project;

import java.util.concurrent.atomic.AtomicLong;

public class ExecutionEnvironment {
    private static final AtomicLong ids = new AtomicLong();
    private final Project project;
    private final long executionId = ids.incrementAndGet();

    public ExecutionEnvironment(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public long getExecutionId() {
        return executionId;
    }
}
