/* Stand-in for the IntelliJ platform's ProblemDescriptor. */
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/**
 * A plain class here; the platform's ProblemDescriptor is an interface.
 */
public class ProblemDescriptor {
    private final PsiElement element;
    private final String description;
    private final ProblemHighlightType highlightType;

    ProblemDescriptor(PsiElement element, String description, ProblemHighlightType highlightType) {
        this.element = element;
        this.description = description;
        this.highlightType = highlightType;
    }

    @Override
    public String toString() {
        return highlightType + " " + description + " @ " + element.getText();
    }
}
