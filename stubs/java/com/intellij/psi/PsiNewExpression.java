/* Stand-in for the IntelliJ platform's PsiNewExpression: new Type(...). */
package com.intellij.psi;

public class PsiNewExpression extends PsiExpression {
    public PsiNewExpression(PsiClassType type) {
        super("new " + type.getCanonicalText() + "()", type);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof JavaElementVisitor) {
            ((JavaElementVisitor) visitor).visitNewExpression(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
