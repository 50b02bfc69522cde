/*
 * Stand-in for the IntelliJ platform's Module: the project's one module; its libraries are the
 * .jar files under the project's cosmic home, as an import of the generated build gives them.
 */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class Module {
    private final Project project;
    private final String name;

    public Module(Project project, String name) {
        this.project = project;
        this.name = name;
    }

    public Project getProject() {
        return project;
    }

    public String getName() {
        return name;
    }
}
