/* Stand-in for the IntelliJ platform's PsiField. */
package com.intellij.psi;

public class PsiField extends PsiMember {
    public PsiField(String name, PsiModifierList modifierList, PsiAnnotation... annotations) {
        super(name, modifierList, annotations);
    }
}
