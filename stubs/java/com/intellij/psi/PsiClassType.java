/* Stand-in for the IntelliJ platform's PsiClassType: the type of a class. */
package com.intellij.psi;

public class PsiClassType extends PsiType {
    private final PsiClass psiClass;

    public PsiClassType(PsiClass psiClass) {
        super(psiClass.getQualifiedName());
        this.psiClass = psiClass;
    }

    public PsiClass resolve() {
        return psiClass;
    }
}
