/* Stand-in for the IntelliJ platform's PsiDirectory: a folder of the project. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class PsiDirectory extends PsiFileSystemItem {
    public PsiDirectory(Project project, VirtualFile file) {
        super(project, file);
    }

    public PsiFile findFile(String name) {
        File f = new File(getVirtualFile().toFile(), name);
        return f.isFile() ? PsiManager.getInstance(getProject()).findFile(new VirtualFile(f)) : null;
    }
}
