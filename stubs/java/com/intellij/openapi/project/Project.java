/* Stand-in for the IntelliJ platform's Project: a folder on disk with one module. */
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;

import java.io.File;

/**
 * A class here, unlike the platform's Project interface; getModule is this stub's own.
 */
public class Project {
    private final String basePath;
    private final String name;
    private final Module module;

    public Project(String basePath) {
        File dir = new File(basePath).getAbsoluteFile();
        this.basePath = dir.getPath().replace('\\', '/');
        this.name = dir.getName();
        this.module = new Module(this, name);
    }

    public String getName() {
        return name;
    }

    public String getBasePath() {
        return basePath;
    }

    public Module getModule() {
        return module;
    }

    @Override
    public String toString() {
        return "Project(" + basePath + ")";
    }
}
