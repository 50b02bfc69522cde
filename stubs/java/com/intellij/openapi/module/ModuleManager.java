/* Stand-in for the IntelliJ platform's ModuleManager. */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModuleManager {
    private final Project project;

    private ModuleManager(Project project) {
        this.project = project;
    }

    /**
     * Unlike IntelliJ, a new manager per call.
     */
    public static ModuleManager getInstance(Project project) {
        return new ModuleManager(project);
    }

    public Module[] getModules() {
        return new Module[]{project.getModule()};
    }
}
