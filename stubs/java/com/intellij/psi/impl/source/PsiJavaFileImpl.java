/* Stand-in for the IntelliJ platform's PsiJavaFileImpl: a Java source file. */
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class PsiJavaFileImpl extends PsiFile {
    public PsiJavaFileImpl(Project project, VirtualFile file) {
        super(project, file);
    }
}
