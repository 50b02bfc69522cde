/* Stand-in for the IntelliJ platform's PsiMethod. */
package com.intellij.psi;

import com.intellij.lang.jvm.JvmParameter;

public class PsiMethod extends PsiMember {
    private final JvmParameter[] parameters;

    public PsiMethod(String name, PsiModifierList modifierList, JvmParameter[] parameters, PsiAnnotation... annotations) {
        super(name, modifierList, annotations);
        this.parameters = parameters;
    }

    public JvmParameter[] getParameters() {
        return parameters;
    }
}
