/* Stand-in for the IntelliJ platform's PsiAnnotation. */
package com.intellij.psi;

/**
 * A class here; the platform's PsiAnnotation is an interface.
 */
public class PsiAnnotation extends PsiElement {
    private final String qualifiedName;

    public PsiAnnotation(String qualifiedName) {
        super("@" + qualifiedName);
        this.qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }
}
