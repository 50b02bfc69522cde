/* Stand-in for the IntelliJ platform's CompletionParameters: where completion was asked for. */
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionParameters {
    private final PsiElement position;

    public CompletionParameters(PsiElement position) {
        this.position = position;
    }
}
