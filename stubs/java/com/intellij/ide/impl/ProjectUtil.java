/* Stand-in for the IntelliJ platform's ProjectUtil: opening a folder opens it as a project. */
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.nio.file.Path;

import standin.host.HostLog;

public class ProjectUtil {
    public static Project openOrImport(Path path) {
        HostLog.record("Project", "open " + path);
        return ProjectManager.getInstance().openProject(path.toString());
    }
}
