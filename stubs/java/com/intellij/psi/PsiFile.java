/* Stand-in for the IntelliJ platform's PsiFile. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile extends PsiFileSystemItem {
    public PsiFile(Project project, VirtualFile file) {
        super(project, file);
    }
}
