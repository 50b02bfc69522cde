/* Stand-in for the IntelliJ platform's Task. */
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    private final Project project;
    private final String title;

    protected Task(Project project, String title) {
        this.project = project;
        this.title = title;
    }

    public Project getProject() {
        return project;
    }

    public String getTitle() {
        return title;
    }

    public abstract void run(ProgressIndicator indicator);

    public abstract static class Modal extends Task {
        /**
         * canBeCancelled is ignored; IntelliJ keeps it as isCancellable.
         */
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }
}
