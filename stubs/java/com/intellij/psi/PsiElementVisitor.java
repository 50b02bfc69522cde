/* Stand-in for the IntelliJ platform's PsiElementVisitor. */
package com.intellij.psi;

public abstract class PsiElementVisitor {
    public void visitElement(PsiElement element) {
    }
}
