/* Stand-in for the IntelliJ platform's ExecutionEnvironment: one run of a configuration in a project. */
package com.intellij.execution.runners;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

import java.util.concurrent.atomic.AtomicLong;

public class ExecutionEnvironment {
    private static final AtomicLong ids = new AtomicLong();
    private final Project project;
    private final RunProfile runProfile;
    private final RunnerAndConfigurationSettings settings;
    private final long executionId = ids.incrementAndGet();

    /** settings: the saved configuration that runs, or null for a run of a profile alone. */
    public ExecutionEnvironment(Project project, RunProfile runProfile, RunnerAndConfigurationSettings settings) {
        this.project = project;
        this.runProfile = runProfile;
        this.settings = settings;
    }

    public Project getProject() {
        return project;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return settings;
    }

    public long getExecutionId() {
        return executionId;
    }
}
