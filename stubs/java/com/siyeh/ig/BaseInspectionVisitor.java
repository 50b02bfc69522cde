/* Stand-in for the IntelliJ platform's BaseInspectionVisitor (InspectionGadgets): a reference is visited as an expression. */
package com.siyeh.ig;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiReferenceExpression;

public abstract class BaseInspectionVisitor extends JavaElementVisitor {
    @Override
    public void visitReferenceExpression(PsiReferenceExpression expression) {
        visitExpression(expression);
    }
}
