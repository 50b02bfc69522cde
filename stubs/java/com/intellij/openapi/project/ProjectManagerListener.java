/* Stand-in for the IntelliJ platform's ProjectManagerListener. */
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectOpened(Project project) {
    }

    default void projectClosing(Project project) {
    }

    default void projectClosed(Project project) {
    }
}
