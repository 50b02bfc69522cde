/* Stand-in for the IntelliJ platform's JavaDocumentationProvider: no links of its own. */
package com.intellij.lang.java;

import com.intellij.psi.PsiElement;

import java.util.List;

public class JavaDocumentationProvider {
    public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
        return null;
    }
}
