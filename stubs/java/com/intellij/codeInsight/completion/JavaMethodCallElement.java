/* Stand-in for the IntelliJ platform's JavaMethodCallElement: the lookup element of a method. */
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.psi.PsiMethod;

public class JavaMethodCallElement extends LookupElement {
    public JavaMethodCallElement(PsiMethod method) {
        super(method.getName(), method);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString() + "()");
        presentation.setItemTextBold(true);
        // Type text is the containing class name here; IntelliJ shows the method's return type.
        presentation.setTypeText(((PsiMethod) getPsiElement()).getContainingClass().getName(), null);
    }
}
