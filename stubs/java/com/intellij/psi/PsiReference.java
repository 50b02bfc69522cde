/* Stand-in for the IntelliJ platform's PsiReference. */
package com.intellij.psi;

public interface PsiReference {
    PsiElement resolve();
}
