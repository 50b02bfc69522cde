/* Stand-in for the IntelliJ platform's JavaElementVisitor: the Java expressions the plug-in's inspections visit. */
package com.intellij.psi;

public abstract class JavaElementVisitor extends PsiElementVisitor {
    public void visitExpression(PsiExpression expression) {
        visitElement(expression);
    }

    public void visitNewExpression(PsiNewExpression expression) {
        visitExpression(expression);
    }

    public void visitMethodCallExpression(PsiMethodCallExpression expression) {
        visitExpression(expression);
    }

    public void visitReferenceExpression(PsiReferenceExpression expression) {
    }
}
