/* Stand-in for the IntelliJ platform's ProjectManager: opens and closes projects and tells the listeners plugin.xml registers. */
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

import standin.host.PluginXml;

public class ProjectManager {
    private static final ProjectManager instance = new ProjectManager();
    private final List<Project> open = new ArrayList<>();

    public static ProjectManager getInstance() {
        return instance;
    }

    public synchronized Project[] getOpenProjects() {
        return open.toArray(new Project[0]);
    }

    public Project openProject(String path) {
        return openProject(new Project(path));
    }

    public Project openProject(Project project) {
        synchronized (this) {
            open.add(project);
        }
        for (ProjectManagerListener l : listeners()) {
            l.projectOpened(project);
        }
        return project;
    }

    public void closeProject(Project project) {
        for (ProjectManagerListener l : listeners()) {
            l.projectClosing(project);
        }
        synchronized (this) {
            open.remove(project);
        }
        for (ProjectManagerListener l : listeners()) {
            l.projectClosed(project);
        }
        ApplicationManager.getApplication().saveSettings();
    }

    private static List<ProjectManagerListener> listeners() {
        List<ProjectManagerListener> list = new ArrayList<>();
        for (String cls : PluginXml.listeners(ProjectManagerListener.class)) {
            list.add(PluginXml.instance(cls));
        }
        return list;
    }
}
