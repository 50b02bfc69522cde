/* Stand-in for the IntelliJ platform's PsiAnonymousClass. */
package com.intellij.psi;

public class PsiAnonymousClass extends PsiClass {
    public PsiAnonymousClass(String qualifiedName) {
        super(qualifiedName, new PsiModifierList());
    }
}
