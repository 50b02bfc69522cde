/* Stand-in for the IntelliJ platform's PsiExpression. */
package com.intellij.psi;

public class PsiExpression extends PsiElement {
    private final PsiType type;

    public PsiExpression(String text, PsiType type) {
        super(text);
        this.type = type;
    }

    /**
     * Returns the given type; IntelliJ computes it from code.
     */
    public PsiType getType() {
        return type;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof JavaElementVisitor) {
            ((JavaElementVisitor) visitor).visitExpression(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
