/* Stand-in for the IntelliJ platform's VariableLookupItem: the lookup element of a field. */
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiField;

public class VariableLookupItem extends LookupElement {
    public VariableLookupItem(PsiField field) {
        super(field.getName(), field);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
        presentation.setItemTextBold(true);
        presentation.setTypeText(((PsiField) getPsiElement()).getContainingClass().getName(), null);
    }
}
