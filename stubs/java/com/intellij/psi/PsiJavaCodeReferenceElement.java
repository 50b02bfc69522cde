/* Stand-in for the IntelliJ platform's PsiJavaCodeReferenceElement. */
package com.intellij.psi;

public interface PsiJavaCodeReferenceElement extends PsiReference {
    PsiElement getReferenceNameElement();
}
