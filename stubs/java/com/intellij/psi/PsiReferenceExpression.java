/* Stand-in for the IntelliJ platform's PsiReferenceExpression: [qualifier.]name, resolving to what it names. */
package com.intellij.psi;

public class PsiReferenceExpression extends PsiExpression implements PsiJavaCodeReferenceElement {
    private final PsiExpression qualifier;
    private final PsiElement nameElement;
    private final PsiElement target;

    public PsiReferenceExpression(PsiExpression qualifier, String name, PsiElement target, PsiType type) {
        super(qualifier == null ? name : qualifier.getText() + "." + name, type);
        this.qualifier = qualifier;
        this.target = target;
        if (qualifier != null) {
            add(qualifier);
        }
        this.nameElement = add(new PsiElement(name));
    }

    public PsiExpression getQualifierExpression() {
        return qualifier;
    }

    @Override
    public PsiElement getReferenceNameElement() {
        return nameElement;
    }

    /**
     * Returns the target given to the constructor, null included; the platform resolves the name
     * in its scope.
     */
    @Override
    public PsiElement resolve() {
        return target;
    }

    @Override
    public PsiReference getReference() {
        return this;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof JavaElementVisitor) {
            ((JavaElementVisitor) visitor).visitReferenceExpression(this);
        } else {
            visitor.visitElement(this);
        }
    }
}
