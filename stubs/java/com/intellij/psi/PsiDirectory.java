/* Stand-in for the IntelliJ platform's PsiDirectory: a folder of the project. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class PsiDirectory extends PsiElement {
    private final VirtualFile file;

    public PsiDirectory(Project project, VirtualFile file) {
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

    public PsiFile findFile(String name) {
        File f = new File(file.toFile(), name);
        return f.isFile() ? PsiManager.getInstance(getProject()).findFile(new VirtualFile(f)) : null;
    }
}
