/* Stand-in for the IntelliJ platform's WizardContext: what the new-project wizard's steps share. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class WizardContext {
    private final Project project;
    private final Map<Key<?>, Object> userData = new HashMap<>();
    private String projectName;
    private String projectFileDirectory;
    private Sdk projectJdk;

    /** project: the open project a module is added to, or null for a new project. */
    public WizardContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectFileDirectory() {
        return projectFileDirectory;
    }

    public void setProjectFileDirectory(String directory) {
        this.projectFileDirectory = directory == null ? null : directory.replace('\\', '/');
    }

    public void setProjectFileDirectory(Path directory, boolean synchronizeName) {
        setProjectFileDirectory(directory.toString());
        if (synchronizeName) {
            projectName = directory.getFileName().toString();
        }
    }

    public Sdk getProjectJdk() {
        return projectJdk;
    }

    public void setProjectJdk(Sdk projectJdk) {
        this.projectJdk = projectJdk;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) userData.get(key);
    }

    public <T> void putUserData(Key<T> key, T value) {
        userData.put(key, value);
    }
}
