/* Stand-in for the IntelliJ platform's PsiType. */
package com.intellij.psi;

import com.intellij.lang.jvm.types.JvmType;

/**
 * Concrete here and holding a fixed text, whereas the platform's PsiType is abstract.
 */
public class PsiType implements JvmType {
    private final String canonicalText;

    public PsiType(String canonicalText) {
        this.canonicalText = canonicalText;
    }

    public String getCanonicalText() {
        return canonicalText;
    }
}
