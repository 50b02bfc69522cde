/* Stand-in for the IntelliJ platform's RunnerAndConfigurationSettings. */
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

/**
 * A class here; the platform's is an interface.
 */
public class RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;

    public RunnerAndConfigurationSettings(RunConfiguration configuration) {
        this.configuration = configuration;
    }

    public RunConfiguration getConfiguration() {
        return configuration;
    }
}
