/* Stand-in for the IntelliJ platform's PsiManager: .xml files are parsed with the JDK's DOM, .java files are Java files. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.xml.XmlFile;

public class PsiManager {
    private final Project project;

    private PsiManager(Project project) {
        this.project = project;
    }

    public static PsiManager getInstance(Project project) {
        return new PsiManager(project);
    }

    public PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.toFile().exists()) {
            return null;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".xml")) {
            return new XmlFile(project, file);
        }
        if (name.endsWith(".java")) {
            return new PsiJavaFileImpl(project, file);
        }
        return new PsiFile(project, file);
    }
}
