/* Stand-in for the IntelliJ platform's AbstractBaseJavaLocalInspectionTool. */
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class AbstractBaseJavaLocalInspectionTool {
    public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);
}
