/* Stand-in for the IntelliJ platform's PsiPrimitiveType. */
package com.intellij.psi;

public class PsiPrimitiveType extends PsiType {
    public PsiPrimitiveType(String name) {
        super(name);
    }

    public String getName() {
        return getCanonicalText();
    }
}
