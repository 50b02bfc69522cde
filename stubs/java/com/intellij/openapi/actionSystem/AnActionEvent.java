/* Stand-in for the IntelliJ platform's AnActionEvent: the project, the presentation and the data of the place it came from. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public class AnActionEvent {
    private final Project project;
    private final Presentation presentation;
    private final Map<DataKey<?>, Object> data = new HashMap<>();

    public AnActionEvent(Project project, Presentation presentation) {
        this.project = project;
        this.presentation = presentation;
    }

    public Project getProject() {
        return project;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public <T> void putData(DataKey<T> key, T value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataKey<T> key) {
        return (T) data.get(key);
    }
}
