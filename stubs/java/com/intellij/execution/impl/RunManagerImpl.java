/* Stand-in for the IntelliJ platform's RunManagerImpl: one per project. */
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class RunManagerImpl extends RunManager {
    private static final Map<Project, RunManagerImpl> managers = new WeakHashMap<>();

    public static synchronized RunManagerImpl getInstance(Project project) {
        return managers.computeIfAbsent(project, p -> new RunManagerImpl());
    }
}
