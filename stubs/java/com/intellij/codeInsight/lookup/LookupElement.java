/* Stand-in for the IntelliJ platform's LookupElement: a completion item with its lookup strings. */
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class LookupElement {
    private final String lookupString;
    private final PsiElement psiElement;
    private final Set<String> lookupStrings = new LinkedHashSet<>();

    protected LookupElement(String lookupString, PsiElement psiElement) {
        this.lookupString = lookupString;
        this.psiElement = psiElement;
        lookupStrings.add(lookupString);
    }

    public String getLookupString() {
        return lookupString;
    }

    /**
     * Returns a mutable set here; IntelliJ's default is an immutable one-element set.
     */
    public Set<String> getAllLookupStrings() {
        return lookupStrings;
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(lookupString);
    }
}
