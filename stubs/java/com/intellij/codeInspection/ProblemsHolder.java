/* Stand-in for the IntelliJ platform's ProblemsHolder: keeps the problems an inspection registers. */
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
    private final Project project;
    private final List<ProblemDescriptor> results = new ArrayList<>();

    /**
     * Built from a project alone; the platform's constructor takes an inspection manager and file.
     */
    public ProblemsHolder(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType) {
        results.add(new ProblemDescriptor(element, description, highlightType));
    }

    public List<ProblemDescriptor> getResults() {
        return results;
    }
}
