/* Stand-in for the IntelliJ platform's PsiModifier. */
package com.intellij.psi;

public interface PsiModifier {
    String PUBLIC = "public";
    String PROTECTED = "protected";
    String PRIVATE = "private";
    String STATIC = "static";
}
