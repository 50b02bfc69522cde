/* Stand-in for the IntelliJ platform's RunManager: the selected run configuration of a project. */
package com.intellij.execution;

public abstract class RunManager {
    private RunnerAndConfigurationSettings selected;

    public RunnerAndConfigurationSettings getSelectedConfiguration() {
        return selected;
    }

    public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        this.selected = settings;
    }
}
