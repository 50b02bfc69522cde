/* Stand-in for the IntelliJ platform's PsiFileSystemItem: a file or folder of the project. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiFileSystemItem extends PsiElement {
    private final VirtualFile file;

    public PsiFileSystemItem(Project project, VirtualFile file) {
        super(file.getName());
        this.file = file;
        setProject(project);
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }
}
