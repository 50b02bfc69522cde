/* Stand-in for the IntelliJ platform's PsiFile. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile extends PsiElement {
    private final VirtualFile file;

    public PsiFile(Project project, VirtualFile file) {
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
