/* Stand-in for the IntelliJ platform's PsiMethodCallExpression: [qualifier.]method(...). */
package com.intellij.psi;

public class PsiMethodCallExpression extends PsiExpression {
    private final PsiReferenceExpression methodExpression;

    public PsiMethodCallExpression(PsiReferenceExpression methodExpression, PsiType type) {
        // The text always ends in empty parentheses, because no argument list is modelled, unlike
        // the platform.
        super(methodExpression.getText() + "()", type);
        this.methodExpression = add(methodExpression);
    }

    public PsiReferenceExpression getMethodExpression() {
        return methodExpression;
    }

    public PsiMethod resolveMethod() {
        PsiElement target = methodExpression.resolve();
        return target instanceof PsiMethod ? (PsiMethod) target : null;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof JavaElementVisitor) {
            ((JavaElementVisitor) visitor).visitMethodCallExpression(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
