/* Stand-in for the IntelliJ platform's FileEditorManager: the file the editor would open is printed and kept. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import standin.host.HostLog;

public class FileEditorManager {
    private final Project project;

    private FileEditorManager(Project project) {
        this.project = project;
    }

    public static FileEditorManager getInstance(Project project) {
        return new FileEditorManager(project);
    }

    public void openFile(VirtualFile file, boolean focusEditor) {
        HostLog.record("Editor", file.getPath());
    }
}
