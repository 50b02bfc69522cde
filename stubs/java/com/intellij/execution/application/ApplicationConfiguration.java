/* Stand-in for the IntelliJ platform's ApplicationConfiguration: run a main class. */
package com.intellij.execution.application;

import com.intellij.execution.configurations.RunConfiguration;

public class ApplicationConfiguration implements RunConfiguration {
    private final String name;
    private String mainClassName;

    /**
     * Takes a name alone; the platform's constructor also takes a project.
     */
    public ApplicationConfiguration(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRunClass() {
        return mainClassName;
    }

    public void setMainClassName(String mainClassName) {
        this.mainClassName = mainClassName;
    }
}
