/* Stand-in for the IntelliJ platform's ModifiableModuleModel: hands out the project's module. */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModifiableModuleModel {
    private final Project project;

    public ModifiableModuleModel(Project project) {
        this.project = project;
    }

    public Module newModule(String filePath, String moduleTypeId) {
        return project.getModule();
    }
}
